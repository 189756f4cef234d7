/*
 * Collects the biometric evidence for one signature: a handwriting script, a fingerprint, and
 * lists of hash records for photos, videos and sounds. Each add method takes this object's lock
 * and creates its list if needed. It then either updates the record with the same index in place
 * or appends a new one. When filled only through these methods, a list therefore holds at most one
 * record per index. The bio type is stored as the enum ordinal, or 0 when no type is given.
 */
package cn.org.bjca.anysign.android.api.core.core.bean.signature;

import cn.org.bjca.anysign.android.api.core.domain.BioType;

import com.google.gson.annotations.Expose;

import java.util.ArrayList;

public class BioFeature {

    @Expose
    public Script Script;
    @Expose
    public ArrayList<HashEvidenceObj> PhotoArray, VideoArray, SoundArray;
    @Expose
    public FingerPrint FingerPrint;

    /**
     * Adds or replaces a photo hash keyed by index; for example, adding index 2 with hash A and
     * then with hash B leaves one record for index 2, holding B.
     */
    public void addPhotoEvidence(int index, String Hash, BioType bioType, String format) {
        synchronized (this) {
            // The list is created before the null-hash check, so a call with a null hash still
            // leaves an empty, non-null PhotoArray behind.
            if (null == PhotoArray)
                PhotoArray = new ArrayList<>();
            if (null == Hash)
                return;

            if (PhotoArray.size() != 0) {
                for (HashEvidenceObj obj : PhotoArray) {
                    if (obj.index == index) {
                        // 0 is also the ordinal of the first BioType constant, so a missing type
                        // and that constant store the same value.
                        obj.BioType = bioType == null ? 0 : bioType.ordinal();
                        // Code and Geoloca of an existing record are kept; only type, hash and
                        // format are replaced.
                        obj.Hash = Hash;
                        obj.Format = format;
                        return;
                    }
                }
                // Reached only when no record had this index; the empty-list branch below builds
                // the same record, because a scan of an empty list would find no match either.
                HashEvidenceObj obj = new HashEvidenceObj();
                obj.index = index;
                obj.BioType = bioType == null ? 0 : bioType.ordinal();
                obj.Hash = Hash;
                obj.Format = format;
                PhotoArray.add(obj);
            } else {
                HashEvidenceObj obj = new HashEvidenceObj();
                obj.index = index;
                obj.BioType = bioType == null ? 0 : bioType.ordinal();
                obj.Hash = Hash;
                obj.Format = format;
                PhotoArray.add(obj);
            }
        }
    }

    /**
     * Applies the same update-or-append rule to SoundArray.
     */
    public void addSoundEvidence(int index, String Hash, BioType bioType, String format) {
        synchronized (this) {
            if (null == SoundArray)
                SoundArray = new ArrayList<>();
            if (null == Hash)
                return;
            if (SoundArray.size() != 0) {
                for (HashEvidenceObj obj : SoundArray) {
                    if (obj.index == index) {
                        obj.BioType = bioType == null ? 0 : bioType.ordinal();
                        obj.Hash = Hash;
                        obj.Format = format;
                        return;
                    }
                }
                HashEvidenceObj obj = new HashEvidenceObj();
                obj.index = index;
                obj.BioType = bioType == null ? 0 : bioType.ordinal();
                obj.Hash = Hash;
                obj.Format = format;
                SoundArray.add(obj);
            } else {
                HashEvidenceObj obj = new HashEvidenceObj();
                obj.index = index;
                obj.BioType = bioType == null ? 0 : bioType.ordinal();
                obj.Hash = Hash;
                obj.Format = format;
                SoundArray.add(obj);
            }
        }
    }

    /**
     * Applies the same rule to VideoArray; all three add methods synchronize on this, so they also
     * exclude each other.
     */
    public void addVideoEvidence(int index, String Hash, BioType bioType, String format) {
        synchronized (this) {
            if (null == VideoArray)
                VideoArray = new ArrayList<>();
            if (null == Hash)
                return;
            if (VideoArray.size() != 0) {
                for (HashEvidenceObj obj : VideoArray) {
                    if (obj.index == index) {
                        obj.BioType = bioType == null ? 0 : bioType.ordinal();
                        obj.Hash = Hash;
                        obj.Format = format;
                        return;
                    }
                }
                HashEvidenceObj obj = new HashEvidenceObj();
                obj.index = index;
                obj.BioType = bioType == null ? 0 : bioType.ordinal();
                obj.Hash = Hash;
                obj.Format = format;
                VideoArray.add(obj);
            } else {
                HashEvidenceObj obj = new HashEvidenceObj();
                obj.index = index;
                obj.BioType = bioType == null ? 0 : bioType.ordinal();
                obj.Hash = Hash;
                obj.Format = format;
                VideoArray.add(obj);
            }
        }
    }

}

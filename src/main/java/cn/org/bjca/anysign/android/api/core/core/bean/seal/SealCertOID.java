/*
 * Client certificate block of a seal signature, carrying the ID type and number, a raw hash, the
 * hash algorithm, terminal details and a list of evidence entries. addEvidence inserts or replaces
 * one evidence entry per outline index, turning the DataType into a format string, and locks on
 * the instance while it edits the list.
 */
package cn.org.bjca.anysign.android.api.core.core.bean.seal;

import cn.org.bjca.anysign.android.api.core.domain.Constants;
import cn.org.bjca.anysign.android.api.core.domain.DataType;

import com.google.gson.annotations.Expose;

import java.util.ArrayList;

public class SealCertOID { //客户证书封装对象
    @Expose
    public String PROModel = "MSDS";//固定值
    @Expose
    public String Version = Constants.SealSign_Point_version;
    @Expose
    public String IDType;//证件类型IID/PID/CID/OID
    @Expose
    public String IDNumber;//证件号码
    @Expose
    public String RawHash;
    @Expose
    public String Hashalg = Constants.SealSign_Default_Point_HashAlg_SHA1;//固定值
    @Expose
    public ArrayList<SealBioHash> BioHash;
    @Expose
    public SealClientOS ClientOS = new SealClientOS();//终端信息

    /**
     * type must not be null, because switching on a null enum throws NullPointerException. The
     * method replaces the entry whose index equals linkedOutline and otherwise appends one; e.g.
     * with entries at indexes 1 and 3, a call with 3 overwrites that entry's format, content and
     * hash type, while a call with 5 adds a third entry.
     */
    public void addEvidence(int linkedOutline, String evidenceData, DataType type, String hashType) {
        // Only this method holds the lock; code that reads or edits BioHash directly is not
        // covered by it.
        synchronized (this) {
            if (null == BioHash) {
                BioHash = new ArrayList<SealBioHash>();
            }
            String Format = "image/png";

            // The list is created before this check, so a null evidenceData still leaves an empty,
            // non-null BioHash.
            if (null == evidenceData) {
                return;
            }

            // DataType values not listed here keep the image/png default.
            switch (type) {
                case IMAGE_PNG:
                    Format = "image/png";
                    break;
                case IMAGE_GIF:
                    Format = "image/gif";
                    break;
                case IMAGE_JPEG:
                    Format = "image/jpeg";
                    break;
                case MEDIA_AU:
                    Format = "media/au";
                    break;
                case MEDIA_AIFF:
                    Format = "media/aiff";
                    break;
                case MEDIA_WAVE:
                    Format = "media/wave";
                    break;
                case MEDIA_MIDI:
                    Format = "media/midi";
                    break;
                case MEDIA_MP4:
                    Format = "media/mp4";
                    break;
                case MEDIA_M4V:
                    Format = "media/m4v";
                    break;
                case MEDIA_3G2:
                    Format = "media/3g2";
                    break;
                case MEDIA_3GP2:
                    Format = "media/3gp2";
                    break;
                case MEDIA_3GP:
                    Format = "media/3gp";
                    break;
                case MEDIA_3GPP:
                    Format = "media/3gpp";
                    break;
            }

            // The empty case builds the same entry that the not-found case below appends.
            if (BioHash.size() == 0) {
                SealBioHash newSealBioHash = new SealBioHash();
                newSealBioHash.index = linkedOutline;
                newSealBioHash.Format = Format;
                newSealBioHash.Content = evidenceData;
                newSealBioHash.HashType = hashType;
                BioHash.add(newSealBioHash);
            } else {
                // b records whether an entry with a matching index was found and updated.
                boolean b = false;
                for (int i = 0; i < BioHash.size(); i++) {
                    SealBioHash sealBioHash = BioHash.get(i);
                    if (sealBioHash.index == linkedOutline) {
                        sealBioHash.index = linkedOutline;
                        sealBioHash.Format = Format;
                        sealBioHash.Content = evidenceData;
                        sealBioHash.HashType = hashType;
                        b = true;
                        break;
                    }
                }
                if (b == false) {
                    SealBioHash newSealBioHash = new SealBioHash();
                    newSealBioHash.index = linkedOutline;
                    newSealBioHash.Format = Format;
                    newSealBioHash.Content = evidenceData;
                    newSealBioHash.HashType = hashType;
                    BioHash.add(newSealBioHash);
                }
            }
        }

    }
}

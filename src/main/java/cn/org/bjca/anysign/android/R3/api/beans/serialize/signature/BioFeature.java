/*
 * Gathers the biometric evidence attached to a signature: a fingerprint, face and script block
 * plus three lists of hashed photo, sound and video evidence. Each list entry is keyed by
 * HashEvidenceObj.index; the add methods update the entry with that index in place or append a new
 * one, and the delete methods drop a range of indexes. Hash and geolocation come through separate
 * calls, so either may arrive first and both end up on the same entry. Every mutator locks on this
 * instance and creates a missing list or Script lazily.
 */
package cn.org.bjca.anysign.android.R3.api.beans.serialize.signature;

import android.location.Location;

import com.google.gson.annotations.Expose;
import cn.org.bjca.anysign.android.R3.api.BioType;

import java.util.ArrayList;
import java.util.Iterator;

public class BioFeature {
	@Expose public FingerPrint FingerPrint;
	@Expose public FaceFeature FaceFeature;
	@Expose public Script Script;
	/**
	 * Null until the first photo add or geo call; the add methods keep at most one entry per
	 * index.
	 */
	@Expose public ArrayList<HashEvidenceObj> PhotoArray;
	@Expose public ArrayList<HashEvidenceObj> SoundArray;
	@Expose public ArrayList<HashEvidenceObj> VideoArray;	
	
	/**
	 * Removes every entry whose index lies in start..end, inclusive. Bad bounds or a null list do
	 * nothing. Entries are matched by their stored index, whatever the list size.
	 */
	private void removeEvidence(ArrayList<HashEvidenceObj> evidences, int start, int end) {
		if (start < 0 || end < 0 || start > end || evidences == null) {
			return;
		}
		
		// Removal shifts later entries left, so i and nLen step back after each hit to recheck the
		// shifted slot; for indexes [1,2,3] and range 1..2 the loop removes 1, then 2, and keeps
		// 3.
		synchronized(this) {
			int nLen = evidences.size();
			
			nLen = evidences.size();
			for (int i=0; i<nLen; i++) {
				HashEvidenceObj evidenceObj = evidences.get(i);
				if (start <= evidenceObj.index && evidenceObj.index <= end) {
					evidences.remove(i);
					i--;
					nLen--;
				}
			}
		}
	}
	
	/**
	 * Delegates to removeEvidence, so a null PhotoArray is left null rather than created.
	 */
	public void deletePhotoEvidence(int start, int end) {
		removeEvidence(PhotoArray, start, end);
	}
	
	public void deleteSoundEvidence(int start, int end) {
		removeEvidence(SoundArray, start, end);
	}
	
	public void deleteVideoEvidence(int start, int end) {
		removeEvidence(VideoArray, start, end);
	}	
	
	/**
	 * Entries written here get Format JPG whatever the caller has; a null hash still creates the
	 * list but adds nothing.
	 */
	public void addPhotoEvidence(int index, String hashValue, BioType bioType) {
		synchronized(this) {
			if (PhotoArray == null) {
				PhotoArray = new ArrayList<HashEvidenceObj>();
			}
			if (hashValue == null) {
				return ;
			}
			// An empty list skips the search and appends directly, the same result the not-found
			// branch gives.
			if (PhotoArray.size() == 0) {
				HashEvidenceObj evidenceObj = new HashEvidenceObj();
				evidenceObj.index = index;
				// Stores the enum's ordinal, falling back to 0 when bioType is null.
				evidenceObj.BioType = bioType == null ? 0 : bioType.ordinal();
				evidenceObj.Hash = hashValue;
				evidenceObj.Format = "JPG";
				PhotoArray.add(evidenceObj);
			} else {
				boolean bContain = false;
				Iterator<HashEvidenceObj> itor = PhotoArray.iterator();
				while (itor.hasNext()) {
					HashEvidenceObj ev = itor.next();
					// An entry made earlier by addPhotoGeo has this index but no hash yet; it is
					// filled here and keeps its Geoloca.
					if (ev.index == index) {
						bContain = true;
						ev.BioType = bioType == null ? 0 : bioType.ordinal();
						ev.Hash = hashValue;
						ev.Format = "JPG";
						break;
					}
				}
				if (bContain == false) {
					HashEvidenceObj evidenceObj = new HashEvidenceObj();
					evidenceObj.index = index;
					evidenceObj.BioType = bioType == null ? 0 : bioType.ordinal();
					evidenceObj.Hash = hashValue;
					evidenceObj.Format = "JPG";
					PhotoArray.add(evidenceObj);
				}	
			}
		}		
	}
	
	/**
	 * Same upsert as the photo case, but the format comes from the caller and is stored as given,
	 * null included.
	 */
	public void addSoundEvidence(int index, String hashValue, BioType bioType, String format) {
		synchronized(this) {
			if (SoundArray == null) {
				SoundArray = new ArrayList<HashEvidenceObj>();
			}
			if (hashValue == null) {
				return ;
			}
			if (SoundArray.size() == 0) {
				HashEvidenceObj evidenceObj = new HashEvidenceObj();
				evidenceObj.index = index;
				evidenceObj.BioType = bioType == null ? 0 : bioType.ordinal();
				evidenceObj.Hash = hashValue;
				evidenceObj.Format = format;
				SoundArray.add(evidenceObj);
			} else {
				boolean bContain = false;
				Iterator<HashEvidenceObj> itor = SoundArray.iterator();
				while (itor.hasNext()) {
					HashEvidenceObj ev = itor.next();
					if (ev.index == index) {
						bContain = true;
						ev.BioType = bioType == null ? 0 : bioType.ordinal();
						ev.Hash = hashValue;
						ev.Format = format;
						break;
					}
				}
				if (bContain == false) {
					HashEvidenceObj evidenceObj = new HashEvidenceObj();
					evidenceObj.index = index;
					evidenceObj.BioType = bioType == null ? 0 : bioType.ordinal();
					evidenceObj.Hash = hashValue;
					evidenceObj.Format = format;
					SoundArray.add(evidenceObj);
				}	
			}
		}		
	}	

	/**
	 * Works like addSoundEvidence, on VideoArray.
	 */
	public void addVideoEvidence(int index, String hashValue, BioType bioType, String format) {
		synchronized(this) {
			if (VideoArray == null) {
				VideoArray = new ArrayList<HashEvidenceObj>();
			}
			if (hashValue == null) {
				return ;
			}
			if (VideoArray.size() == 0) {
				HashEvidenceObj evidenceObj = new HashEvidenceObj();
				evidenceObj.index = index;
				evidenceObj.BioType = bioType == null ? 0 : bioType.ordinal();
				evidenceObj.Hash = hashValue;
				evidenceObj.Format = format;
				VideoArray.add(evidenceObj);
			} else {
				boolean bContain = false;
				Iterator<HashEvidenceObj> itor = VideoArray.iterator();
				while (itor.hasNext()) {
					HashEvidenceObj ev = itor.next();
					if (ev.index == index) {
						bContain = true;
						ev.BioType = bioType == null ? 0 : bioType.ordinal();
						ev.Hash = hashValue;
						ev.Format = format;
						break;
					}
				}
				if (bContain == false) {
					HashEvidenceObj evidenceObj = new HashEvidenceObj();
					evidenceObj.index = index;
					evidenceObj.BioType = bioType == null ? 0 : bioType.ordinal();
					evidenceObj.Hash = hashValue;
					evidenceObj.Format = format;
					VideoArray.add(evidenceObj);
				}	
			}
		}		
	}		
	
	/**
	 * Attaches a location to the video entry with this index, creating an entry with only index
	 * and Geoloca if none exists; loca must be non-null because Geoloca reads it directly. There
	 * is no early return here, so an entry is always added or updated.
	 */
	public void addVideoGeo(int index, Location loca) {
		synchronized(this) {
			if (VideoArray == null) {
				VideoArray = new ArrayList<HashEvidenceObj>();
			}
			Iterator<HashEvidenceObj> itor = VideoArray.iterator();
			boolean bContain = false;
			while (itor.hasNext()) {
				HashEvidenceObj ev = itor.next();
				if (ev.index == index) {
					bContain = true;
					ev.Geoloca = new Geoloca(loca);
					break;
				}
			}
			if (bContain == false) {
				HashEvidenceObj evidenceObj = new HashEvidenceObj();
				evidenceObj.index = index;
				evidenceObj.Geoloca = new Geoloca(loca);
				VideoArray.add(evidenceObj);
			}
		}		
	}
	
	/**
	 * Same as addVideoGeo, for SoundArray.
	 */
	public void addSoundGeo(int index, Location loca) {
		synchronized(this) {
			if (SoundArray == null) {
				SoundArray = new ArrayList<HashEvidenceObj>();
			}
			Iterator<HashEvidenceObj> itor = SoundArray.iterator();
			boolean bContain = false;
			while (itor.hasNext()) {
				HashEvidenceObj ev = itor.next();
				if (ev.index == index) {
					bContain = true;
					ev.Geoloca = new Geoloca(loca);
					break;
				}
			}
			if (bContain == false) {
				HashEvidenceObj evidenceObj = new HashEvidenceObj();
				evidenceObj.index = index;
				evidenceObj.Geoloca = new Geoloca(loca);
				SoundArray.add(evidenceObj);
			}
		}		
	}	
	
	/**
	 * Same as addVideoGeo, for PhotoArray.
	 */
	public void addPhotoGeo(int index, Location loca) {
		synchronized(this) {
			if (PhotoArray == null) {
				PhotoArray = new ArrayList<HashEvidenceObj>();
			}
			Iterator<HashEvidenceObj> itor = PhotoArray.iterator();
			boolean bContain = false;
			while (itor.hasNext()) {
				HashEvidenceObj ev = itor.next();
				if (ev.index == index) {
					bContain = true;
					ev.Geoloca = new Geoloca(loca);
					break;
				}
			}
			if (bContain == false) {
				HashEvidenceObj evidenceObj = new HashEvidenceObj();
				evidenceObj.index = index;
				evidenceObj.Geoloca = new Geoloca(loca);
				PhotoArray.add(evidenceObj);
			}
		}		
	}	
	
	/**
	 * Creates a Script with its default fields when none exists, then replaces its Geoloca with a
	 * fresh copy of loca.
	 */
	public void setScriptGeo(Location loca) {
		synchronized(this) {
			if (Script == null) {
				Script = new Script();
			}
			Script.Geoloca = new Geoloca(loca);
		}		
	}

}

/*
 * Evidence bean for a seal signature that holds the signer ID type and number, a raw hash with its
 * algorithm, client OS details and a list of biometric evidence hashes; addEvidence fills that
 * list, keyed by evidence index.
 */
package cn.org.bjca.anysign.android.R3.api.beans.serialize.seal;

import com.google.gson.annotations.Expose;
import cn.org.bjca.anysign.android.R3.api.AnySignBuild;
import cn.org.bjca.anysign.android.R3.api.BioType;

import java.util.ArrayList;

public class SealCertOID {

	@Expose
	public String Version = AnySignBuild.sealSign_Point_version;

	@Expose
	public String IDType;

	@Expose
	public String IDNumber;

	@Expose
	public String RawHash;

	@Expose
	public String Hashalg = AnySignBuild.sealSign_Point_Signalg_SHA1;

	public SealCertOID() {

	}

	@Expose
	public ArrayList<SealBioHash> BioHash;

	@Expose
	public SealClientOS ClientOS;

	public void addEvidence(int cachet_evidence_index, String evidenceHash,
			BioType eviType) {
		// The lock on this stops concurrent calls from creating two lists or adding the same index
		// twice. The list is created before the null-hash return, so a null hash still leaves an
		// empty BioHash list.
		synchronized (this) {
			if (BioHash == null) {
				BioHash = new ArrayList<SealBioHash>();
			}
			if(evidenceHash == null){
				return;
			}
			String format = "image/png";
			// Identity card photos map to image/png, active videos to media/mp4 and sound
			// recordings to media/3gp, while other types keep image/png; a null eviType throws
			// NullPointerException here.
			switch (eviType) {
			case PHOTO_SIGNER_IDENTITY_CARD_BACK:

				format = "image/png";
				break;
			case PHOTO_SIGNER_IDENTITY_CARD_FRONT:

				format = "image/png";
				break;
			case VIDEO_SIGNER_ACTIVE:

				format = "media/mp4";
				break;
			case VIDEO_SIGNER_ACTIVE_OTHER:

				format = "media/mp4";
				break;
			case SOUND_SIGNER_RETELL:

				format = "media/3gp";
				break;
			case SOUND_SIGNER_OTHER:

				format = "media/3gp";
				break;
			}
			// Entries are updated in place by index: addEvidence(2, h1, VIDEO_SIGNER_ACTIVE)
			// followed by addEvidence(2, h2, SOUND_SIGNER_RETELL) leaves one entry with index 2,
			// Format media/3gp and Content h2.
			if (BioHash.size() != 0) {
				boolean isFind = false;
				for (SealBioHash tmpHash : BioHash) {
					if (tmpHash.index == cachet_evidence_index) {
						isFind = true;
						tmpHash.Format = format;
						tmpHash.Content = evidenceHash;
						break;
					}
				}
				if (!isFind) {
					SealBioHash seBioHash = new SealBioHash();
					seBioHash.index = cachet_evidence_index;
					seBioHash.Format = format;
					seBioHash.Content = evidenceHash;
					BioHash.add(seBioHash);
				}
			} else {
				SealBioHash seBioHash = new SealBioHash();
				seBioHash.index = cachet_evidence_index;
				seBioHash.Format = format;
				seBioHash.Content = evidenceHash;
				BioHash.add(seBioHash);
			}
		}
	}
}

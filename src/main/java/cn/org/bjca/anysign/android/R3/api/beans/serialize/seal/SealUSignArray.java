/*
 * Per-signer entry for seal signing holding the signer, point data, image, a TSS flag and a
 * SignType string; the constants below supply the SignType values "0" for signing and "1" for
 * commitment.
 */
package cn.org.bjca.anysign.android.R3.api.beans.serialize.seal;

import com.google.gson.annotations.Expose;
import cn.org.bjca.anysign.android.R3.api.Signer;

public class SealUSignArray {

	public SealUSignArray() {
		super();
	}

	@Expose
	public Signer Signer;

	@Expose
	public SealPlainData Points;

	@Expose
	public String Image;

	@Expose
	public boolean IsTSS;

	@Expose
	public String SignType;

	public static final String SIGN_TYPE_SIGN = "0";

	public static final String SIGN_TYPE_COMMITMENT = "1";
}

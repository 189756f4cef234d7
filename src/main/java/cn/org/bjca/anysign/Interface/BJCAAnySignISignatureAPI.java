package cn.org.bjca.anysign.Interface;

import cn.org.bjca.anysign.core.BJCAAnySignOCRCapture;
import cn.org.bjca.anysign.core.BJCAAnySignSignatureObj;

/**
 * Entry points of a signing session; each call returns an int result.
 */
public interface BJCAAnySignISignatureAPI {

	void setOnSignatureResultListener(
			BJCAAnySignOnSignatureResultListener listener);

	// add signature data object to the current sign activity page
	int addSignatureObj(BJCAAnySignSignatureObj signatureObj);

	// interface for user
	int showSignatureDialog();

	int startOCR(BJCAAnySignOCRCapture capture);

}

/*
 * Public entry point that forwards signature calls to a SignatureController built from the given
 * Context and defines the integer result codes they return; startOCR instead configures the shared
 * OCR singleton directly and always returns SUCCESS.
 */
package cn.org.bjca.anysign.core;

import android.content.Context;

import cn.org.bjca.anysign.Interface.BJCAAnySignISignatureAPI;
import cn.org.bjca.anysign.Interface.BJCAAnySignOnSignatureResultListener;

public  class BJCAAnySignSignatureAPI implements BJCAAnySignISignatureAPI {
	public static final int SUCCESS = 0;
	public static final int ERROR_API_NOT_INITED = 31000101;
	public static final int ERROR_ILLEGAL_CHANNEL = 31000201;
	public static final int ERROR_NULL_CHANNEL = 31000202;
	public static final int ERROR_NULL_ORIGINAL_CONTENT = 31000301;
	public static final int ERROR_ORIGINAL_ALREADY_SET = 31000302;
	public static final int ERROR_SIGNATURE_CONFIG_NULL_SIGNER = 31000401;
	public static final int ERROR_SIGNATURE_CONFIG_NULL_SIGNRULE = 31000402;
	public static final int ERROR_DIALOG_IS_REPEAT_CALL = 31000403;
	public static final int ERROR_OUT_OF_MEMORY = 31000404;
	public static final int ERROR_SIGNATURE_CONFIG_WRONG_INDEX = 31000405;
	public static final int ERROR_WRONG_SIGNINDEX = 31000406;
	public static final int ERROR_CAMERA_PERMISSIONDENIED = 31000407;
	public static final int ERROR_SIGNATURE_CONFIG_NULL_KWRULE = 31000408;
	public static final int ERROR_SIGNATURE_CONFIG_NULL_XYZ = 31000409;
	public static final int ERROR_SIGNATURE_CONFIG_NULL_CONFIG = 31000410;
	public static final int ERROR_SIGNATURE_HAVE_CONTENT = 31000501;
	public static final int ERROR_ADD_EVIDENCE_NULL_CONTENT = 31000502;
	public static final int ERROR_ADD_EVIDENCE_WRONG_TYPE = 31000503;
	public static final int ERROR_ADD_EVIDENCE_HASH_NULL_CONTENT = 31000504;
	public static final int ERROR_GENREQUEST_WRONG_CONFIG = 31000601;
	public static final int ERROR_GENREQUEST_NULL_SIGN = 31000602;
	public static final int ERROR_ILLEGAL_CACHET = 31000701;
	public static final int ERROR_ADDPHOTO_WRONG_INDEX = 31000801;
	public static final int ERROR_BUFFERRECORD_NULL_PARAMETER = 31000901;

	private SignatureController controller;

	/**
	 * Each API instance gets its own controller, whose constructor calls clearBuffer on the shared
	 * config manager.
	 */
	public BJCAAnySignSignatureAPI(Context context) {
		controller = new SignatureController(context);
	}

	@Override
	public int addSignatureObj(BJCAAnySignSignatureObj signature) {
		// Returns SUCCESS, ERROR_API_NOT_INITED or ERROR_SIGNATURE_CONFIG_WRONG_INDEX; an invalid
		// title range is not reported here but by showSignatureDialog.
		return controller.addSignature(signature);
	}

	@Override
	public int showSignatureDialog() {
		return controller.showDialog();
	}

	@Override
	public void setOnSignatureResultListener(
			BJCAAnySignOnSignatureResultListener listener) {
		// The listener is kept statically in the memory cache; SignatureDialogManager reads it
		// when its singleton is created, so it must be set before the dialog is shown.
		controller.setResultListener(listener);
	}

	@Override
	public int startOCR(BJCAAnySignOCRCapture ocrCapture) {
		BJCAAnySignOCRObj ocrObj = BJCAAnySignOCRObj.getSingleton();
		// Encodes the capture's text to Base64 in place, the same work
		// SignatureController.startOcr does.
		ocrObj.setOCRCapture(ocrCapture);
		return SUCCESS;
	}

}

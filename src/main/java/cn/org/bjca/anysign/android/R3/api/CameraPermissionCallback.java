/*
 * Listens to the signature dialog's camera preview and closes the dialog when the preview reports
 * the camera as unavailable. Before closing, it tells the record-status listener, if one is set,
 * that permission was denied for the signature's Cid. isSupported always returns false and
 * onFocusResult does nothing.
 */
package cn.org.bjca.anysign.android.R3.api;

import cn.org.bjca.anysign.android.R3.api.camera.ControlListener;

final class CameraPermissionCallback implements ControlListener {
	final SignatureDialog owner;
	private final SignatureObj.Parameters parameters;
	private final SignatureObj signatureObj;

	CameraPermissionCallback(SignatureDialog owner, SignatureObj.Parameters parameters, SignatureObj signatureObj) {
		this.owner = owner;
		this.parameters = parameters;
		this.signatureObj = signatureObj;
	}

	@Override
	public boolean isSupported(Object paramObject) {
		return false;
	}

	@Override
	public void onFocusResult(boolean paramBoolean) {
	}

	@Override
	public void onPreviewStateChanged(boolean cameraAvailable) {
		if (!cameraAvailable) {
			if (owner.recordStatusListener != null) {
				owner.recordStatusListener.onPermissionDenied(signatureObj.Cid);
			}
			owner.cancel();
		}
	}
}

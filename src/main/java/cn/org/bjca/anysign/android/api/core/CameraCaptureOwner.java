/*
 * Handles touches on the signature dialog's OK, Clear and Cancel buttons. It swaps each button
 * between its pressed and normal drawables from ConfigManager on down and up, and acts only on
 * release. On OK release it does nothing while a picture is already being taken or no signature
 * view exists, and warns if nothing has been drawn. Otherwise it either starts a camera capture
 * with a PictureTakenCallback wrapping this object or confirms the owner directly. It reads and
 * writes the owning SignatureDialog's package-visible fields, so it shares that dialog's state.
 */
package cn.org.bjca.anysign.android.api.core;

import android.content.Context;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.Toast;

import cn.org.bjca.anysign.android.api.config.ConfigManager;
import cn.org.bjca.anysign.android.api.core.domain.SignDialogAttribute;

class CameraCaptureOwner implements View.OnTouchListener {
	final SignatureDialog owner;
	final ImageButton okButton;
	final ConfigManager configManager;
	final Context context;
	final SignDialogAttribute attribute;
	final ImageButton clearButton;
	final ImageButton cancelButton;

	CameraCaptureOwner(SignatureDialog owner, ImageButton okButton,
			ConfigManager configManager, Context context,
			SignDialogAttribute attribute, ImageButton clearButton,
			ImageButton cancelButton) {
		super();
		this.owner = owner;
		this.okButton = okButton;
		this.configManager = configManager;
		this.context = context;
		this.attribute = attribute;
		this.clearButton = clearButton;
		this.cancelButton = cancelButton;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Buttons are matched against the instances passed in, so one listener object can serve
		// all three.
		if (v.equals(okButton)) {
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				v.setBackgroundDrawable(configManager.getOKP());
				return true;
			} else if (event.getAction() == MotionEvent.ACTION_UP) {
				v.setBackgroundDrawable(configManager.getOK());
				// pictureTaking is set right after takePicture starts, so a second OK release
				// during a pending capture ends here.
				if (owner.pictureTaking) {// 不再重复点击
					return false;
				}
				if (null == owner.signView) {
					return false;
				} else if (!owner.signView.hasDrawn) {// 未签名，拒绝提交
					Toast toast = Toast.makeText(context, "请输入签名信息", Toast.LENGTH_SHORT);
					toast.setGravity(Gravity.CENTER, 0, 0);
					toast.show();
					return false;
				}
				// If the camera is enabled but the preview reported a failed init, cameraReady is
				// false and the signature is confirmed without a photo.
				if (owner.isCameraEnabled()&&owner.cameraReady) {// 拍照
					owner.cameraAgent.takePicture(null, new PictureTakenCallback(this));
					owner.pictureTaking = true;// 标记正在拍照
				}else{
					owner.confirm();
				}

			} else {
				// Returning true for other actions keeps this gesture's later events, including
				// ACTION_UP, coming to this listener.
				return true;
			}
		} else if (v.equals(clearButton)) {
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				v.setBackgroundDrawable(configManager.getClearP());
				return true;
			} else if (event.getAction() == MotionEvent.ACTION_UP) {
				v.setBackgroundDrawable(configManager.getClear());
				owner.signView.clear();
				return true;
			}
			return true;
		} else if (v.equals(cancelButton)) {
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				v.setBackgroundDrawable(configManager.getCancelP());
				return true;
			} else if (event.getAction() == MotionEvent.ACTION_UP) {
				v.setBackgroundDrawable(configManager.getCancel());
				owner.cancel();
				return true;
			}
			return true;
		}
		

		// Reached by views other than the three buttons, and also after OK starts a capture or
		// confirms.
		return false;
	}
	
}

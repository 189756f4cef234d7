/*
 * Handles touches on the camera signing dialog and tells the views apart with equals. On confirm
 * without strokes it shows a toast. Without camera permission or a ready camera it starts stroke
 * recognition or confirms at once; otherwise it takes a picture and continues in
 * PictureTakenCallback. The main layout and the back button clear the pad and dismiss, and the
 * title cancels.
 */
package cn.org.bjca.anysign.core;

import android.app.ProgressDialog;
import android.content.Context;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.org.bjca.anysign.core.domain.BJCAAnySignSignDialogAttribute;

/**
 * One listener for the confirm text, background, back button and title. Most act on ACTION_UP
 * and consume ACTION_DOWN so the up event arrives.
 */
final class CameraDialogInputTouchListener implements View.OnTouchListener {
	/**
	 * The four views passed here are the only ones onTouch acts on; any other view falls through
	 * to false.
	 */
	CameraDialogInputTouchListener(final BJCAAnySignBjcaSingleInputApiNew owner ,
			 TextView confirmView,
			 Context context,
			 BJCAAnySignSignDialogAttribute attribute,
			 RelativeLayout dialog_layout_main,
			 ImageButton dialog_btn_back,
			 TextView dialog_title) {
		this.owner = owner ;
		this.confirmView = confirmView;
		this.context = context;
		this.attribute = attribute;
		this.mainLayout = dialog_layout_main;
		this.backButton = dialog_btn_back;
		this.titleView = dialog_title;
	}

	final BJCAAnySignBjcaSingleInputApiNew owner;
	private TextView confirmView;

	final Context context;

	final BJCAAnySignSignDialogAttribute attribute;

	private RelativeLayout mainLayout;

	private ImageButton backButton;

	private TextView titleView;

	public final boolean onTouch(View v, MotionEvent event) {
		if (v.equals(this.confirmView)) {
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				// Consuming ACTION_DOWN keeps the rest of the gesture coming to this listener;
				// other actions that are not UP are consumed and ignored.
				return true;
			}
			if (event.getAction() != MotionEvent.ACTION_UP) {
				return true;
			}
			// Checked first, so ensureCameraPermission runs only once strokes exist, and
			// cameraReady is read only when it returns true.
			if (owner.signView.drawn == false) {
				Toast toast = Toast
						.makeText(
								this.context,
								"请输入签名信息",
								Toast.LENGTH_SHORT);
				toast.setGravity(Gravity.CENTER
						| Gravity.CENTER_HORIZONTAL, 0, 0);
				toast.show();
			} else if (!owner.ensureCameraPermission()
					|| !owner.cameraReady) {

				// Without camera permission or a ready camera, confirmation goes on with no photo.
				// It runs recognition when isdistinguish is set, and confirms directly otherwise.
				if (owner.signatureObj
						.isdistinguish) {
					// The progress dialog cannot be cancelled, so input is blocked while
					// recognition runs.
					owner.progressDialog = new ProgressDialog(
							owner.context);
					owner.progressDialog
							.setProgressStyle(ProgressDialog.STYLE_SPINNER);
					owner.progressDialog
							.setMessage("请稍等。。。");
					owner.progressDialog
							.setIndeterminate(false);
					owner.progressDialog
							.setCancelable(false);
					owner.progressDialog.show();
					if (!BJCAAnySignOCRObj.getSingleton()
							.isNetworkAvailable(
									owner.context)) {
						// When offline, confirmHandler gets message 2 and no recognition thread
						// starts.
						owner.confirmHandler.sendEmptyMessage(2);
					} else {
						// The thread receives this listener rather than the owner;
						// DialogInputTouchListener passes the owner instead.
						owner.distinguishThread = new StrokeRecognitionThread(
								this);
						owner.distinguishThread.start();

					}
				} else {
					owner.confirm();
				}
			} else {
				// With the camera ready, a photo is taken first. cameraStopped is set as soon as
				// the capture is requested, before the callback runs.
				owner.cameraAgent.takePicture(null,
						new PictureTakenCallback(this));
				owner.cameraStopped = true;
			}
		} else if (v.equals(this.mainLayout)) {
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				return true;
			}
			if (event.getAction() != MotionEvent.ACTION_UP) {
				return true;
			}
			// Clearing before dismiss leaves no strokes in signView; cancel is not called.
			owner.signView.clear();
			owner.dismiss();
			return true;
		} else if (v.equals(this.backButton)) {
			// The back button reacts to any action, including ACTION_DOWN.
			owner.signView.clear();
			owner.dismiss();

			return true;
		} else if (v.equals(this.titleView)) {
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				return true;
			}
			if (event.getAction() != MotionEvent.ACTION_UP) {
				return true;
			}
			// Unlike the layout and the back button, the title cancels without clearing the pad.
			owner.cancel();
			return true;
		}
		// Unmatched views return false here, and the confirm path also ends here after acting on
		// ACTION_UP.
		return false;
	}
}

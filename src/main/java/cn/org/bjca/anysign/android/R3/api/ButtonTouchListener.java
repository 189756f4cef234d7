/*
 * Handles touches on the OK, clear and cancel buttons of the signature dialog, telling them apart
 * by comparing the touched view with the buttons it was built with. Each button shows its pressed
 * drawable on ACTION_DOWN and restores its normal drawable on ACTION_UP, where the action runs. OK
 * passes through the dialog's rapid-touch filter and checks for drawn content and a ready local
 * key pair. It then either starts a photo with a PictureSaver, which finishes the confirm later,
 * or confirms directly. Clear wipes the SignatureView, and cancel removes photo evidence and
 * cancels the dialog.
 */
package cn.org.bjca.anysign.android.R3.api;

import android.content.Context;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.Toast;

import cn.org.bjca.anysign.android.R3.api.config.ConfigManager;

final class ButtonTouchListener implements View.OnTouchListener {
    /**
     * The dialog whose signatureView, camera wrapper, photoId and confirm/cancel this listener
     * drives; PictureSaver reaches the dialog through this field.
     */
    SignatureDialog owner;
    private final ImageButton okButton;
    private final ConfigManager configManager;
    private final Context context;
    private final SignatureObj signatureObj;
    private final ImageButton clearButton;
    private final ImageButton cancelButton;
    private final SignatureObj.Parameters parameters;

    ButtonTouchListener(SignatureDialog owner, ImageButton okButton, ConfigManager cfg, Context context,
			SignatureObj signatureObj, ImageButton clearButton, ImageButton cancelButton, SignatureObj.Parameters p) {
        this.owner = owner;
        this.okButton = okButton;
        this.configManager = cfg;
        this.context = context;
        this.signatureObj = signatureObj;
        this.clearButton = clearButton;
        this.cancelButton = cancelButton;
        this.parameters = p;
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {

        if (view.equals(this.okButton)) {
            // When the filter reports a touch within 1500 ms of the previous ACTION_DOWN, no
            // branch below runs and the method ends at the final return false.
            if (!owner.isRapidTouch(event)) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    view.setBackgroundDrawable(this.configManager.getOKP());
                    return true;
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    view.setBackgroundDrawable(this.configManager.getOK());
                    // An empty pad only gets a centered toast asking for signature input; nothing
                    // is confirmed.
                    if (!owner.signatureView.hasContent) {

                        Toast toast = Toast.makeText(context, "请输入签名信息",
                                Toast.LENGTH_SHORT);
                        toast.setGravity(Gravity.CENTER, 0, 0);
                        toast.show();

                        return false;
                    }

                    // While the local key pair started by showDialog is still missing, OK is
                    // refused with a please-wait toast.
                    if (signatureObj.useLocalKeyPair == true
                            && signatureObj.KeyPair == null) {

                        Toast toast = Toast.makeText(context,
                                "正在生成密钥对，请等待…",
                                Toast.LENGTH_SHORT);
                        toast.setGravity(Gravity.CENTER, 0, 0);
                        toast.show();

                        return false;
                    }
                    // The photo path defers confirm until PictureSaver receives the picture;
                    // isTakingPhoto marks the pending shot.
                    if (owner.needsPhotoCapture() && owner.parameters.enablePhoto) {
                        PictureSaver handler = new PictureSaver(
                          ButtonTouchListener.this, parameters, signatureObj, context);
                        owner.cameraWrapper.takePicture(owner.photoId, null, handler);
                        owner.isTakingPhoto = true;
                        return false;
                    } else {
                        owner.confirm();
                        return false;
                    }
                } else {
                    return true;
                }
            }

        } else if (view.equals(this.clearButton)) {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                view.setBackgroundDrawable(this.configManager.getClearP());
                return true;
            } else if (event.getAction() == MotionEvent.ACTION_UP) {
                view.setBackgroundDrawable(this.configManager.getClear());

                owner.signatureView.clear();
                return true;
            } else {
                return true;
            }

        } else if (view.equals(this.cancelButton)) {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                view.setBackgroundDrawable(this.configManager.getCancelP());
                return true;
            } else if (event.getAction() == MotionEvent.ACTION_UP) {
                view.setBackgroundDrawable(this.configManager.getCancel());
                // Passes 1000 and photoId - 1, the last id handed out; with no photo taken, the
                // upper value is 999.
                signatureObj.removePhotoEvidence(1000, owner.photoId - 1);
                owner.cancel();
                return true;
            } else {
                return true;
            }
        }
        return false;
    }
}

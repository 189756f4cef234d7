/*
 * Read-only view over a PhotoObj of capture settings. Each getter reads the wrapped object's field
 * at call time, so later changes to that object show through, and a null argument makes the
 * constructor build defaults instead.
 */
package cn.org.bjca.anysign.android.R3.api.camera;

import cn.org.bjca.anysign.android.R3.api.PhotoObj;
import cn.org.bjca.anysign.android.R3.api.TipsConfig;
import cn.org.bjca.anysign.android.R3.api.UiStrings;

public class PhotoConfig {

    private static final long serialVersionUID = -29989343779968206L;

    public PhotoConfig(final PhotoObj photoObj) {
        // Defaults are 640 x 480 output at quality 70, no effect, rear camera, no gallery, and no
        // face detection or rejection, and the capture can be cancelled. Preview size and tips
        // stay as the PhotoObj constructor leaves them.
        if (photoObj == null) { // default config
            final PhotoObj po = new PhotoObj(99, true);
            po.widthPx = 640;
            po.heightPx = 480;
            po.quality = 70;
            po.effect = PhotoObj.Effect.none;
            po.useFrontCam = false;
            po.openFromGallary = false;
            po.applyConfigOnGalleryPic = false;
            po.openFaceDetection = false;
            po.forceRejectWhenNoFaces = false;
            po.rejectInform = UiStrings.noFaceMsg;
            po.isFaceDetectionMatrix = true;
            po.cancelable = true;
            this.photoObj = po;
        } else {
            this.photoObj = photoObj;
        }
    }

    private PhotoObj photoObj;

    public final int getPreviewWidth() {
        return photoObj.previewWidthPx;
    }

    public final int getPreviewHeight() {
        return photoObj.previewHeightPx;
    }

    public final int getWidth() {
        return photoObj.widthPx;
    }

    public final int getHeight() {
        return photoObj.heightPx;
    }

    public final boolean isMono() {
        // True only for the mono effect; any other effect, none included, gives false.
        return (photoObj.effect == PhotoObj.Effect.mono);
    }

    public final int getQuality() {
        return photoObj.quality;
    }

    public final boolean isOpenFromGallery() {
        return photoObj.openFromGallary;
    }

    public final boolean isApplyConfigOnGalleryPic() {
        return photoObj.applyConfigOnGalleryPic;
    }

    public final boolean isUseFrontCam() {
        return photoObj.useFrontCam;
    }

    public final boolean isOpenFaceDetection() {
        return photoObj.openFaceDetection;
    }

    public final boolean isFaceDetectionMatrix() {
        return photoObj.isFaceDetectionMatrix;
    }

    public final boolean isForceRejectWhenNoFaces() {
        return photoObj.forceRejectWhenNoFaces;
    }

    public final String getRejectInform() {
        return photoObj.rejectInform;
    }

    public final boolean isCancelable() {
        return photoObj.cancelable;
    }

    public static boolean isNoop() {
        // Returns false on every call.
        return false;
    }

    public final TipsConfig getTipsConfig() {
        // Returns a new default TipsConfig on each call when none is set, so changes to that
        // object are not kept.
        if (photoObj.tipsConfig != null) {
            return photoObj.tipsConfig;
        }
        return new TipsConfig();
    }

    /**
     * Leaves photoObj null, so the instance getters need the other constructor.
     */
    public PhotoConfig() {}
}

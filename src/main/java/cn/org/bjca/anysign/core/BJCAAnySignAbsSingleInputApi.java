/*
 * Base for a single-signature input screen. The constructor copies drawing settings from the
 * signature object into a dialog-attribute record, then builds a SignatureView sized from those
 * dip values through the config manager. confirm, cancel and dismiss notify the registered
 * listener and wipe the canvas; confirm and cancel also finish the Activity held in the static
 * currentActivity, so setmActivity has to be called before either runs. scaleSignature shrinks the
 * cropped drawing to fit inside the stored width and height, which adjustViewDip can refit.
 */
package cn.org.bjca.anysign.core;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.view.Gravity;
import android.view.View;
import android.widget.Toast;

import cn.org.bjca.anysign.Interface.BJCAAnySignOnConfirmListener;
import cn.org.bjca.anysign.config.BJCAAnySignConfigManager;
import cn.org.bjca.anysign.core.UI.Interface.BJCAAnySignISingleInputApi;
import cn.org.bjca.anysign.core.UI.Interface.ViewLifecycle;
import cn.org.bjca.anysign.core.UI.SignatureView;
import cn.org.bjca.anysign.core.domain.BJCAAnySignSignDialogAttribute;

public abstract class BJCAAnySignAbsSingleInputApi implements BJCAAnySignISingleInputApi,ViewLifecycle{
    /**
     * Pixel size of the target box that scaleSignature fits the signature into, converted from
     * single_width and single_height; it is separate from the view's own size built from the
     * single_dialog values.
     */
    private float width;							// 控件宽
    private float height;							// 控件高
    private BJCAAnySignSignDialogAttribute signDialogAttribute;				// 签字版属性
    /**
     * Static, so one Activity is shared by every instance; confirm and cancel finish it and set it
     * to null, so each new screen has to register its Activity again.
     */
    private static Activity currentActivity;    // 交互activity
    private BJCAAnySignSignatureObj signatureObj;                            // 画板属性
    private BJCAAnySignConfigManager configManager;						// 配置管理器
    private SignatureView doodleView;			                    // 签字view实例
    private BJCAAnySignOnConfirmListener onConfirmListener;		// 签字事件监听器
    private Activity activity;

    @Override
    public void setOnConfirmListener(BJCAAnySignOnConfirmListener confirmListener) {
        onConfirmListener = confirmListener;
    }

    /**
     * 构造函数
     * @param signatureObject    待显示的签名数据对象
     * @throws Throwable
     */
    public BJCAAnySignAbsSingleInputApi(Activity activity,Object signatureObject) throws Throwable {
        assert signatureObject != null;
        this.activity=activity;
        // copyAttributes has to run first: it creates signDialogAttribute, which initDoodleView
        // reads. It also casts the argument, so anything that is not a BJCAAnySignSignatureObj
        // throws ClassCastException here.
        copyAttributes(signatureObject);
        initDoodleView(signDialogAttribute);
    }
    private void copyAttributes(Object signatureObject){
        signDialogAttribute = new BJCAAnySignSignDialogAttribute();
        signatureObj = (BJCAAnySignSignatureObj)signatureObject;
        signDialogAttribute.antialias= signatureObj.antialias;
        signDialogAttribute.penColor= signatureObj.penColor;
        signDialogAttribute.penSize= signatureObj.penSize;
        signDialogAttribute.single_dialog_height= signatureObj.single_dialog_height;
        signDialogAttribute.single_dialog_width= signatureObj.single_dialog_width;
        signDialogAttribute.single_height= signatureObj.single_height;
        signDialogAttribute.single_width= signatureObj.single_width;
        signDialogAttribute.title= signatureObj.title;
        signDialogAttribute.titleSpanFromOffset= signatureObj.titleSpanFromOffset;
        signDialogAttribute.titleSpanToOffset= signatureObj.titleSpanToOffset;
        signDialogAttribute.writeBoardTitle= signatureObj.writeBoardTitle;
    }

    /**
     * 初始化签字view
     * @param signDialogAttribute 签字板属性
     * @throws Throwable
     */
    private void initDoodleView(BJCAAnySignSignDialogAttribute signDialogAttribute) throws Throwable {
        this.signDialogAttribute = signDialogAttribute;	// 属性列表
        configManager = BJCAAnySignConfigManager.getInstance(activity);	// 配置管理器
        // 签字版尺寸（像素）
        width = configManager.dipToPixel(signDialogAttribute.single_width);
        height = configManager.dipToPixel(signDialogAttribute.single_height);
        // 签字板view尺寸（像素）
        int doodleViewWidth = configManager.dipToPixel(signDialogAttribute.single_dialog_width);
        int doodleViewHeight = configManager.dipToPixel(signDialogAttribute.single_dialog_height);
        doodleView = new SignatureView(activity,configManager,
                doodleViewWidth,doodleViewHeight,true,1,
                signDialogAttribute.antialias);
        doodleView.setPenColor(this.signDialogAttribute.penColor);	// 设置画笔颜色
        doodleView.setSpeed(this.signDialogAttribute.penSize);	// 按笔宽设置
    }

    /**
     * 获取签名数据
     */
    @Override
    public Bitmap getOrignalSignature() throws Throwable {
        if(doodleView == null){
            return null;
        }
        return doodleView.cropBitmap(null);
    }

    /**
     * 未实现，始终返回 null
     */
    @Override
    public Bitmap superSignScaleSignature(float ratio) throws Throwable{
        return null;
    }

    /**
     * 获取缩放签名数据
     * @param ratio    缩放系数（未使用）
     * @throws Throwable
     */
    @Override
    public Bitmap scaleSignature(float ratio) throws Throwable{
        if(doodleView == null){
            return null;
        }
        Bitmap resultBitmap = doodleView.cropBitmap(null);
        float origionWidth = resultBitmap.getWidth();
        float origionHeight = resultBitmap.getHeight();
        Matrix matrix = new Matrix();
        // 只在原图不小于目标尺寸时按比例缩小
        if(width / height > origionWidth / origionHeight){
            if(!(origionHeight < height)){
                float scale = height / origionHeight;
                matrix.postScale(scale, scale);
                resultBitmap = Bitmap.createBitmap(resultBitmap, 0, 0, resultBitmap.getWidth(), resultBitmap.getHeight(), matrix, true);
            }
        }else if(!(origionWidth < width)){
            float scale = width / origionWidth;
            matrix.postScale(scale, scale);
            resultBitmap = Bitmap.createBitmap(resultBitmap, 0, 0, resultBitmap.getWidth(), resultBitmap.getHeight(), matrix, true);
        }
        return resultBitmap;
    }

    /**
     * 确定待签名文档
     */
    @Override
    public void confirm() {
        // With nothing drawn, show a centred long toast and return; the listener is not called and
        // the Activity stays open.
        if(! doodleView.drawn) {
            Toast toast = Toast.makeText(activity,"请输入签名信息", Toast.LENGTH_LONG);
            toast.setGravity(Gravity.CENTER,0,0);
            toast.show();
            return;
        }
        if(signatureObj != null){
            // Stroke data is stored on the signature object before onConfirm fires, so the
            // listener can read pointStrackString.
            signatureObj.pointStrackString = doodleView.getSignatureData();
        }
        if(onConfirmListener != null)
            onConfirmListener.onConfirm();
        // Clearing comes after onConfirm, so the listener can still read the drawn bitmap through
        // getOrignalSignature.
        clearDrawing();
        // Finish the shared Activity and drop the static reference, which is why setmActivity must
        // be called again for the next screen.
        BJCAAnySignAbsSingleInputApi.currentActivity.finish();
        BJCAAnySignAbsSingleInputApi.currentActivity=null;
    }

    @Override
    public void dismiss() {
        // Unlike confirm and cancel, dismiss leaves the Activity open and only notifies the
        // listener and clears the canvas.
        if(onConfirmListener != null){
            onConfirmListener.onDismiss();
        }
        clearDrawing();
    }

    /**
     * 取消
     */
    @Override
    public void cancel() {
        if(onConfirmListener != null)
            onConfirmListener.onCancel();
        clearDrawing();
        BJCAAnySignAbsSingleInputApi.currentActivity.finish();
        BJCAAnySignAbsSingleInputApi.currentActivity=null;
    }

    /**
     * 根据dip调整view
     */
    @Override
    public void adjustViewDip() {
        // Each call feeds the current width and height back through getFitPxSize, so calling it
        // again converts the already-converted values.
        width = configManager.getFitPxSize(width);
        height = configManager.getFitPxSize(height);
    }

    /**
     * 获取签字view
     * @return 签字view对象
     */
    @Override
    public View getDoodleView() {
        return doodleView;
    }

    @Override
    public void setAnimation(int animId){

    }

    /**
     * 清除签字
     */
    @Override
    public void clearDrawing() {
        if(doodleView != null)
            doodleView.clear();
    }

    /**
     * 检查是否已经签字
     * @return 是否已签字
     */
    @Override
    public boolean isDrawn(){
        // Reports false when no view exists instead of reading the flag.
        return doodleView != null ? doodleView.drawn : false;
    }

    /**
     * 销毁
     */
    @Override
    public void destroy() {
        if(doodleView != null)
            doodleView.release();
    }

    /**
     * Static accessors for the shared Activity that confirm and cancel finish.
     */
    public static Activity getmActivity() {
        return currentActivity;
    }

    public static void setmActivity(Activity mActivity) {
        BJCAAnySignAbsSingleInputApi.currentActivity = mActivity;
    }

    public BJCAAnySignSignatureObj getmToShow_sign() {
        return signatureObj;
    }

    /**
     * Replacing the object changes where confirm writes the stroke data, but it does not re-copy
     * pen or size settings into the existing view.
     */
    public void setmToShow_sign(BJCAAnySignSignatureObj mToShow_sign) {
        this.signatureObj = mToShow_sign;
    }
}

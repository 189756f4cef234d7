/*
 * Holds capture options with the same defaults as SignatureObj.Parameters: picture saving off,
 * face detection on and capture on confirm on, plus the deprecated timing values. Only savePicData
 * and openFaceDetection can be changed through setters here; the other fields are reachable only
 * from the same package or from subclasses.
 */
package cn.org.bjca.anysign.android.R3.api.bean;

/**
 * 签名参数类，公开给开发者使用，用于进行获取和设置底层一些功能参数
 */
public class SignnatureParameters {

    protected boolean savePicData = false;
    protected boolean openFaceDetection = true;

    @Deprecated protected boolean takePicOnShowDlg = false;
    protected boolean takePicOnComfirmSig = true;
    @Deprecated protected boolean takePicDuringSig = false;
    @Deprecated protected boolean showPreviewUI = true;

    @Deprecated protected int takePicDuringSigStartTime = 2;
    @Deprecated protected int takePicDuringSigSpan = 2;
    @Deprecated protected int takePicDuringSigMaxNum = 1;

    /**
     * 设置是否保存取图片数据,默认不保存取图片数据
     * @param save  true保存图片,false不保存图片
     */
    public void setSavePicture(boolean save){
        savePicData = save;
    }

    /**
     * 设置是否启用人脸识别功能,默认使用人脸识别功能,也可以动态设置
     * @param isOpen true开启人脸识别功能,false不开启人脸识别功能
     */
    public void setOpenFaceDetection(boolean isOpen){
        openFaceDetection = isOpen;
    }
}

/*
 * Carries one signature request: the rule that places the signature, the id, the prompt text with
 * its bold non-editable span, a legal statement, and sizes for the pad, dialog and output image.
 * It also holds pen color, signer, key and time data. Constructors take either a title with a
 * span, which checkSpanRange must accept before spaces are inserted around it, or a commitment
 * text, and both public forms reject a null rule. Once a Bitmap signature is set,
 * copyBitmapSigToB64 turns it into the Base64 PNG string Image and frees the bitmap. Fields marked
 * @Expose are the ones Gson writes when it is set to honor that annotation.
 */
package cn.org.bjca.anysign.android.R3.api.bean;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.util.Base64;

import cn.org.bjca.anysign.android.R3.api.core.MassInputType;
import cn.org.bjca.anysign.android.R3.api.exceptions.BadFormatException;
import cn.org.bjca.anysign.android.api.core.ImageSize;
import cn.org.bjca.anysign.android.api.core.SignRule;
import cn.org.bjca.anysign.android.api.core.Signer;
import cn.org.bjca.anysign.android.api.core.UI.Interface.ISingleInputApi;
import cn.org.bjca.anysign.android.api.core.core.bean.seal.SealBioHash;
import cn.org.bjca.anysign.android.api.core.core.bean.signature.PlainData;
import cn.org.bjca.anysign.android.api.core.core.bean.signature.TimeTag;

import com.google.gson.annotations.Expose;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.security.KeyPair;
import java.util.ArrayList;

/**
 * 保存每次签章信息的单元，保存原文信息，以及签名时的签名规则
 */
public class SignatureObj implements Cloneable {

    /**
     * Default output image size; both ImageSize and single_width/single_height start from these
     * values.
     */
    private static final int DEFAULT_SINGLE_WIDTH = 150;
    private static final int DEFAULT_SINGLE_HEIGHT = 120;

    private static final int DEFAULT_SINGLE_DIALOG_WIDTH = 800;
    private static final int DEFAULT_SINGLE_DIALOG_HEIGHT = 600;

    @Deprecated private static final int DEFAULT_MASS_WIDTH = 1100;
    @Deprecated private static final int DEFAULT_MASS_HEIGHT = 150;

    protected static final int DEFAULT_MASS_WORD_WIDTH = 50;
    protected static final int DEFAULT_MASS_WORD_HEIGHT = 75;

    /**
     * 签名参数类，公开给开发者使用，用于进行获取和设置底层一些功能参数
     */
    public static class Parameters{

        /**
         * Same fields and defaults as SignnatureParameters; only savePicData and openFaceDetection
         * have a setter and getter here.
         */
        protected boolean savePicData = false;
        protected boolean openFaceDetection = true;

        @Deprecated protected boolean takePicOnShowDlg = false;
        protected boolean takePicOnComfirmSig = true;
        @Deprecated protected boolean takePicDuringSig = false;
        @Deprecated protected boolean showPreviewUI = true;

        @Deprecated protected int takePicDuringSigStartTime = 2;
        @Deprecated protected int takePicDuringSigSpan = 2;
        @Deprecated protected int takePicDuringSigMaxNum = 1;

        public Parameters() {

        }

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

        public boolean getSavePicData(){
            return savePicData;
        }
        public boolean getOpenFaceDetection(){
            return openFaceDetection;
        }
    }

    /**
     * Raw signature bitmap; copyBitmapSigToB64 consumes it and sets it back to null.
     */
    protected Bitmap signature = null;
    protected String pointStrackString;

    /** 签名图档 */
    @Expose
    protected String Image = null;
    /** 专有签名id */
    @Expose
    public int Cid;
    /** 签名者签名图片大小 */
    @Expose
    protected ImageSize ImageSize = new ImageSize(DEFAULT_SINGLE_WIDTH, DEFAULT_SINGLE_HEIGHT);
    /** 签名者签名图片格式 */
    @Expose
    protected String ImageFMT = "image/png";
    @Expose
    public boolean IsTSS= false;
    /**
     * 签名者身份，主要是用户的uid和用户的自定义自定义数据存放的地方
     */
    @Expose
    public Signer Signer = null;
    /** 签名者姓名 */
    public String name;
    /** 指明了此联系人受邀请后是否必须要签上字，默认为true */
    public boolean nessesary = true;
    public int xoffset = 0, yoffset = 0;
    public boolean geoEnabled = false;
    public boolean antialias = false;
    public boolean enableSignatureRecording = false;

    @Expose
    protected PlainData Points = null;
    protected ArrayList<SealBioHash> evidenceHashList = null;

    /**
     * The active placement rule. Both public constructors require it to be non-null, and
     * BatchSignatureObj.switchSignRule replaces it.
     */
    @Expose
    public SignRule SignRule_2;
    public boolean useLocalKeyPair = false;
    /**
     * 签名者签名时的签名密钥对
     */
    @Expose
    protected KeyPair KeyPair;

    @Expose
    public TimeTag TimeTag;

    /**
     * BatchSignatureObj's constructors rely on this no-argument form and then fill the fields
     * themselves, so SignRule_2 starts null.
     */
    protected SignatureObj(){}

    /**
     * 设置单一/批量签名的对象信息，用于在调用对应接口的时候进行签名参数的传递，包含必须要传的
     * 规则对象，专有签名id，原文信息等
     * @param Cid   专有签名ID
     * @param title 原文信息
     * @param start 原文加"加粗字体不可编辑内容"起始位置
     * @param end   原文加"加粗字体不可编辑内容"的结束位置
     * @throws BadFormatException 当参数异常的时候抛出
     */
    public SignatureObj(int Cid, SignRule rule, String title, int start, int end) throws BadFormatException{

        this.Cid = Cid;

        if (rule == null) {
            throw new BadFormatException(
                    "parameter signRule could not be null."
            );
        }
        this.SignRule_2 = rule;

        this.title = title;
        this.titleSpanFromOffset = start;
        this.titleSpanToOffset = end;
        this.nessesary = true;

        // Only a span inside the title gets padding; otherwise the title and offsets stay exactly
        // as passed.
        if( checkSpanRange() ) {
            StringBuffer sb = new StringBuffer(this.title);
            sb.insert(titleSpanFromOffset, " ");
            // end is an inclusive index and the first insert already moved it by one, so the
            // closing space goes at end+2: "hello" with 1..2 becomes "h el lo", with offsets 2..3.
            sb.insert( titleSpanFromOffset + (titleSpanToOffset-titleSpanFromOffset) +1 +1, " ");
            this.title = sb.toString();

            titleSpanFromOffset += 1;
            titleSpanToOffset += 1;
        }

    }

    /**
     * @param Cid 签名ID
     * @param signRule 签名规则
     * @param commitment 签名法律申明
     */
    public SignatureObj(int Cid, SignRule signRule, String commitment) throws BadFormatException{
        if (signRule == null) {
            throw new BadFormatException(
                    "parameter signRule could not be null."
            );
        }
        this.SignRule_2 = signRule;
        this.Cid = Cid;
        this.commitment = commitment;
        this.nessesary = true;
    }

    /**
     * Does no null check on the rule, so subclasses may pass null here.
     */
    protected SignatureObj(int cid, SignRule signRule, Bitmap signature, String name, boolean nessesary) {
        Cid = cid;
        this.SignRule_2 = signRule;
        this.signature = signature;
        this.name = name;
        this.nessesary = nessesary;
    }

    /** 原文信息 */
    public String title;

    /** 签名笔颜色 */
    public int penColor = Color.BLACK;

    /** 原文加"加粗字体不可编辑内容"的起始位置 */
    public int titleSpanFromOffset;
    /** 原文加"加粗字体不可编辑内容"的结束位置 */
    public int titleSpanToOffset;

    /** 法律声明 */
    public String commitment;

    /** 签名板宽 */
    public int doodleAreaWidth = 300;
    /** 签名板高 */
    public int doodleAreaHeight = 300;

    /** 单一签名签名框，签名板的记录的宽 */
    public int single_dialog_width = DEFAULT_SINGLE_DIALOG_WIDTH;
    /** 单一签名签名框，签名板的记录的高 */
    public int single_dialog_height = DEFAULT_SINGLE_DIALOG_HEIGHT;

    /** 单一签名，签名框的图需要转换成base64，那么该签名框转换成base64的图片宽，默认150 */
    public float single_width = DEFAULT_SINGLE_WIDTH;
    /** 单一签名，签名框的图需要转换成base64，那么该签名框转换成base64的图片高，默认120 */
    public float single_height = DEFAULT_SINGLE_HEIGHT;

    /** 批量签名，书写区域粗体字的宽 */
    public int mass_word_width = DEFAULT_MASS_WORD_WIDTH;

    /** 批量签名，书写区域粗体字的高 */
    public int mass_word_height = DEFAULT_MASS_WORD_HEIGHT;

    /**
     * 批量签名，签名输入类型，默认为左右滑动输入
     */
    public MassInputType mass_dlg_type = MassInputType.Scrollable;

    /**
     * 批量签名，如果是平分签名，那么该字段设置签名框中每一行有多少个签名区域，默认 10.
     */
    public int mass_words_in_single_line = 10;

    /**
     * 自定义的单一私有签名界面
     */
    public ISingleInputApi customSignature;

    private boolean mIsGeneratingKey = false;

    /**
     * True only for a non-null title with 0 <= from <= to < length, so to is an inclusive
     * character index: for "abc", 0..2 passes and 0..3 fails.
     */
    protected boolean checkSpanRange(){
        if( title != null && 0<= titleSpanFromOffset && titleSpanFromOffset<=titleSpanToOffset && titleSpanToOffset < title.length()){
            return true;
        }
        return false;
    }

    /**
     * 将bitmap签章或者签名转换成base64
     */
    protected void copyBitmapSigToB64() {
        // The field is nulled below once the bitmap is converted, so a second call returns here
        // and keeps the existing Image.
        if ( null == signature ) {
            return;
        }

        try {
            byte[] b;
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            // Compression must finish before recycle, because a recycled Bitmap can no longer be
            // read; PNG is lossless, so the quality argument has no effect.
            signature.compress( Bitmap.CompressFormat.PNG, 100, baos );
            baos.flush();
            // 画图大户，一定要记住释放这部分空间
            signature.recycle();
            signature = null;
            b = baos.toByteArray();

            // NO_WRAP keeps the Base64 output on one line, with no line breaks.
            Image = Base64.encodeToString( b, Base64.NO_WRAP );
            baos.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}

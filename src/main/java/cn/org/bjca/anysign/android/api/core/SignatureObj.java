/*
 * Describes one handwritten signature: a content id, sign rule and signer from the constructor,
 * plus public settings for the dialog size, signature size, title and title span offsets,
 * recording, camera and face detection, and the recognition error text. getWriteObj copies the
 * fields the writing component uses into a new writer object.
 */
package cn.org.bjca.anysign.android.api.core;

import cn.org.bjca.anysign.core.domain.BJCAAnySignSignInputType;
import cn.org.bjca.anysign.core.BJCAAnySignAbsSingleInputApi;
import cn.org.bjca.anysign.core.BJCAAnySignSignatureObj;

public class SignatureObj extends Signature {

    /***************************************************************
     ********************************************************************
     ****************************SIGN************************************
     ********************************************************************/

    private static final int DEFAULT_SINGLE_WIDTH = 150;
    /**
     * Defaults are 150 by 120 for the signature itself and 800 by 600 for the dialog; they hold
     * until a caller overwrites the public fields.
     */
    private static final int DEFAULT_SINGLE_HEIGHT = 120;
    private static final int DEFAULT_DIALOG_WIDTH = 800;
    private static final int DEFAULT_DIALOG_HEIGHT = 600;

    public String title;

    public int single_dialog_width = DEFAULT_DIALOG_WIDTH;

    public int titleSpanFromOffset;

    public int titleSpanToOffset;

    public int single_dialog_height = DEFAULT_DIALOG_HEIGHT;

    public float single_width = DEFAULT_SINGLE_WIDTH;

    public float single_height = DEFAULT_SINGLE_HEIGHT;

    /**
     * transient keeps this custom input out of Java serialization and, by Gson's default, out of
     * Gson output.
     */
    public transient BJCAAnySignAbsSingleInputApi customSignature;

    public boolean enableSignatureRecording = false;

    public boolean openCamera = false;

    public boolean openFaceDetection = false;

    protected BJCAAnySignSignInputType sign_dlg_type = BJCAAnySignSignInputType.Normal;

    /**
     * 识别出错后显示的文本提示
     */
    public String distinguishErrorText = "识别失败";

    public SignatureObj(int cId,SignRule signRule,Signer signer){
        this.Cid = cId;
        this.SignRule = signRule;
        this.Signer = signer;
    }


    /**
     * Reads from the argument, not from this, so passing another object copies that one. The
     * argument's Signer must be non-null because its UName is read.
     */
    public BJCAAnySignSignatureObj getWriteObj(SignatureObj obj){
        BJCAAnySignSignatureObj wObj = new BJCAAnySignSignatureObj();
        wObj.signName = obj.Signer.UName;
        wObj.enableSignatureRecording = obj.enableSignatureRecording;
        wObj.penColor = obj.penColor;
        // A null or empty title leaves the writer's own value. The span is copied only when its
        // end offset is positive, so offsets 0 to 0 are dropped, while 2 to 5 is passed as is.
        if(!"".equals(obj.title) && obj.title != null){
            wObj.title = obj.title;
        }
        if(obj.titleSpanToOffset > 0){
            wObj.titleSpanFromOffset = obj.titleSpanFromOffset;
            wObj.titleSpanToOffset = obj.titleSpanToOffset;
        }
        wObj.penSize = obj.penSize;
        wObj.distinguishErrorText = obj.distinguishErrorText;
        wObj.isdistinguish = obj.isdistinguish;
        return wObj;
    }
}

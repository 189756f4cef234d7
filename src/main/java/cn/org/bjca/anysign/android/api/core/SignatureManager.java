/*
 * Runs one handwriting-signature session at a time on a single shared manager. getInstance or
 * getSealInstance stores a memcache in a static field and creates the instance once. setSignIndex
 * picks which stored object to sign. startSignature or startSealSignature then finds that object,
 * builds or reuses an input API, shows its dialog and registers a confirm listener. On confirm,
 * the listener scales the drawn bitmap, fills in track, rule, size or evidence data on the stored
 * object, and sends a result to the listener taken from the memcache. Both kinds of session share
 * signInputApi, signatureObjNew and the static signIndex, so starting a second session before the
 * first confirms replaces the input API that the first listener reads.
 */
package cn.org.bjca.anysign.android.api.core;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.Toast;

import cn.org.bjca.anysign.Interface.BJCAAnySignOnConfirmListener;
import cn.org.bjca.anysign.android.api.Interface.OnSealSignResultListener;
import cn.org.bjca.anysign.android.api.Interface.OnSignatureResultListener;
import cn.org.bjca.anysign.android.api.config.ConfigManager;
import cn.org.bjca.anysign.android.R3.api.http.wsecx.CryptoHelper;
import cn.org.bjca.anysign.android.api.core.domain.AnySignBuild;
import cn.org.bjca.anysign.android.api.core.domain.DataType;
import cn.org.bjca.anysign.android.api.core.domain.SealSignResult;
import cn.org.bjca.anysign.android.api.core.domain.SignResult;
import cn.org.bjca.anysign.android.api.core.domain.SignatureType;
import cn.org.bjca.anysign.android.api.exceptions.AnySignLogger;
import cn.org.bjca.anysign.config.BJCAAnySignConfigManager;
import cn.org.bjca.anysign.core.BJCAAnySignAbsSingleInputApi;
import cn.org.bjca.anysign.core.BJCAAnySignBjcaSingleInputApiNew;
import cn.org.bjca.anysign.core.BJCAAnySignSignatureObj;
import cn.org.bjca.anysign.core.UI.Interface.BJCAAnySignISingleInputApi;

/**
 * Instance fields hold the state of the current session. memcache, sealMemcache and signIndex are
 * static, so they outlive any one instance until reset() clears them.
 */
public class SignatureManager {

    /**
     * The field is volatile so that the double-checked locking in both factory methods never hands
     * another thread a partly built manager.
     */
    private static volatile SignatureManager instance = null;

    private Context context;

    /**
     * This is replaced on every getInstance call, even when the instance already exists, and
     * startSignature always reads the signature objects from the latest value.
     */
    private static AnySignMemcache memcache;

    private static AnySignSealMemcache sealMemcache;

    private BJCAAnySignISingleInputApi signInputApi;

    private SignatureObj signatureObj;

    private SealSignObj sealSignObj;

    private OnSignatureResultListener signatureListener;

    private OnSealSignResultListener sealSignListener;

    /**
     * A value of -1 means no index has been chosen. It must equal a SignatureObj Cid or a
     * SealSignObj signIndex before a session starts, and reset() restores -1.
     */
    private static int signIndex = -1;

    private View singleView;

    private SignResult signResult;

    private SealSignResult sealSignResult;

    private ConfigManager configManager;

    /**
     * This stays null when a custom input API is used in startSignature, and onConfirm uses that
     * null to choose where the track data comes from.
     */
    private BJCAAnySignSignatureObj signatureObjNew;

    /**
     * The memcache is stored on each call, but its result listener is read in the constructor, or
     * at startSignature when none was read yet, so a new listener takes effect only after reset()
     * clears the instance.
     */
    public static SignatureManager getInstance(Context context, AnySignMemcache memcache) {
        SignatureManager.memcache = memcache;
        if (instance == null) {
            synchronized (SignatureManager.class) {
                if (instance == null) {
                    instance = new SignatureManager(context);
                }
            }
        }
        return instance;
    }

    /**
     * This shares the instance field with getInstance, so whichever factory runs first creates the
     * manager. sealSignListener is read only in the constructor, so it is set only if sealMemcache
     * was already stored when the instance was built.
     */
    public static SignatureManager getSealInstance(Context context, AnySignSealMemcache memcache) {
        SignatureManager.sealMemcache = memcache;
        if (instance == null) {
            synchronized (SignatureManager.class) {
                if (instance == null) {
                    instance = new SignatureManager(context);
                }
            }
        }
        return instance;
    }

    /**
     * Any exception is logged, and only if it has a message. The fields assigned before the
     * failure keep their values and the rest stay null.
     */
    private SignatureManager(Context context) {
        try {
            this.context = context;
            configManager = ConfigManager.getInstance(this.context);
            // clearBuffer runs once per manager, that is, on the first factory call after startup
            // or after reset().
            configManager.clearBuffer();
            if (memcache != null) {
                signatureListener = memcache.getResultListener();
            }
            if (sealMemcache != null) {
                sealSignListener = sealMemcache.getResultListener();
            }
        } catch (Exception e) {
            if (e.getMessage() != null) {
                AnySignLogger.w_full(e.getMessage());
            }
        }
    }

    /**
     * signIndex is static, so this changes the index for every holder of the manager. Both start
     * methods and all of their listener callbacks read it when they run, not when they are
     * registered.
     */
    public void setSignIndex(int index) {
        signIndex = index;
    }

    /**
     * This affects only input APIs built after the call and the Activity cast in getSingleView.
     * configManager keeps the context it was created with.
     */
    public void setContext(Context context) {
        this.context = context;
    }

    /**
     * This always returns 0 once it completes. Failures are reported through the listener or the
     * log. If no Cid matches signIndex, signatureObj keeps whatever the previous call left in it.
     */
    public int startSignature() {
        // The listener is reread here because the constructor may have run before memcache was
        // set, for example when getSealInstance built the manager.
        if (signatureListener == null && memcache != null) {
            signatureListener = memcache.getResultListener();
        }
        for (Signature signObj : memcache.getSignatureObjs()) {
            if (signObj.Cid == signIndex) {
                signatureObj = (SignatureObj) signObj;
                break;
            }
        }
        // A caller-supplied input API is used as it is. Setting signatureObjNew to null makes
        // onConfirm read the pen color and strokes from that API instead.
        if (null != signatureObj.customSignature) {
            signInputApi = signatureObj.customSignature;
            signatureObjNew = null;
        }else{
            signatureObjNew = new BJCAAnySignSignatureObj();
            signatureObjNew.signName = signatureObj.Signer.UName;
            signatureObjNew.enableSignatureRecording = signatureObj.enableSignatureRecording;
            signatureObjNew.penColor = signatureObj.penColor;
            // The title is copied only when it is non-null and non-empty, so the builder's own
            // default title stays otherwise.
            if (!"".equals(signatureObj.title)&&signatureObj.title!=null){
                signatureObjNew.title = signatureObj.title;
            }
            // Both span offsets are copied only when the end offset is positive. For example, 0
            // leaves the title without a span.
            if (signatureObj.titleSpanToOffset>0){
                signatureObjNew.titleSpanFromOffset = signatureObj.titleSpanFromOffset;
                signatureObjNew.titleSpanToOffset = signatureObj.titleSpanToOffset;
            }
            signatureObjNew.penSize = signatureObj.penSize;
            signatureObjNew.distinguishErrorText = signatureObj.distinguishErrorText;
            signatureObjNew.isdistinguish = signatureObj.isdistinguish;
            signatureObjNew.single_height = signatureObj.single_height;
            signatureObjNew.single_width = signatureObj.single_width;
            signInputApi = new BJCAAnySignBjcaSingleInputApiNew(context, signatureObjNew);
        }
        final BJCAAnySignISingleInputApi api = signInputApi;
        signResult = new SignResult();
        try{
            // A failure here is caught, and the confirm listener below is still registered. A
            // NoClassDefFoundError shows a short centered toast. An OutOfMemoryError reports
            // result code 31000404.
            api.showSignatureDialog();
            singleView = api.getMySingleView();
        }catch (Throwable t){
            String message = t.getMessage();
            if (message != null) {
                AnySignLogger.w_full(message);
            }
            if (t instanceof NoClassDefFoundError) {
                Toast toast = Toast.makeText(context, "没有检测到拍照签名所用的插件包", Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
            }
            if (t instanceof OutOfMemoryError && signatureListener != null) {
                // Cids carry an offset of 200, so the index reported to the listener is signIndex
                // minus 200. For example, Cid 201 is reported as 1.
                signResult.signIndex = signIndex - 200;
                signResult.signType = SignatureType.SIGN_TYPE_SIGN;
                signResult.resultCode = 31000404;
                signatureListener.onSignResult(signResult);
            }
        }
        api.setOnConfirmListener(new BJCAAnySignOnConfirmListener() {
            @Override
            public void onDismiss() {
                if (null != signatureListener) {
                    signatureListener.onDismiss(signIndex - 200, SignatureType.SIGN_TYPE_SIGN);
                }
            }

            @Override
            public void onConfirm() {
                // signInputApi is null once a previous confirm has succeeded or the dialog was
                // cancelled, so a repeated confirm does nothing.
                if (null == signInputApi) {
                    return;
                }

                //判断对象是否为空
                SignatureObj tmp_signatureObj = signatureObj;
                if (signatureObj == null) {
                    Log.e("tmp_signatureObj", "tmp_signatureObj为null");
                }
                SignatureObj ref = tmp_signatureObj;
                //若为空则直接返回
                if (ref == null) {
                    Log.e("ref", "ref为null");
                    return;
                }
                BJCAAnySignConfigManager bjcaConfigManager = BJCAAnySignConfigManager.getInstance(context);
                // The point count passed is the number of lines in pointStrackString. For example,
                // "a\nb\nc" gives 3. The height is the screen height minus getFitPxSize(100).
                // Points is created on first confirm and updated in place after that.
                if (signatureObjNew == null) {
                    if (ref.Points == null) {
                        // A custom API has no signatureObjNew, so its pen color and strokes are
                        // read through a cast to BJCAAnySignAbsSingleInputApi. This requires the
                        // custom API to extend that class.
                        ref.Points = GenUtil.getEncodedTrackInfo(signatureObj.Signer,
                                ((BJCAAnySignAbsSingleInputApi)signInputApi).getmToShow_sign().penColor,
                                ((BJCAAnySignAbsSingleInputApi)signInputApi).getmToShow_sign().pointStrackString,
                                ((BJCAAnySignAbsSingleInputApi)signInputApi).getmToShow_sign().pointStrackString.toString().split("\n").length,
                                bjcaConfigManager.getScreenWidthPixals(), bjcaConfigManager.getScreenHeightPixals()-bjcaConfigManager.getFitPxSize(100));
                    } else {
                        GenUtil.setEncodedTrackInfo(signatureObj.Signer, ref.Points,
                                ((BJCAAnySignAbsSingleInputApi)signInputApi).getmToShow_sign().penColor,
                                ((BJCAAnySignAbsSingleInputApi)signInputApi).getmToShow_sign().
                                pointStrackString,((BJCAAnySignAbsSingleInputApi)signInputApi).getmToShow_sign().
                                pointStrackString.toString().split("\n").length,
                                bjcaConfigManager.getScreenWidthPixals(), bjcaConfigManager.getScreenHeightPixals()-bjcaConfigManager.getFitPxSize(100));
                    }
                } else {
                    if (ref.Points == null) {
                        ref.Points = GenUtil.getEncodedTrackInfo(signatureObj.Signer,
                                signatureObjNew.penColor, signatureObjNew.pointStrackString,
                                signatureObjNew.pointStrackString.toString().split("\n").length,
                                bjcaConfigManager.getScreenWidthPixals(), bjcaConfigManager.getScreenHeightPixals()-bjcaConfigManager.getFitPxSize(100));
                    } else {
                        GenUtil.setEncodedTrackInfo(signatureObj.Signer, ref.Points,
                                signatureObjNew.penColor, signatureObjNew.pointStrackString,
                                signatureObjNew.pointStrackString.toString().split("\n").length,
                                bjcaConfigManager.getScreenWidthPixals(), bjcaConfigManager.getScreenHeightPixals()-bjcaConfigManager.getFitPxSize(100));
                    }
                }
                float ratio = configManager.getDpToPixalRatio();
                try{
                    Bitmap sigBmp = null;
                    // When the ratio is below 2.9 (for example 2.0), the stored image is scaled by
                    // SIG_SCALE_RATIO and a second image is scaled by 1 for the caller. At 2.9 or
                    // above, one image is scaled by 1 and the caller gets a mutable ARGB_8888
                    // copy, so nulling ref.signature later does not touch it.
                    if (ratio<2.9f) {
                        ref.signature = signInputApi.scaleSignature(AnySignBuild.SIG_SCALE_RATIO);
                        sigBmp = signInputApi.scaleSignature(1);
                    } else {
                        ref.signature = signInputApi.scaleSignature(1);
                        sigBmp = ref.signature.copy(Bitmap.Config.ARGB_8888, true);
                    }

                    int sigWidth = sigBmp.getWidth();
                    int sigHeight = sigBmp.getHeight();
                    // The rule and the image size are converted using the caller's bitmap
                    // dimensions, not the stored image. Both conversions run before encodeImage.
                    ref.SignRule.convertXYZRuleUnits(configManager, sigWidth,sigHeight);

                    ref.ImageSize.convertToUnit(configManager,sigWidth,sigHeight);


                    ref.encodeImage();
                    if (signatureListener != null) {
                        signResult.signIndex = signIndex  - 200;
                        signResult.signType = SignatureType.SIGN_TYPE_SIGN;
                        signResult.resultCode = 0;
                        signResult.signature = sigBmp;
                        if (signatureObjNew == null) {
                            // The stroke string is attached only when recording is enabled and
                            // every link from Points to Script.Data is non-null. Otherwise
                            // pointStack keeps any earlier value.
                            if (((BJCAAnySignAbsSingleInputApi)signInputApi).getmToShow_sign().enableSignatureRecording
                                    && ref.Points != null && ref.Points.CertOID != null && ref.Points.CertOID.BioFeature != null
                                    && ref.Points.CertOID.BioFeature.Script != null && ref.Points.CertOID.BioFeature.Script.Data != null) {
                                signResult.pointStack = ((BJCAAnySignAbsSingleInputApi)signInputApi).getmToShow_sign().
                                        pointStrackString;
                            }
                            signatureListener.onSignResult(signResult);
                        } else {
                            if (signatureObjNew.enableSignatureRecording && ref.Points != null && ref.Points.CertOID != null && ref.Points.CertOID.BioFeature != null
                                    && ref.Points.CertOID.BioFeature.Script != null && ref.Points.CertOID.BioFeature.Script.Data != null) {
                                signResult.pointStack = signatureObjNew.pointStrackString;
                            }
                            signatureListener.onSignResult(signResult);
                        }
                    }
                    // The large stroke and image data are dropped only after the listener has its
                    // result. Clearing signInputApi makes any later confirm return at once.
                    ref.pointStrackString = null;
                    ref.signature = null;
                    sigBmp = null;
                    signInputApi = null;
                }catch (Throwable t){
                    String message = t.getMessage();
                    if (null != message) {
                        AnySignLogger.w_full(message);
                    }
                    if (t instanceof OutOfMemoryError && signatureListener != null) {
                        signResult.signIndex = signIndex  - 200;
                        signResult.signType = SignatureType.SIGN_TYPE_SIGN;
                        signResult.resultCode = 31000404;
                        signatureListener.onSignResult(signResult);
                    }
                }
            }

            @Override
            public void onCancel() {
                // Clearing the input API here makes a confirm that arrives after cancel return
                // without doing anything.
                signInputApi = null;
                if (signatureListener != null) {
                    signatureListener.onCancel(signIndex - 200, SignatureType.SIGN_TYPE_SIGN);
                }
            }

            @Override
            public void onCameraConfirm(int signresult, byte[] evipic) {
                // The picture is stored on the same SignResult that onConfirm sends, so it appears
                // in the result only if this callback arrives before confirm. The signresult
                // argument is not used.
                signResult.eviPic = evipic;
            }
        });
        return 0;
    }


    /**
     * Seal objects are matched on signIndex with no offset, and results report signIndex
     * unchanged. Unlike startSignature, this neither rereads the listener from the memcache nor
     * clears signatureObjNew when a custom API is used.
     */
    public int startSealSignature() {
        //签名接口
        for (SealSignObj obj : sealMemcache.getSealObjList()) {
            if (obj.signIndex == signIndex) {
                sealSignObj = obj;
                break;
            }
        }
        if (null != sealSignObj.customSignature) {
            signInputApi = sealSignObj.customSignature;
        } else {
            signatureObjNew = new BJCAAnySignSignatureObj();
            signatureObjNew.signName = sealSignObj.Signer.UName;
            signatureObjNew.enableSignatureRecording = sealSignObj.enableSignatureRecording;
            signatureObjNew.penColor = sealSignObj.penColor;
            signatureObjNew.penSize = sealSignObj.penSize;
            signatureObjNew.distinguishErrorText = sealSignObj.distinguishErrorText;
            signatureObjNew.isdistinguish = sealSignObj.isdistinguish;
            // writeBoardTitle is copied only for seal signing. single_width and single_height are
            // copied only by startSignature.
            signatureObjNew.writeBoardTitle = sealSignObj.writeBoardTitle;
            if (!"".equals(sealSignObj.title) && sealSignObj.title != null) {
                signatureObjNew.title = sealSignObj.title;
            }
            if (sealSignObj.titleSpanToOffset > 0) {
                signatureObjNew.titleSpanFromOffset = sealSignObj.titleSpanFromOffset;
                signatureObjNew.titleSpanToOffset = sealSignObj.titleSpanToOffset;
            }
            signInputApi = new BJCAAnySignBjcaSingleInputApiNew(context, signatureObjNew);
        }
        final BJCAAnySignISingleInputApi api = signInputApi;
        try{
            api.showSignatureDialog();
            singleView = api.getMySingleView();
        }catch (Throwable t){
            String errMsg = t.getMessage();
            if (errMsg != null) {
                AnySignLogger.w_full(errMsg);
            }
            // A new SealSignResult is created for each report, and memory failures use result code
            // 31010404.
            if (t instanceof OutOfMemoryError && sealSignListener != null) {
                sealSignResult = new SealSignResult();
                sealSignResult.signIndex = signIndex;
                sealSignResult.signType = SignatureType.SIGN_TYPE_SIGN;
                sealSignResult.resultCode = 31010404;
                sealSignListener.onSignResult(sealSignResult);
            }
        }
        api.setOnConfirmListener(new BJCAAnySignOnConfirmListener() {
            @Override
            public void onDismiss() {
                if (null != sealSignListener) {
                    sealSignListener.onDismiss(signIndex, SignatureType.SIGN_TYPE_SIGN);
                }
            }

            @Override
            public void onConfirm() {
                //获取印章对象
                SealSignObj ref = sealSignObj;
                if (null == signInputApi || null == ref) {
                    return;
                }
                BJCAAnySignConfigManager bjcaConfigManager = BJCAAnySignConfigManager.getInstance(context);
                float ratio = configManager.getDpToPixalRatio();
                try{
                    Bitmap sigBmp = null;
                    if (ratio < 2.9f) {
                        ref.signature = signInputApi.scaleSignature(AnySignBuild.SIG_SCALE_RATIO);
                        sigBmp = signInputApi.scaleSignature(1);
                    } else {
                        ref.signature = signInputApi.scaleSignature(1);
                        sigBmp = ref.signature.copy(Bitmap.Config.ARGB_8888,true);
                    }
                    // The SHA-1 input is the content bytes, read after encodeSignature has run on
                    // the seal object.
                    ref.encodeSignature();
                    byte[] content = ref.getContentBytes();
                    String script = CryptoHelper.sha1Hex(content);
                    // Evidence is filed under signIndex + 200, e.g. 1 becomes 201, with the
                    // content bytes hashed by CryptoHelper.sha1Hex.
                    ref.addCertEvidence(ref, signIndex + 200, script, DataType.IMAGE_PNG,"hash/script");

                    // Each confirm builds a fresh SealSignResult that carries only the index,
                    // type, code and bitmap. It has no stroke data or camera picture.
                    if (sealSignListener != null) {
                        sealSignResult = new SealSignResult();
                        sealSignResult.signIndex = signIndex;
                        sealSignResult.signType = SignatureType.SIGN_TYPE_SIGN;
                        sealSignResult.resultCode = 0;
                        sealSignResult.signature = sigBmp;
                        sealSignListener.onSignResult(sealSignResult);
                    }
                    ref.signature = null;
                    sigBmp = null;
                    signInputApi = null;
                }catch (Throwable t){
                    String message = t.getMessage();
                    if (null != message) {
                        AnySignLogger.w_full(message);
                    }
                    if (t instanceof OutOfMemoryError && sealSignListener != null) {
                        sealSignResult = new SealSignResult();
                        sealSignResult.signIndex = signIndex;
                        sealSignResult.signType = SignatureType.SIGN_TYPE_SIGN;
                        sealSignResult.resultCode = 31010404;
                        sealSignListener.onSignResult(sealSignResult);
                    }
                }
            }

            @Override
            public void onCancel() {
                signInputApi = null;
                if (sealSignListener != null) {
                    sealSignListener.onCancel(signIndex, SignatureType.SIGN_TYPE_SIGN);
                }
            }

            @Override
            public void onCameraConfirm(int signresult, byte[] evipic) {

            }
        });
        return 0;
    }

    /**
     * When a view exists, context must be an Activity, or the cast throws a ClassCastException.
     * This means the context set through the factory or setContext decides whether the call works.
     */
    public View getSingleView() {
        if (singleView != null) {
            BJCAAnySignBjcaSingleInputApiNew.setMyActivity((Activity) context);
        }
        return singleView;
    }

    /**
     * This clears the static state and the fields listed here, so the next factory call builds a
     * new manager that rereads listeners and clears the config buffer. The listeners, signInputApi
     * and signatureObjNew stay on this object, which the factories no longer return.
     */
    public void reset(){
        instance = null;
        singleView = null;
        memcache = null;
        sealMemcache = null;
        signatureObj = null;
        sealSignObj = null;
        signIndex = -1;
        configManager = null;
    }
}

/*
 * Runs a signing session over the shared AnySignSealMemcache. Callers set a seal id and the
 * original bytes, register signature and comment objects by index, open capture for one object at
 * a time, then validate and build the upload datagram. Each captured image is encoded and SHA-1
 * hashed, and the hash is recorded as evidence on its owning signature object; results go to the
 * listener held in the memcache. The initialized, sealLoaded, sealIdSet and signing flags gate the
 * calls. Signed objects can also be serialized with Gson, encrypted with the user's password,
 * stored per user name through AnySignStore and loaded back.
 */
package cn.org.bjca.anysign.android.api.core;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.SparseArray;

import cn.org.bjca.anysign.android.api.Interface.OnConfirmListener;
import cn.org.bjca.anysign.android.api.Interface.OnSealSignResultListener;
import cn.org.bjca.anysign.android.api.store.AnySignStore;
import cn.org.bjca.anysign.android.api.config.ConfigManager;
import cn.org.bjca.anysign.android.api.config.PermissionList;
import cn.org.bjca.anysign.android.api.core.UI.DialogPage;
import cn.org.bjca.anysign.android.R3.api.http.wsecx.CryptoHelper;
import cn.org.bjca.anysign.android.R3.api.database.DBAdapter;
import cn.org.bjca.anysign.android.api.core.core.bean.DataObjDescripter;
import cn.org.bjca.anysign.android.api.core.core.bean.seal.SealOriginal;
import cn.org.bjca.anysign.android.api.core.domain.DataType;
import cn.org.bjca.anysign.android.api.core.domain.SealSignResult;
import cn.org.bjca.anysign.android.api.core.domain.SignatureType;
import cn.org.bjca.anysign.android.api.exceptions.AnySignLogger;
import cn.org.bjca.anysign.core.BJCAAnySignOCRCapture;
import cn.org.bjca.anysign.core.BJCAAnySignOCRObj;

import com.fenvavia.xinshoushu.utils.EncryptEngine;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MsdsSignController {

    private final String VERSION = "AnySign_V1.3.1_MSDS_3.1.1.28399";// 版本号

    /**
     * Set true only after a comment dialog has been shown and its listener attached, and cleared
     * by that dialog's confirm or cancel; while true, startSign and startComment return 31010403.
     * The SIGN_TYPE_SIGN path never sets it.
     */
    private boolean signing = false;// 当前是否正在签批

    /**
     * Set by the constructor and by loadSavedData, cleared by release; almost every protected
     * method returns an error code while it is false.
     */
    private boolean initialized = false;// 是否初始化过
    private boolean sealLoaded = false;// 是否已经`载入了原文
    private boolean sealIdSet = false;// 印章ID是否设置
    /**
     * Recomputed by startSign for the object it finds, so it only describes the most recent
     * startSign call.
     */
    private boolean titleRangeValid = true;// 标题高亮范围是否合法(默认合法)

    private Context context;

    private AnySignSealMemcache memcache;

    private ConfigManager config;// 配置类

    /**
     * Checked before the letter test in setSealId: a 21-character id returns 31010201 whatever its
     * characters.
     */
    private final int MAX_SEAL_ID_LENGTH = 20;// 印章ID允许的最大长度

    private OnSealSignResultListener resultListener;// 签批结果监听器

    /**
     * Dialog of the open session; the confirm callbacks return early when it has been cleared, so
     * a late confirm writes nothing.
     */
    private CommentInputDialog signDialog;

    protected MsdsSignController(Context context) {
        super();
        this.context = context;
        memcache = AnySignSealMemcache.getInstance();
        config = ConfigManager.getInstance(context);
        // Buffers are cleared before the pixel sizes are read. The 164x41 dp dialog size is
        // converted through config; the instance fields receiving it are declared further down.
        config.clearBuffer();
        SIGN_WIDTH = config.getFlexablePxSize(SIGN_WIDTH_DP);
        SIGN_HEIGHT = config.getFlexablePxSize(SIGN_HEIGHT_DP);

        // 检查权限配置并给出提示
        // 记录不支持的权限项
        ArrayList<String> unsupportedList = config.getUnsupportedPermissions();
        // The boxed warning is logged only when at least one permission is unsupported; each entry
        // is left-padded to 55 columns and closed with "|".
        if (null != unsupportedList && unsupportedList.size() != 0) {
            AnySignLogger.w("--------------------------------------------------------");
            String Permission_Hint = "";
            AnySignLogger.w(String.format("%-55s|\n", "| AnySign requires permissions:"));
            AnySignLogger.w(String.format("%-55s|\n", "| (lack of any one of those may cause function loss)"));
            AnySignLogger.w("--------------------------------------------------------");
            for (String p : unsupportedList) {
                Permission_Hint += String.format("%-55s|\n", "| " + p);
            }
            AnySignLogger.w(Permission_Hint);
            AnySignLogger.w("--------------------------------------------------------");
            // The joined permission lines are passed once more to saveLogIfDebug in addition to
            // the warning log.
            AnySignLogger.saveLogIfDebug(Permission_Hint, true);
        }

        // Called even for a null or empty list, so PermissionList always reflects this
        // controller's check.
        PermissionList.setUnsupportedList(unsupportedList);

        initialized = true;
    }

    /*
     * 设置印章编号
     * 
     * @input sealId
     * @ret error code
     */
    protected int setSealId(String sealId) {
        if (!initialized)
            return 31010101;

        // Checks run in this order: not initialized, null or empty id, then length, then letters;
        // the first failure decides the code.
        if (sealId == null || sealId.equals(""))
            return 31010202;

        if (sealId.length() > MAX_SEAL_ID_LENGTH) {
            return 31010201;
        }

        // Rejects an id containing any Latin letter in either case, so "12345" is stored while
        // "12a45" returns 31010201.
        Pattern p = Pattern.compile("(?i)[a-z]");
        Matcher m = p.matcher(sealId);
        if (m.find()) {
            return 31010201;
        }

        // The id goes to the shared memcache; sealIdSet is what checkReadyForUpload and
        // checkReadyForSign test for it.
        memcache.setSealDocId(sealId);
        sealIdSet = true;
        return 0;
    }

    /*
     * 设置原始文件数据
     * 
     * @input 原始文件字节数据
     */
    protected int setSealOriginal(byte[] bytes) {
        if (!initialized)
            return 31010101;

        // The original can be set once; a second call returns 31010302 and keeps the first data
        // until reset or release clears sealLoaded.
        if (sealLoaded)
            return 31010302;

        if (bytes == null || bytes.length == 0) {
            return 31010301;
        }

        // Only the bytes are stored; the second constructor argument is passed as null.
        SealOriginal original = new SealOriginal(bytes, null);
        memcache.setOriginal(original);
        sealLoaded = true;
        return 0;
    }

    /*
     * 为签批手写签名图元对象添加签批数据
     * 
     * @input SealSignObj 签批手写签名图元对象
     * @ret int 错误码
     */
    protected int setSignObj(SealSignObj obj, SignatureType signType) {
        if (!initialized)
            return 31010101;

        if (obj == null) {
            return 31010405;
        }

        if (obj.Signer == null) {
            return 31010401;
        }

        // The sign type is written before the index check, so an object rejected for a negative
        // index still carries the new type.
        obj.setSignType(signType);

        // 根据Index判断是定位还是添加
        if (obj.signIndex >= 0) {
            // 定位
            ArrayList<SealSignObj> list = memcache.getSealObjList();
            // Replace-or-append: the first stored object with the same signIndex is replaced at
            // its list position, otherwise the object is appended; a negative signIndex returns
            // 31010405.
            for (int i = 0, len = list.size(); i < len; i++) {
                SealSignObj oldObj = list.get(i);
                if (oldObj.signIndex == obj.signIndex) {
                    // set
                    list.set(i, obj);
                    return 0;
                }
            }
            // add
            list.add(obj);
            return 0;
        } else {
            return 31010405;
        }
    }

    /*
     * 为签批手写签名图元对象附加备注图元对象
     * 
     * @input SealCommentObj 备注图元对象
     * @ret int 错误码
     */
    protected int setCommentObj(SealCommentObj obj) {
        if (!initialized)
            return 31010101;

        if (obj == null) {
            return 31010405;
        }

        // 根据Index判断是定位还是添加
        if (obj.signIndex >= 0 && obj.commentIndex >= 0) {
            // 根据signIndex定位签批图元
            ArrayList<SealSignObj> list = memcache.getSealObjList();
            // A comment can only attach to a signature object already registered under its
            // signIndex; without one the call returns 31010405.
            for (int i = 0, len = list.size(); i < len; i++) {
                SealSignObj oldObj = list.get(i);
                if (oldObj.signIndex == obj.signIndex) {
                    // RemarkArray is created on first use, so a signature object may hold null
                    // until a comment is attached or a check runs.
                    if (null == oldObj.RemarkArray) {
                        oldObj.RemarkArray = new ArrayList<SealCommentObj>();
                    }
                    ArrayList<SealCommentObj> commentList = oldObj.RemarkArray;
                    // 根据commentIndex定位
                    for (int ii = 0, llen = commentList.size(); ii < llen; ii++) {
                        SealCommentObj oldCommentObj = commentList.get(ii);
                        // Same replace-or-append rule as setSignObj, applied within the owning
                        // signature's comment list by commentIndex.
                        if (oldCommentObj.commentIndex == obj.commentIndex) {
                            commentList.set(ii, obj);
                            return 0;
                        }
                    }
                    // add
                    commentList.add(obj);
                    return 0;
                }
            }
            return 31010405;
        } else {
            return 31010405;
        }
    }

    /**
     * The confirm callbacks read these fields when they run, not when the dialog opened, so later
     * startSign, startComment, reset or release calls change what a pending confirm writes to.
     */
    private SealSignObj currentSignObj = null;
    private SealCommentObj currentCommentObj = null;

    private SealSignResult signResult;
    // 以图元Index为键的对话框页面
    private SparseArray<DialogPage[]> uiArrays = new SparseArray<DialogPage[]>();
    private static final int SIGN_WIDTH_DP = 164;
    private static final int SIGN_HEIGHT_DP = 41;
    private int SIGN_WIDTH;
    private int SIGN_HEIGHT;
    private String userName;
    private String password;

    /*
     * 启动签批
     * 
     * @input 签批手写签名图元Index
     */
    protected int startSign(final int signIndex) {
        if (!initialized)
            return 31010101;

        if (signing)
            return 31010403;

        // Current object and title flag are reset before the search, so a missing index cannot
        // reuse the previous session's object.
        currentSignObj = null;
        titleRangeValid = true;
        ArrayList<SealSignObj> list = memcache.getSealObjList();
        for (SealSignObj obj : list) {
            if (obj.signIndex == signIndex) {
                currentSignObj = obj;
                // With a null title the flag keeps the true value set before the loop.
                if (null != currentSignObj.title) {
                    // A title span is valid when 0 <= from <= to < title length: for a
                    // six-character title, from 0 to 5 passes while to 6 returns 31010405.
                    if (0 <= currentSignObj.titleSpanFromOffset
                            && currentSignObj.titleSpanFromOffset <= currentSignObj.titleSpanToOffset
                            && currentSignObj.titleSpanToOffset < currentSignObj.title.length()) {
                        titleRangeValid = true;
                    } else {
                        titleRangeValid = false;
                    }
                }
                break;
            }
        }

        // A missing object is reported before an invalid title range.
        if (currentSignObj == null) {
            return 31010406;
        }

        if (!titleRangeValid)
            return 31010405;

        // SIGN_TYPE_SIGN hands the memcache to SignatureActivity and returns 0 without setting
        // signing; SIGN_TYPE_SIGN_COMMENT opens the dialog here; any other type returns 0 without
        // doing anything.
        switch (currentSignObj.getSignType()) {
            case SIGN_TYPE_SIGN // 签名
                    :

                if (memcache == null)
                    return 31010412;
                SignatureActivity.JumpActivity(context, signIndex, memcache);
                break;
            case SIGN_TYPE_SIGN_COMMENT:
                // setResultListener stores the listener only in the memcache, so it is copied into
                // the field here for the callbacks to use.
                resultListener = memcache.getResultListener();
                signDialog = new CommentInputDialog(currentSignObj.mass_dlg_type, context, currentSignObj, config,
                        uiArrays.get(signIndex), SIGN_WIDTH, SIGN_HEIGHT);
                // Only an OutOfMemoryError is reported through the listener; after any failure the
                // session is abandoned and signing stays false.
                try {
                    // The dialog is shown before its listener is attached; if show throws, no
                    // listener is set and signing stays false.
                    signDialog.show();
                } catch (Throwable t) {
                    String str = t.getMessage();
                    if (null != str) {
                        AnySignLogger.w_full(str);
                    }
                    // Only an OutOfMemoryError reaches the listener; every failure returns
                    // 31010404.
                    if (t instanceof OutOfMemoryError && null != resultListener) {

                        signResult = new SealSignResult();
                        //封装返回参数
                        signResult.signIndex = signIndex;
                        signResult.signType = SignatureType.SIGN_TYPE_SIGN_COMMENT;
                        signResult.resultCode = 31010404;
                        resultListener.onSignResult(signResult);

                    }
                    signDialog = null;
                    return 31010404;
                }

                signDialog.setOnConfirmListener(new OnConfirmListener() {
                    @Override
                    public void onConfirm() {
                        SealSignObj obj = currentSignObj;
                        if(null == signDialog || null == obj){
                            return;
                        }
                        // A failure here is only printed, and obj.signature keeps whatever bitmap
                        // it held before.
                        try {
                            obj.signature = signDialog.getResultBitmap();
                        } catch (Throwable t) {
                            t.printStackTrace();
                        }
                        Bitmap result = obj.signature;

                        // The caller gets an immutable ARGB_8888 copy, because obj.signature is
                        // cleared at the end of this callback.
                        Bitmap resultImg = result.copy(Bitmap.Config.ARGB_8888, false);// 图片作为参数返回出去

                        obj.encodeSignature();

                        // The hash covers the encoded content bytes produced by encodeSignature on
                        // the line above, so the order of these two calls matters.
                        String signB64 = CryptoHelper.sha1Hex(obj.getContentBytes());
                        // Evidence index is offset by 200 for signatures, 300 for comments and 600
                        // for addEvidence: signIndex 3 gives 203, commentIndex 3 gives 303,
                        // evidence 3 gives 603.
                        obj.addCertEvidence(obj, signIndex + 200, signB64, DataType.IMAGE_PNG, "hash/script");
                        // 回调签批结果
                        if (resultListener != null) {
                            signResult = new SealSignResult();
                            //封装返回参数
                            signResult.signIndex = signIndex;
                            signResult.signType = SignatureType.SIGN_TYPE_SIGN_COMMENT;
                            signResult.resultCode = 0;
                            signResult.signature = resultImg;

                            resultListener.onSignResult(signResult);
                        }

                        // Only the object's bitmap reference is dropped; the copy already handed
                        // to the listener is unaffected.
                        obj.signature = null;
                        signDialog = null;
                        signing = false;
                    }

                    @Override
                    public void onCancel() {
                        signDialog = null;
                        signing = false;
                        if (null != resultListener) {
                            resultListener.onCancel(signIndex, SignatureType.SIGN_TYPE_SIGN_COMMENT);
                        }
                    }

                    @Override
                    public void onCameraConfirm(int mass_index, byte[] mass_image) {

                    }

                    @Override
                    public void onDismiss() {
                        if (null != resultListener) {
                            resultListener.onDismiss(signIndex, SignatureType.SIGN_TYPE_SIGN_COMMENT);
                        }
                    }
                });

                // Set only after the listener is attached, so a failed show never leaves the
                // session locked.
                signing = true;

                break;
        }

        return 0;
    }

    /*
     * 启动备注输入
     * 
     * @input 签批手写签名图元Index 备注输入图元Index
     */
    protected int startComment(final int signIndex, final int commentIndex) {
        if (!initialized)
            return 31010101;

        if (signing)
            return 31010403;

        // The listener is fetched before the lookup, unlike startSign, so it is refreshed even
        // when no comment is found.
        resultListener = memcache.getResultListener();
        currentCommentObj = null;
        currentSignObj = null;
        ArrayList<SealSignObj> list = memcache.getSealObjList();
        // The outer loop never breaks: every signature object with this signIndex gets a
        // RemarkArray, and if several match, the last match wins.
        for (SealSignObj obj : list) {
            if (obj.signIndex == signIndex) {
                if (null == obj.RemarkArray) {
                    obj.RemarkArray = new ArrayList<SealCommentObj>();
                }
                ArrayList<SealCommentObj> commentList = obj.RemarkArray;
                // 根据commentIndex定位
                for (SealCommentObj commentObj : commentList) {
                    if (commentObj.commentIndex == commentIndex) {
                        currentSignObj = obj;
                        currentCommentObj = commentObj;
                        break;
                    }
                }
            }
        }

        // A missing signIndex and a missing commentIndex both end here with 31010406.
        if (currentCommentObj == null) {
            return 31010406;
        }
        // The dialog takes its type from the comment object and its page array from uiArrays under
        // commentIndex.
        signDialog = new CommentInputDialog(currentCommentObj.mass_dlg_type, context, currentCommentObj, config,
                uiArrays.get(commentIndex), SIGN_WIDTH, SIGN_HEIGHT);

        try {
            signDialog.show();
        } catch (Throwable t) {
            String str = t.getMessage();
            if (null != str) {
                AnySignLogger.w_full(str);
            }
            if (t instanceof OutOfMemoryError && null != resultListener) {// OOM时提前抛
                signResult = new SealSignResult();
                signResult.signIndex = signIndex;
                signResult.commentIndex = commentIndex;
                signResult.signType = SignatureType.SIGN_TYPE_COMMENT;
                signResult.resultCode = 31010404;
                resultListener.onSignResult(signResult);
            }
            signDialog = null;
            return 31010404;
        }

        signDialog.setOnConfirmListener(new OnConfirmListener() {
            @Override
            public void onConfirm() {
                SealCommentObj obj = currentCommentObj;
                if(null == signDialog || null == obj){
                    return;
                }
                try {
                    obj.signature = signDialog.getResultBitmap();
                } catch (Throwable t) {
                    t.printStackTrace();
                }

                Bitmap result = obj.signature;

                Bitmap resultImg = result.copy(Bitmap.Config.ARGB_8888, false);// 图片作为参数返回出去

                obj.encodeImage();
                // The hash covers the decoded content produced by encodeImage on the line above.
                String signB64 = CryptoHelper.sha1Hex(obj.decodeContent());
                SealSignObj obj_c = currentSignObj;
                // Comment evidence is stored on the owning signature object with an index offset
                // of 300.
                obj_c.addCertEvidence(obj_c, commentIndex + 300, signB64, DataType.IMAGE_PNG, "hash/remark");

                // 回调签批结果
                if (null != resultListener) {
                    signResult = new SealSignResult();
                    signResult.signIndex = signIndex;
                    signResult.commentIndex = commentIndex;
                    signResult.signType = SignatureType.SIGN_TYPE_COMMENT;
                    signResult.signature = resultImg;
                    signResult.resultCode = 0;
                    resultListener.onSignResult(signResult);
                }
                signDialog = null;
                signing = false;
            }

            @Override
            public void onCancel() {
                signDialog = null;
                signing = false;
                if (null != resultListener) {
                    // Cancel and dismiss report commentIndex, while results carry both indices.
                    resultListener.onCancel(commentIndex, SignatureType.SIGN_TYPE_COMMENT);
                }
            }

            @Override
            public void onCameraConfirm(int mass_index, byte[] mass_image) {

            }

            @Override
            public void onDismiss() {
                if (null != resultListener) {
                    resultListener.onDismiss(commentIndex, SignatureType.SIGN_TYPE_COMMENT);
                }
            }
        });

        signing = true;
        return 0;
    }

    /*
     * 添加证据数据
     *
     * @input 签批手写签名图元Index 证据数据bytes，数据格式
     */
    protected int addEvidence(int signIndex, int evidenceIndex, byte[] data,
                              DataType type) {
        if (!initialized)
            return 31010101;

        SealSignObj curObj = null;
        ArrayList<SealSignObj> list = memcache.getSealObjList();

        // The first signature object with a matching index receives the evidence.
        for (int i = 0; i < list.size(); i++) {
            SealSignObj obj = list.get(i);
            if (obj.signIndex == signIndex) {
                curObj = obj;
                break;
            }
        }

        if (curObj == null) {
            return 31010406;// 无法对该证据进行定位
        } else {
            // Evidence is accepted only before the signature has content; afterwards 31010501 is
            // returned.
            if (curObj.Content != null)
                return 31010501;

            if (data == null || data.length <= 0)
                return 31010502;

            // Only the SHA-1 hex of the data is recorded, under evidenceIndex + 600, and
            // addCertEvidence's result code is returned unchanged.
            return curObj.addCertEvidence(curObj, evidenceIndex + 600, CryptoHelper.sha1Hex(data), type, "hash/evidence");
        }
    }

    /*
     * 检查提交数据
     *
     * @ret int 错误码
     */
    protected int checkReadyForUpload() {
        // Checks run in this order: initialized, original loaded, seal id set, then each object in
        // list order; the first failure returns.
        if (!initialized)
            return 31010101;

        if (!sealLoaded)
            return 31010301;

        if (!sealIdSet)
            return 31010202;

        boolean hasSign = false;// 是否存在有效内容

        ArrayList<SealSignObj> list = memcache.getSealObjList();

        for (int ix = 0; ix < list.size(); ix++) {
            SealSignObj obj = list.get(ix);

            // A required signature object without content fails at once, before its comments are
            // checked.
            if (obj.Content == null && obj.nessesary) {
                return 31010601;
            }

            if (obj.Content != null) {
                hasSign = true;
            }

            // Side effect: the check creates a missing RemarkArray.
            if (null == obj.RemarkArray) {
                obj.RemarkArray = new ArrayList<SealCommentObj>();
            }

            ArrayList<SealCommentObj> commentList = obj.RemarkArray;
            // 检查必填备注
            for (int jx = 0; jx < commentList.size(); jx++) {
                SealCommentObj commentObj = commentList.get(jx);
                if (commentObj.Content == null && commentObj.nessesary) {
                    return 31010601;
                }
            }
        }

        // At least one signature object must have content; filled comments alone or an empty list
        // give 31010602.
        if (hasSign) {
            return 0;
        } else {
            return 31010602;
        }
    }

    /*
     * 获取提交数据
     *
     * @ret GenUtil.upLoadData
     */
    protected Object getUploadDatagram() {
        // 调用checkReadyForUpload检查提交的数据合法性
        if (0 == checkReadyForUpload()) {
            // Returns null whenever any check code is non-zero, so callers cannot tell which check
            // failed.
            return GenUtil.getMSDSUploadDataGram(context, config, memcache);
        }

        return null;
    }

    /**
     * Same checks as checkReadyForUpload except that no original document is required.
     */
    protected int checkReadyForSign() {
        if (!initialized)
            return 31010101;

        if (!sealIdSet)
            return 31010202;

        boolean hasSign = false;// 是否存在有效内容

        ArrayList<SealSignObj> list = memcache.getSealObjList();

        for (int ix = 0; ix < list.size(); ix++) {
            SealSignObj obj = list.get(ix);

            if (obj.Content == null && obj.nessesary) {
                return 31010601;
            }

            if (obj.Content != null) {
                hasSign = true;
            }

            if (null == obj.RemarkArray) {
                obj.RemarkArray = new ArrayList<SealCommentObj>();
            }

            ArrayList<SealCommentObj> commentList = obj.RemarkArray;
            // 检查必填备注
            for (int jx = 0; jx < commentList.size(); jx++) {
                SealCommentObj commentObj = commentList.get(jx);
                if (commentObj.Content == null && commentObj.nessesary) {
                    return 31010601;
                }
            }
        }

        if (hasSign) {
            return 0;
        } else {
            return 31010602;
        }
    }

    protected ArrayList<String> getUploadDatagrams(ArrayList<byte[]> certList) {
        // 调用checkReadyForSign检查数据合法性
        if (0 != checkReadyForSign())
            return null;

        // A null or empty certificate list also gives null, after the readiness check has passed.
        if (null == certList || certList.size() <= 0)
            return null;

        return GenUtil.getMSDSUploadDataGram(context, config, memcache, certList);
    }

    /**
     * 设置用户身份信息，并持久化当前已签数据
     *
     * @param userName 用户帐号
     * @param password 用户登录密码明文
     * @return 错误码
     */
    protected int setUserCredentials(String userName, String password) {

        // Uses the 31000101 family of codes like the other user-data methods.
        if (!initialized)
            return 31000101;

        if (null == userName || null == password || userName.equals("") || password.equals("")) {
            return 31000901;
        }

        // The credentials are kept even if persisting fails and 31000902 is returned.
        this.userName = userName;
        this.password = password;
        if (persistSignData()) {
            return 0;
        } else {
            return 31000902;
        }
    }

    /**
     * 检查当前用户的签名数据是否存在
     */
    protected boolean isSaved(String userName) {
        // Needs no initialization and queries the store directly by user name.
        AnySignStore store = AnySignStore.getInstance(context);
        return store.exists(userName);
    }

    /**
     * 通过给定的用户名和密码加载签名数据，如失败，则返回错误码
     */
    protected int loadSavedData(String userName, String password) {

        if (!initialized)
            return 31000101;

        // Only null is rejected here; an empty password passes on to decryption.
        if (userName == null || password == null) {
            return 31000903;
        }
        try {
            AnySignStore st = AnySignStore.getInstance(context);
            Gson gson = new Gson();
            byte[][] desBuffer = st.load(userName);
            if (null == desBuffer) {
                return 31000903;
            }
            // Converted with the platform default charset, as persistSignData does, so both must
            // run under the same charset.
            byte[] passwordBytes = password.getBytes();

            // clear buffer
            uiArrays.clear();
            config.setBitmapBuffer(null);
            config.setHintSerial(null);

            SealSignObjList signObj = new SealSignObjList();
            // The buffer holds pairs of descriptor and ciphertext at indices i and i+1; with
            // length 5 only pairs 0 and 2 are read, and each pair overwrites signObj, so only the
            // last one is used.
            for (int i = 0; i < desBuffer.length - 1; i = i + 2) {
                int descrip = DBAdapter.decodeInt(desBuffer[i]);
                byte[] data = desBuffer[i + 1];
                byte[] cipherBytesSign = EncryptEngine.bjcaDecrypt(data, passwordBytes);
                String signStr = new String(cipherBytesSign);
                // A descriptor mapping to a class other than SealSignObjList throws
                // ClassCastException, which the catch turns into 31000903.
                signObj = (SealSignObjList) gson.fromJson(signStr, DataObjDescripter.getClassFromDescription(descrip));
            }

            if (!signObj.getSealSignObjs().isEmpty()) {
                //读取签批图元列表中的未保存状态列表
                ArrayList<SealSignObj> sealSignObjList = signObj.getSealSignObjs();
                //按顺序遍历取出所有的签批图元,单个取出单个赋值到内存中
                for (int i = 0; i < sealSignObjList.size(); i++) {
                    // Appended in stored order.
                    memcache.getSealObjList().add(sealSignObjList.get(i));
                }
            }

            this.userName = userName;
            this.password = password;
            // Set here although the method starts by requiring it, so after release this call
            // cannot re-initialize the controller.
            initialized = true;
        } catch (Exception e) {
            e.printStackTrace();
            return 31000903;
        }
        return 0;
    }


    /**
     * 以某个key值来保存当前用户的签名
     */
    protected int saveUserData(String userName) {

        if (!initialized)
            return 31000101;

        AnySignStore as = AnySignStore.getInstance(context);
        // Returns the store's prepare result directly; nothing is serialized here.
        return as.prepare(userName, true, true);
    }


    /**
     * 删除指定用户名的签名数据
     */
    protected int removeUserData(String userName) {

        if (!initialized)
            return 31000101;

        AnySignStore anSt = AnySignStore.getInstance(context);
        return anSt.delete(userName);
    }

    /**
     * 回复所有控制项到初始状态，但是保留初始化时进入的配置参数
     */
    protected void reset() {
        // initialized, config, signing and signDialog are left as they are, so an open dialog
        // session still blocks new captures.
        sealLoaded = false;
        sealIdSet = false;
        memcache.clearAll();
        uiArrays.clear();
        config.setBitmapBuffer(null);
        config.setHintSerial(null);
        currentSignObj = null;
        currentCommentObj = null;
        resultListener = null;
    }

    /**
     * 回复所有业务项至初始状态
     */
    protected void release() {
        // After this, every gated method returns its not-initialized code, and loadSavedData
        // cannot reset the flag.
        initialized = false;
        sealLoaded = false;
        sealIdSet = false;
        titleRangeValid = true;
        memcache.clearAll();
        uiArrays.clear();
        config.setBitmapBuffer(null);
        config.setHintSerial(null);
        currentSignObj = null;
        currentCommentObj = null;
        resultListener = null;
        // The context is dropped before config.recycle, and this controller keeps no context
        // afterwards.
        context = null;
        if (null != config) {
            config.recycle();
        }
    }

    /**
     * 设置接口结果回调监听器
     *
     * @param listener
     */
    protected void setResultListener(OnSealSignResultListener listener) {
        // Only the memcache holds the listener; the start methods copy it when they run.
        memcache.setResultListener(listener);
    }

    /**
     * 更新上下文，为空时忽略
     */
    protected void setContext(Context context) {
        if (null != context) {
            this.context = context;
            config.setContext(context);
        }
    }

    protected String getVersion() {
        return VERSION;
    }

    /**
     * 持久化当前已签数据
     *
     * @return true--ok; false--fail
     */
    private boolean persistSignData() {
        // 查询内存中是否有签批
        boolean nullSign = true;
        // Nothing is written unless at least one signature object has content; otherwise false is
        // returned before the store is touched.
        AnySignStore st = AnySignStore.getInstance(context);
        ArrayList<SealSignObj> sealSignObjList = memcache.getSealObjList();

        if (!sealSignObjList.isEmpty()) {

            for (int i = 0; i < sealSignObjList.size(); i++) {
                SealSignObj obj = sealSignObjList.get(i);
                if (obj.Content != null) {
                    // has content
                    nullSign = false;
                    break;
                }
            }
        }

        if (nullSign) {
            return false;
        }

        try {

            Gson gson = new Gson();
            String USER_NAME = this.userName;

            String signStr = "";

            // All objects are copied, including ones without content, so a save restores the full
            // list.
            SealSignObjList serializeObj = new SealSignObjList();
            if (!sealSignObjList.isEmpty()) {

                for (int i = 0; i < sealSignObjList.size(); i++) {
                    serializeObj.addSealSignObj(sealSignObjList.get(i));
                }
            }

            // 存储签名数据的入口
            st.prepare(USER_NAME, true, false);
            // Serialized after the store entry is prepared and written as one descriptor and
            // ciphertext pair, the layout loadSavedData reads.
            signStr = gson.toJson(serializeObj);

            byte[] data = signStr.getBytes();
            String sessionKey = this.password;
            byte[] key = sessionKey.getBytes();
            byte[] cipherBytesSign = EncryptEngine.bjcaEncrypt(data, key);

            st.write(USER_NAME, DataObjDescripter.getDescriptionFromClass(serializeObj.getClass()), cipherBytesSign, false, false);

        } catch (Exception e) {
            e.printStackTrace();
            // Any failure rolls back the prepared entry and returns false.
            st.rollback(this.userName, false, true, true);
            return false;
        }

        return true;
    }

    //设置OCR识别的功能完成之后的回调接口
    public int setOCRCapture2(BJCAAnySignOCRCapture ocrCapture) {

        // The callback is set on a process-wide singleton, so the last controller to call this
        // wins; the result is always 0.
        BJCAAnySignOCRObj.getSingleton().setOCRCapture(ocrCapture);

        return 0;
    }

}

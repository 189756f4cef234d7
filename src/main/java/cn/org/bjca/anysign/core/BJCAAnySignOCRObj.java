/*
 * Sends handwriting stroke points to a recognition service and reports whether the recognised text
 * matches an expected string. One lazily created instance keeps a request root and info object.
 * setOCRCapture Base64-encodes the capture's text and copies the capture's settings into them
 * through applyCapture, so each recognition uses the capture set last. recognition splits the
 * comma-separated points into strokes and serialises the root with Gson. It then passes the JSON
 * to BJCAAnySignHttpUtil.post with the capture's IPAddress and maps the reply's error code to one
 * of the string codes below.
 */
package cn.org.bjca.anysign.core;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Base64;

import cn.org.bjca.anysign.core.ocr.BJCAAnySignHWRInfo;
import cn.org.bjca.anysign.core.ocr.BJCAAnySignHWRResult;
import cn.org.bjca.anysign.core.ocr.BJCAAnySignHWRRoot;
import cn.org.bjca.anysign.core.ocr.BJCAAnySignHttpUtil;
import cn.org.bjca.anysign.core.ocr.BJCAAnySignUUIDGenerator;

import com.google.gson.Gson;

import java.io.UnsupportedEncodingException;

/**
 * 手写识别OCRObj
 *
 */
public class BJCAAnySignOCRObj {

    /**
     * 表单格式错误
     */
    public String FORM_ERROR = "10001";
    /**
     * 数据项不齐全
     */
    public String INCOMPLETE_DATA_ITEM = "10002";
    /**
     * 数据无法解析
     */
    public String DATA_CANNOT_PARSED = "10003";
    /**
     * 服务器系统异常
     */
    public String SERVICE_SYSTEM_EXCEPTION = "10011";
    /**
     * 识别结果为空
     */
    public String RECOGNITION_RESULT_EMPTY = "10100";
    /**
     * 连接识别服务超时
     */
    public String CONNECTION_SERVICE_TIMEOUT = "10101";
    /**
     * 连接识别服务异常
     */
    public String CONNECTION_RECOGNITION_EXCEPTION = "10102";
    /**
     * 识别失败
     */
    public String RECOGNITION_FALSE = "-1";
    /**
     * 识别成功
     */
    public String SUCCESS = "0";

    /**
     * 终端为手机匹配标识
     */

    public boolean PHONE_DIS = true;
    /**
     * 终端为平板匹配标识
     */

    public boolean PAD_DIS = true;

    /**
     * The caller's capture object is kept by reference and its text field is overwritten with the
     * Base64 of its UTF-8 bytes, so passing the same object twice encodes the text twice; NO_WRAP
     * keeps the result on one line. A null text makes getBytes throw a NullPointerException, which
     * is not caught here.
     */
    public void setOCRCapture(BJCAAnySignOCRCapture ocrCapture) {
        this.ocrCapture = ocrCapture;
        try {
            this.ocrCapture.text = Base64.encodeToString(
                    this.ocrCapture.text.getBytes("UTF-8"), Base64.NO_WRAP);
        } catch (UnsupportedEncodingException e) {
            // UTF-8 is a charset every Java platform must support, so this branch is not expected;
            // if it ran, the text would stay unencoded and applyCapture would still run.
            e.printStackTrace();

        }
        // Runs after the encoding so hwrInfo.text receives the Base64 form.
        applyCapture();
    }

    /** 识别OCRCapture */
    private BJCAAnySignOCRCapture ocrCapture;

    /** 识别HWRRoot */
    private BJCAAnySignHWRRoot hwrRoot;

    /** 识别HWRInfo */
    private BJCAAnySignHWRInfo hwrInfo;

    /**
     * volatile makes the fully constructed instance visible to other threads in the double-checked
     * locking below.
     */
    private static volatile BJCAAnySignOCRObj instance;

    public static BJCAAnySignOCRObj getSingleton() {

        if (instance == null) {

            synchronized (BJCAAnySignOCRObj.class) {

                // Checked again under the lock so two threads that both saw null do not each
                // create an instance.
                if (instance == null) {

                    instance = new BJCAAnySignOCRObj();

                }

            }

        }

        return instance;

    }

    /**
     * The request header and info start from a fresh default capture. Each setOCRCapture copies
     * the new capture's settings in again; hwrNum is also re-read on each recognition.
     */
    private BJCAAnySignOCRObj() {

        // The field has no initializer, so this test is always true and a default capture is
        // always created.
        if (ocrCapture == null) {

            ocrCapture = new BJCAAnySignOCRCapture();

        }

        hwrRoot = new BJCAAnySignHWRRoot();

        hwrInfo = new BJCAAnySignHWRInfo();

        hwrRoot.version = "1.0";

        // transID is set only here and hwrRoot is private, so every request from this singleton
        // carries the same ID.
        hwrRoot.transID = BJCAAnySignUUIDGenerator.getUUID();

        hwrRoot.encKey = "enckey";

        hwrInfo.type = 1;

        applyCapture();

    }

    /** 将识别参数写入请求 */
    private void applyCapture() {

        hwrRoot.userID = ocrCapture.appID;

        hwrRoot.serviceID = ocrCapture.serviceID;

        // Any other language leaves lang at its previous value.
        if (ocrCapture.language == BJCAAnySignOCRCapture.Language.CHS) {

            hwrInfo.lang = "1";

        } else if (ocrCapture.language == BJCAAnySignOCRCapture.Language.CHT) {

            hwrInfo.lang = "2";

        }

        hwrInfo.similar = ocrCapture.resolution;

        hwrInfo.text = ocrCapture.text;

        hwrInfo.hwrNum = ocrCapture.count;

        hwrRoot.hwrInfo = hwrInfo;

    }

    /**
     * 识别
     *
     * @param points
     *            识别点
     * @param strSignCode
     *            签名字段
     * @return 识别结果
     */
    public String recognition(StringBuilder points, String strSignCode) {

        // Null or empty input returns this message instead of a code; callers that compare the
        // result with "0" treat it as a failure.
        if (points == null || points.toString().equals("")) {

            return "Identification parameter is empty";

        }

        // Each comma-separated value becomes one array entry, e.g. "10,20,-1" gives
        // ["10","20","-1"].
        String[] strPoints = points.toString().split(",");

        hwrInfo.strokes = strPoints;

        // ocrCapture is the caller's object, so a count changed after setOCRCapture is still
        // picked up here, while the other settings are not re-read.
        hwrInfo.hwrNum = ocrCapture.count;

        hwrRoot.hwrInfo = hwrInfo;

        Gson gson = new Gson();

        String strJson = gson.toJson(hwrRoot, BJCAAnySignHWRRoot.class);

        String strResult = (String) BJCAAnySignHttpUtil.post(ocrCapture.IPAddress, strJson);

        // Gson returns null for a null reply string, which, like any unlisted error code, ends in
        // RECOGNITION_FALSE.
        BJCAAnySignHWRResult hwrResult = gson.fromJson(strResult, BJCAAnySignHWRResult.class);

        if (hwrResult != null) {

            if (hwrResult.errCode.equals(SUCCESS)) {

                String strResultCN = "";

                boolean isSuccess = false;

                // "0" separates the recognised candidates; other entries are character codes
                for (int i = 0; i < hwrResult.result.length; i++) {

                    String strCode = hwrResult.result[i];

                    // At each separator the characters collected so far form one candidate, e.g.
                    // ["65","66","0"] builds "AB" and compares it with strSignCode; entries after
                    // the last "0" are never compared.
                    if (strCode.equals("0")) {

                        if (strSignCode.equals(strResultCN)) {

                            isSuccess = true;

                            break;

                        }

                        strResultCN = "";

                        continue;

                    }

                    // Integer.parseInt throws NumberFormatException on a non-numeric entry, and
                    // the char cast keeps only the low 16 bits of the code.
                    int iCode = Integer.parseInt(strCode);

                    char ch = (char) iCode;

                    strResultCN += String.valueOf(ch);

                }

                // A successful reply with no matching candidate falls through to
                // RECOGNITION_FALSE.
                if (isSuccess) {

                    return SUCCESS;

                }

            } else if (hwrResult.errCode.equals(FORM_ERROR)) {

                // Known server error codes are returned unchanged so the caller can tell them
                // apart.
                return FORM_ERROR;

            } else if (hwrResult.errCode.equals(INCOMPLETE_DATA_ITEM)) {

                return INCOMPLETE_DATA_ITEM;

            } else if (hwrResult.errCode.equals(DATA_CANNOT_PARSED)) {

                return DATA_CANNOT_PARSED;

            } else if (hwrResult.errCode.equals(SERVICE_SYSTEM_EXCEPTION)) {

                return SERVICE_SYSTEM_EXCEPTION;

            } else if (hwrResult.errCode.equals(RECOGNITION_RESULT_EMPTY)) {

                return RECOGNITION_RESULT_EMPTY;

            } else if (hwrResult.errCode.equals(CONNECTION_SERVICE_TIMEOUT)) {

                return CONNECTION_SERVICE_TIMEOUT;

            } else if (hwrResult.errCode.equals(CONNECTION_RECOGNITION_EXCEPTION)) {
                /**
                 * 识别异常，服务端抛出异常的兼容情况,一律给出识别失败的结果
                 */

                return RECOGNITION_FALSE;

            }

        }

        return RECOGNITION_FALSE;

    }

    /**
     * 网络状态判断
     *
     * @param context
     *            调用的上下文
     * @return true 网络正常 false 网络异常
     */
    public boolean isNetworkAvailable(Context context) {

        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

        if (cm == null) {

            return false;

        } else {

            // Returns true at the first entry of any type whose state is CONNECTED; entries after
            // it are neither printed nor checked.
            NetworkInfo[] info = cm.getAllNetworkInfo();

            if (info != null && info.length > 0) {

                for (int i = 0; i < info.length; i++) {

                    System.out.println(i + "===状态===" + info[i].getState());

                    System.out.println(i + "===类型===" + info[i].getTypeName());

                    if (info[i].getState() == NetworkInfo.State.CONNECTED) {

                        return true;

                    }

                }

            }

        }

        return false;

    }

}

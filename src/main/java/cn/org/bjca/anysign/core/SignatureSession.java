/*
 * Prepares a handwriting signature session: the Context constructor clears the shared config
 * buffer and marks the session ready, addSignatureObj checks each object's title span and stores
 * it in the shared memcache by context id, and startSignatureActivity then opens the signing
 * screen. The memcache and config manager are shared singletons, so clearSession and
 * releaseSession wipe state that other users of them also see. Two static helpers read system
 * settings for gesture navigation and the navigation bar.
 */
package cn.org.bjca.anysign.core;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.provider.Settings;
import android.util.SparseArray;

import cn.org.bjca.anysign.Interface.BJCAAnySignOnSignatureResultListener;
import cn.org.bjca.anysign.config.BJCAAnySignConfigManager;
import cn.org.bjca.anysign.core.UI.IndexedImageSpan;
import cn.org.bjca.anysign.core.domain.BJCAAnySignContextID;

import java.lang.reflect.Method;
import java.util.ArrayList;

public class SignatureSession {

    private Context context;

    private BJCAAnySignAnySignMemcache memcache;

    private BJCAAnySignConfigManager configManager;

    private int pendingCount;

    private boolean ready;

    private boolean signingEnabled;

    private boolean titleValid;

    private SparseArray<IndexedImageSpan[]> signatureSlots;

    private String unusedTextA;
    private String unusedTextB;

    private String lastTitle;

    private static final String NAVIGATION_GESTURE_SETTING = "navigation_gesture_on";
    private static final int DEFAULT_FLAG = 0;

    /**
     * 判断是否开启了全面屏手势导航
     * @param context
     */
	public static boolean isGestureNavigationOn(Context context) {
        // Reads a secure setting with a default of 0, so devices without the key report false.
        if (Settings.Secure.getInt(context.getContentResolver() , NAVIGATION_GESTURE_SETTING , DEFAULT_FLAG) != 0)
        {
            return true;
        }
        return false;
    }

    /**
     * 判断设备是否显示导航栏
     */
    public static boolean hasNavigationBar(Context context) {
        boolean hasNavigationBar = false;

        Resources rs = context.getResources();
        int id = rs.getIdentifier("config_showNavigationBar", "bool", "android");
        if (id > 0) {
            hasNavigationBar = rs.getBoolean(id);
        }
        // The qemu.hw.mainkeys system property, read through reflection, overrides the resource
        // value: "1" means no bar and "0" means a bar; any other value or a reflection failure
        // keeps the resource result.
        try {
            Class systemPropertiesClass = Class.forName("android.os.SystemProperties");
            Method m = systemPropertiesClass.getMethod("get", String.class);
            String navBarOverride = (String) m.invoke(systemPropertiesClass, "qemu.hw.mainkeys");

            if ("1".equals(navBarOverride)) {
                hasNavigationBar = false;
            } else if ("0".equals(navBarOverride)) {
                hasNavigationBar = true;
            }
        }catch (Exception e) {
            e.printStackTrace();
        }
        return hasNavigationBar;
    }


    /**
     * ready becomes true only after the config buffer is cleared. The no-argument constructor
     * leaves it false, so addSignatureObj returns ERROR_API_NOT_INITED.
     */
    protected SignatureSession(Context context) {
        ready = false;
        signingEnabled = true;
        signatureSlots = new SparseArray<IndexedImageSpan[]>();
    	this.context = context;
    	memcache = BJCAAnySignAnySignMemcache.getInstance();
    	configManager = BJCAAnySignConfigManager.getInstance(context);
		configManager.clearBuffer();
		ready = true;
    }

    public SignatureSession() {
    }

    protected final int addSignatureObj(BJCAAnySignSignatureObj signatureObj) {

        if (!ready)
            return BJCAAnySignSignatureAPI.ERROR_API_NOT_INITED;

        // A span is invalid when the from offset is negative, exceeds the to offset, or the to
        // offset reaches the title length, e.g. title "abc" with span 0..3; this only blocks
        // startSignatureActivity, and the object is still stored.
        if (signatureObj.title != null
                && (signatureObj.titleSpanFromOffset < 0
                || signatureObj.titleSpanFromOffset > signatureObj.titleSpanToOffset
                || signatureObj.titleSpanToOffset >= signatureObj.title.length())) {
            signingEnabled = false;
        }

        // The Cid is checked and stored with 200 added, e.g. 0 becomes 200; an object whose stored
        // Cid matches an earlier one replaces it in place, otherwise it is appended.
        if (BJCAAnySignContextID.isSingleInput(signatureObj.Cid + 200)) {

            ArrayList<BJCAAnySignSignatureObj> signatureObjs = memcache.getSignatureObjs();

            signatureObj.Cid += 200; // 这里相当于给手写签名设置cid

            int listSize = signatureObjs.size();
            for (int i = 0; i < listSize; i++) {
                if (signatureObjs.get(i).Cid == signatureObj.Cid) {

                    signatureObjs.set(i, signatureObj); // 已有相同cid的对象，则覆盖原有的缓存对象

                    return BJCAAnySignSignatureAPI.SUCCESS;
                }
            }

            signatureObjs.add(signatureObj);
            return BJCAAnySignSignatureAPI.SUCCESS;

        }
        return BJCAAnySignSignatureAPI.ERROR_SIGNATURE_CONFIG_WRONG_INDEX;

    }


    protected final int startSignatureActivity() {
        // Nothing here sets signingEnabled back to true, so one bad title span keeps this refusing
        // for the rest of the session.
        if (!signingEnabled) {
            return BJCAAnySignSignatureAPI.ERROR_SIGNATURE_CONFIG_WRONG_INDEX;
        }
        Intent intent = new Intent(context, BJCAAnySignSignatureActivity.class);
        context.startActivity(intent);
        return BJCAAnySignSignatureAPI.SUCCESS;
    }


    /**
     * Unlike releaseSession, this keeps ready, context and the config manager, so the session can
     * be filled again.
     */
    private void clearSession() {
        memcache.clearAll();
        signatureSlots.clear();
        configManager.setBitmapBuffer(null);
        configManager.setHintSerial(null);
    }

    /**
     *  将内存中的参数清空, 将内存Cache清空, 将Image内存资源释放
     */
    private void releaseSession() {
        // With ready false, addSignatureObj returns the not-initialized code until a new session
        // is constructed.
        ready = false;
        memcache.clearAll();
        signatureSlots.clear();
        configManager.setBitmapBuffer(null);
        configManager.setHintSerial(null);
        context = null;
        if(configManager != null) {
        	configManager.recycle();
        }
    }

    /**
     * 设置SDK内部签名处理完成后, 回调使用的Listener
     * @param listener
     */
    protected final void setResultListener(BJCAAnySignOnSignatureResultListener listener) {
        memcache.setResultListener(listener);
    }

    /**
     * 设置OCR采集对象
     * @return bjca 返回码
     */
    public static int setOCRCapture2(BJCAAnySignOCRCapture capture) {
        // Stores the capture on a process-wide singleton, independent of any session instance.
        BJCAAnySignOCRObj singleton = BJCAAnySignOCRObj.getSingleton();
        singleton.setOCRCapture(capture);
        return BJCAAnySignSignatureAPI.SUCCESS;
    }

}

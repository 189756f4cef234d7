/*
 * Loads UI images and configuration values stored as entries of zip archives in the app assets,
 * and tracks screen size and density so images and dimensions can be scaled to the device.
 * getInstance(Context) creates one shared instance, and each call to it or to setContext reruns
 * updateScreenMetrics. That method sorts the screen into one of three size classes and builds the
 * decode options the image loaders apply on larger screens. Loaders read an entry with
 * readAssetEntry, decode it and keep it in a soft-reference cache. saveContext and restoreContext
 * swap contexts and defer the metrics refresh to the next access.
 */
package cn.org.bjca.anysign.android.api.config;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.NinePatchDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.DisplayMetrics;
import android.util.StateSet;
import android.view.Window;
import android.view.WindowManager;

import cn.org.bjca.anysign.android.api.exceptions.AnySignLogger;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class ConfigManager {

    /**
     * Size classes are ordered by diagonal, so a test such as screenSizeType <= SCREEN_SIZE_7_INCH
     * covers both of the smaller classes.
     */
    public static final int SCREEN_SIZE_5_5_INCH = 0;

    public static final int SCREEN_SIZE_7_INCH = 1;

    public static final int SCREEN_SIZE_10_INCH = 2;

    private static ConfigManager instance;
    /**
     * Double-checked creation under the class lock gives one instance. After that, every call
     * replaces the stored context with the application context and recomputes screen metrics.
     */
    public static ConfigManager getInstance(Context context) {
        if (null == instance) {
            synchronized (ConfigManager.class) {
                if (null == instance) {
                    instance = new ConfigManager(context);
                }
            }
        }

        if (null != context) {
            instance.context = context.getApplicationContext();
        }

        // The caller's own context is kept only for the length of updateScreenMetrics, so the
        // status bar read can reach an Activity window without the singleton holding on to it
        // afterwards.
        instance.callerContext = context;
        instance.updateScreenMetrics();
        instance.callerContext = null;
        return instance;
    }

    /**
     * Works only after getInstance(Context) has created the instance. It recomputes metrics first
     * if restoreContext flagged a refresh.
     */
    public static ConfigManager getInstance() {
        if (instance.needReConfig) {
            instance.updateScreenMetrics();
        }
        return instance;
    }

    /**
     * Multiplier applied by pixelToPt after the pixel value has been converted to dp.
     */
    private static final float ptFactor  = 0.45f;
    /**
     * Reference density. A device at this density has a dp-to-pixel ratio of 1.0.
     */
    private static final int   baseDensity = 160;
    /**
     * Stays null until applyDensity runs. Loaders use it only for screens above the 7-inch class.
     */
    private BitmapFactory.Options decodeOptions;

    /**
     * Set by restoreContext and cleared only when updateScreenMetrics finishes without an
     * exception.
     */
    private boolean needReConfig = false;

    /**
     * Keeps the 10-inch class until metrics have been read successfully, so large-screen scaling
     * applies by default.
     */
    private int screenSizeType = SCREEN_SIZE_10_INCH;

    /**
     * Lazily filled from the config entry. A null lookup result is not stored, so it is retried on
     * every call.
     */
    private String sealTypeCache;
    private String serverCertCache;
    private Context context;
    /**
     * Snapshot taken by saveContext and put back by restoreContext.
     */
    private Context savedContext;
    // The context passed by the current caller, held only while updateScreenMetrics runs.
    private Context callerContext;
    private String configName;
    /**
     * Holds decoded images and state lists keyed by entry or state-list name. Soft references let
     * the collector drop them under memory pressure, and the loaders then decode them again.
     */
    private HashMap<String, SoftReference<Drawable>> drawableCache;
    private SoftReference<Bitmap> bitmapBuffer;
    private SoftReference<Bitmap> recordInformerCache;

    /**
     * Asset archive holding the shared images and the config entry.
     */
    private final String dataFile   = "XSS.data";
    /**
     * Asset archive holding the camera, photo preview and audio images.
     */
    private final String personalDataFile   = "XSSP.data";

    private Object hintSerial;

    /**
     * Device densityDpi as last applied; 0 until metrics have been read.
     */
    private int deviceDensity = 0;

    /**
     * densityDpi divided by baseDensity; for example, 320 dpi gives 2.0.
     */
    private float dpToPixelRatio =   1.0f;
    /**
     * Square root of dpToPixelRatio, which gives a milder scale used by getFlexablePxSize.
     */
    private double densityScale = 1.0;

    private int screenWidth;
    private int screenHeight;

    /**
     * Stays -1 until the posted layout callback has run. It is filled only when the metrics
     * refresh was triggered with an Activity context.
     */
    private int statusBarTop = -1;

    private static final String sealTypeKey = "SEAL_TYPE";
    private static final String serverCertKey = "SERVER_CERT";
    private static final String singleBackgroundSmall = "single_background_small.png";
    private static final String multipleBackground = "multiple_background.png";
    private static final String textBackground = "text_bg.png";
    private static final String multipleBackgroundScroll = "multiple_background_scroll.png";
    private static final String configFile = "XSS.config";
    private static final String eraser = "eraser.png";
    private static final String pen = "pen.png";
    private static final String ok = "ok.png";
    private static final String cancel = "cancel.png";
    private static final String clear = "clear.png";
    private static final String eraserPressed = "eraser_pressed.png";
    private static final String penPressed = "pen_pressed.png";
    private static final String okPressed = "ok_pressed.png";
    private static final String cancelPressed = "cancel_pressed.png";
    private static final String clearPressed = "clear_pressed.png";
    private static final String doodleFrame = "doodle_frame.png";
    private static final String aaRoundPenCap = "aa_round_pen_cap.png";
    private static final String delete = "delete.png";
    private static final String deletePressed = "delete_pressed.png";
    private static final String gridDelete = "grid_delete.png";
    private static final String gridDeletePressed = "grid_delete_p.png";
    private static final String scrollUp = "scroll_up.png";
    private static final String scrollUpPressed = "scroll_up_pressed.png";
    private static final String scrollDown = "scroll_down.png";
    private static final String scrollDownPressed = "scroll_down_pressed.png";
    private static final String bubble = "bubble.png";
    private static final String recordInformer = "record_informer.png";
    private static final String twoScreenEditBackground = "two_screen_edit_background.png";
    private static final String twoScreenDoodleFrame = "two_screen_doodle_frame.png";
    private static final String twoScreenBackground = "two_screen_background.png";

    /**
     * Same refresh as getInstance(Context), but for the existing instance. A null context fails at
     * the first line.
     */
    public void setContext(Context context) {
        this.context = context.getApplicationContext();
        this.callerContext = context;
        this.updateScreenMetrics();
        this.callerContext = null;
    }

    public void saveContext() {
        this.savedContext = context;
    }

    /**
     * Puts back the saved context and defers the metrics refresh to the next getInstance() or
     * checkNeedReConfig call.
     */
    public void restoreContext() {
        this.context = this.savedContext;
        needReConfig = true;
    }

    public void checkNeedReConfig() {
        if (needReConfig) {
            updateScreenMetrics();
        }
    }

    /**
     * Reads the display metrics through the stored application context, derives the size class and
     * density settings from them, and schedules the status bar read. Any exception is only logged,
     * so the fields keep their earlier values and needReConfig stays set.
     */
    private void updateScreenMetrics() {
        try {
            DisplayMetrics metrics = new DisplayMetrics();
            WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            windowManager.getDefaultDisplay().getMetrics(metrics);

            screenWidth = metrics.widthPixels;
            screenHeight = metrics.heightPixels;

            // physical screen diagonal in inches
            double diagonaPhysicallInches;
            // Diagonal in inches from pixel counts divided by the dots per inch on each axis. For
            // example, 1280x800 at 216 dpi on both axes gives 5.93 and 3.70 inches, and
            // sqrt(35.12+13.72) is about 6.99.
            diagonaPhysicallInches = Math.sqrt(Math.pow(metrics.widthPixels / metrics.xdpi, 2) + Math.pow(metrics.heightPixels / metrics.ydpi, 2));

            // Above 7.5 inches counts as 10-inch and below 6.0 as 5.5-inch. Everything from 6.0
            // through 7.5 is 7-inch, so the 6.99 example lands in the 7-inch class.
            setScreenSize((diagonaPhysicallInches > 7.5) ? SCREEN_SIZE_10_INCH
                    : (diagonaPhysicallInches < 6.0) ? SCREEN_SIZE_5_5_INCH : SCREEN_SIZE_7_INCH);

            // Rebuilds the density ratio and decode options on every refresh, so a restored
            // context with a different display is picked up.
            applyDensity(metrics.densityDpi);

            // Posting defers the read until the content view has been laid out, when the visible
            // frame holds the status bar edge. It runs only when the caller passed an Activity.
            if (callerContext instanceof Activity) {
                final Window window = ((Activity)callerContext).getWindow();
                window.findViewById(android.R.id.content).post(new Runnable() {
                    @Override
                    public void run() {
                        Rect rect = new Rect();
                        window.getDecorView().getWindowVisibleDisplayFrame(rect);
                        statusBarTop = rect.top;
                    }
                });
            }

            // Reached only if every step above succeeded.
            needReConfig = false;
        } catch (Exception e) {
            if (null != e.getMessage()) {
                AnySignLogger.w_full(e.getMessage());
            }
        }
    }

    private ConfigManager(Context context) {
        this.context = context.getApplicationContext();
        this.init();
    }

    /**
     * Metrics run before the cache map exists. updateScreenMetrics does not touch drawableCache,
     * so this order is harmless.
     */
    private void init() {
        updateScreenMetrics();
        drawableCache =  new HashMap<String, SoftReference<Drawable>>();
    }

    /**
     * Empties the drawable cache and recycles any bitmaps still held by the two bitmap soft
     * references. Callers must not draw a recycled bitmap afterwards.
     */
    public void clearBuffer() {

        if (null != drawableCache) {
            drawableCache.clear();
        }

        if (null != bitmapBuffer) {
            Bitmap bitmap = bitmapBuffer.get();
            if (null != bitmap) {
                bitmap.recycle();
                bitmapBuffer = null;
            }
        }

        if (null != recordInformerCache) {
            Bitmap bitmap = recordInformerCache.get();
            if (null != bitmap) {
                bitmap.recycle();
                recordInformerCache = null;
            }
        }
    }

    /**
     * Releases caches and both contexts. Later calls need a fresh context through setContext or
     * getInstance(Context).
     */
    public void recycle() {
        clearBuffer();
        context = null;
        savedContext = null;
    }

    /**
     * Nine-patch images are loaded through loadNinePatch and plain images through
     * loadBitmapDrawable. Both read from the shared archive and return the cached instance while
     * it is still reachable.
     */
    public Drawable getMultiBackgroundScroll() {
        return loadNinePatch(multipleBackgroundScroll);
    }

    public Drawable getBubble() {
        return loadNinePatch(bubble);
    }

    public Drawable getSingleBackground() {

        return loadNinePatch(singleBackgroundSmall);
    }

    public Drawable getDoodleFrameWork() {
        return loadBitmapDrawable(doodleFrame);
    }

    public Drawable getMultipleBackground() {
        return loadBitmapDrawable(multipleBackground);
    }

    public Drawable getTextBackground() {
        return loadBitmapDrawable(textBackground);
    }

    public Drawable getScrollUp() {

        return loadNinePatch(scrollUp);
    }

    public Drawable getScrollUpPressed() {

        return loadNinePatch(scrollUpPressed);
    }

    public Drawable getScrollDown() {

        return loadNinePatch(scrollDown);
    }

    public Drawable getScrollDownPressed() {

        return loadNinePatch(scrollDownPressed);
    }

    public Drawable getOK() {
        return loadBitmapDrawable(ok);
    }

    public Drawable getOKP() {
        return loadBitmapDrawable(okPressed);
    }

    public Drawable getClear() {
        return loadBitmapDrawable(clear);
    }

    public Drawable getClearP() {
        return loadBitmapDrawable(clearPressed);
    }

    public Drawable getEraser() {
        return loadBitmapDrawable(eraser);
    }

    public Drawable getEraserP() {
        return loadBitmapDrawable(eraserPressed);
    }

    public Drawable getPen() {
        return loadBitmapDrawable(ConfigManager.pen);
    }

    public Drawable getPenP() {
        return loadBitmapDrawable(penPressed);
    }

    public Drawable getCancel() {
        return loadBitmapDrawable(cancel);
    }

    public Drawable getCancelP() {
        return loadBitmapDrawable(cancelPressed);
    }

    public Drawable getDelete() {

        return loadBitmapDrawable(delete);
    }

    public Drawable getDeleteP() {

        return loadBitmapDrawable(deletePressed);
    }

    public Drawable getGridDelete() {
        return loadBitmapDrawable(gridDelete);
    }

    public Drawable getGridDeleteP() {
        return loadBitmapDrawable(gridDeletePressed);
    }


    public Drawable getTwoScreenMainBg() {
        return loadNinePatch(twoScreenBackground);
    }

    public Drawable getTwoScreenDoodleFrame() {
        return loadBitmapDrawable(twoScreenDoodleFrame);
    }

    public Drawable getTwoScreenEditBg() {
        return loadNinePatch(twoScreenEditBackground);
    }

    public Drawable getAARoundPenCap() {
        return loadBitmapDrawable(aaRoundPenCap);
    }


    /**
     * The value is read once from the config entry and then served from the field. It returns null
     * if the archive, the entry or the key is absent.
     */
    public String getServerCert() {
        if (serverCertCache == null) {
            serverCertCache = readConfigValue(serverCertKey);
        }
        return serverCertCache;
    }

    public String getSealType() {
        if (sealTypeCache == null) {
            sealTypeCache = readConfigValue(sealTypeKey);
        }
        return sealTypeCache;
    }

    /**
     * Returns the soft-cached bitmap if it is still alive. Otherwise it decodes the entry from the
     * shared archive at its stored size, without density options, and returns null when the entry
     * is missing or unreadable.
     */
    public Bitmap getRecordInformer() {
        if (null != recordInformerCache) {
            Bitmap bitmap = recordInformerCache.get();
            if (null != bitmap) {
                return bitmap;
            }
        }

        byte[] data;
        try {
            data = this.readAssetEntry(dataFile, recordInformer);
            if (null == data) {
                return null;
            }

            return BitmapFactory.decodeByteArray(data, 0, data.length);

        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * State-list keys carry no file extension, so they cannot clash with image entry names in the
     * shared drawableCache.
     */
    private static final String cameraShootStateList = "state_list_camera_shoot";
    private static final String cameraShoot = "camera_shoot.png";
    private static final String cameraShootPressed = "camera_shoot_pressed.png";


    private static final String cameraSwitchStateList = "state_list_camera_switch";
    private static final String cameraSwitch = "camera_switch.png";
    private static final String cameraSwitchPressed = "camera_switch_pressed.png";

    private static final String cameraCloseStateList = "state_list_camera_close";
    private static final String cameraClose = "camera_close.png";
    private static final String cameraClosePressed = "camera_close_pressed.png";

    private static final String photoBtnOk = "photo_btn_ok.png";
    private static final String photoBtnReshoot = "photo_btn_reshoot.png";

    private static final String previewBtnOkBgStateList = "state_list_preview_btn_bg_ok";
    private static final String previewBtnReshootBgStateList = "state_list_preview_btn_bg_reshoot";
    private static final String photoBtnBg = "photo_btn_bg.png";
    private static final String photoBtnBgPressed = "photo_btn_bg_pressed.png";


    /**
     * A StateListDrawable picks the first state set that matches the view's state, so the order of
     * addState calls decides which image shows. The wildcard entry at the end catches any state
     * left unmatched.
     */
    public StateListDrawable getCameraShootBtn() {

        StateListDrawable stateDrawable = getOrCreateStateList(cameraShootStateList);

        // A newly created StateListDrawable has no current drawable, so the states are added only
        // once per cached instance. A cached, filled instance is returned unchanged.
        if (stateDrawable.getCurrent() == null) {
            stateDrawable.addState(new int[]{-android.R.attr.state_pressed}, loadPersonalBitmapDrawable(cameraShoot));
            stateDrawable.addState(new int[]{android.R.attr.state_pressed}, loadPersonalBitmapDrawable(cameraShootPressed));
            stateDrawable.addState(new int[]{android.R.attr.state_focused}, loadPersonalBitmapDrawable(cameraShootPressed));
            stateDrawable.addState(StateSet.WILD_CARD, loadPersonalBitmapDrawable(cameraShoot));
        }

        return stateDrawable;
    }

    public StateListDrawable getCameraSwitchBtn() {

        StateListDrawable stateDrawable = getOrCreateStateList(cameraSwitchStateList);

        if (stateDrawable.getCurrent() == null) {
            stateDrawable.addState(new int[]{-android.R.attr.state_pressed}, loadPersonalBitmapDrawable(cameraSwitch));
            stateDrawable.addState(new int[]{android.R.attr.state_pressed}, loadPersonalBitmapDrawable(cameraSwitchPressed));
            stateDrawable.addState(new int[]{android.R.attr.state_focused}, loadPersonalBitmapDrawable(cameraSwitchPressed));
            stateDrawable.addState(StateSet.WILD_CARD, loadPersonalBitmapDrawable(cameraSwitch));
        }

        return stateDrawable;
    }

    public StateListDrawable getCameraCloseBtn() {

        StateListDrawable stateDrawable = getOrCreateStateList(cameraCloseStateList);

        if (stateDrawable.getCurrent() == null) {
            stateDrawable.addState(new int[]{-android.R.attr.state_pressed}, loadPersonalBitmapDrawable(cameraClose));
            stateDrawable.addState(new int[]{android.R.attr.state_pressed}, loadPersonalBitmapDrawable(cameraClosePressed));
            stateDrawable.addState(new int[]{android.R.attr.state_focused}, loadPersonalBitmapDrawable(cameraClosePressed));
        }

        return stateDrawable;
    }


    /**
     * Both preview button images come from the personal archive and share the same cache as every
     * other loader.
     */
    public Drawable getPicPreviewBtnOk() {

        return loadPersonalBitmapDrawable(photoBtnOk);
    }

    public Drawable getPicPreviewBtnCalcel() {

        return loadPersonalBitmapDrawable(photoBtnReshoot);
    }

    /**
     * The OK and reshoot backgrounds use the same two images but different cache keys, so each
     * button gets its own StateListDrawable instance.
     */
    public StateListDrawable getPicPreviewBtnOkBg() {

        StateListDrawable stateDrawable = getOrCreateStateList(previewBtnOkBgStateList);

        if (stateDrawable.getCurrent() == null) {
            stateDrawable.addState(new int[]{-android.R.attr.state_pressed}, loadPersonalBitmapDrawable(photoBtnBg));
            stateDrawable.addState(new int[]{android.R.attr.state_pressed}, loadPersonalBitmapDrawable(photoBtnBgPressed));
            stateDrawable.addState(new int[]{android.R.attr.state_focused}, loadPersonalBitmapDrawable(photoBtnBgPressed));
            stateDrawable.addState(StateSet.WILD_CARD, loadPersonalBitmapDrawable(photoBtnBg));
        }

        return stateDrawable;
    }

    public StateListDrawable getPicPreviewBtnCalcelBg() {

        StateListDrawable stateDrawable = getOrCreateStateList(previewBtnReshootBgStateList);

        if (stateDrawable.getCurrent() == null) {
            stateDrawable.addState(new int[]{-android.R.attr.state_pressed}, loadPersonalBitmapDrawable(photoBtnBg));
            stateDrawable.addState(new int[]{android.R.attr.state_pressed}, loadPersonalBitmapDrawable(photoBtnBgPressed));
            stateDrawable.addState(new int[]{android.R.attr.state_focused}, loadPersonalBitmapDrawable(photoBtnBgPressed));
            stateDrawable.addState(StateSet.WILD_CARD, loadPersonalBitmapDrawable(photoBtnBg));
        }

        return stateDrawable;
    }

    /**
     * Audio screen images, all read from the personal archive.
     */
    private static final String audioBackground           = "audio_background.png";

    private static final String audioBtnRecording         = "audio_btn_recording.png";
    private static final String audioBtnStopRecording     = "audio_btn_stoprecording.png";
    private static final String audioBtnPlay              = "audio_btn_play.png";
    private static final String audioBtnStopPlay          = "audio_btn_stopplay.png";
    private static final String audioBtnSave              = "audio_btn_save.png";

    public Drawable getAudioBackground() {
        return loadPersonalBitmapDrawable(audioBackground);
    }

    public Drawable getAudioBtnRecording() {
        return loadPersonalBitmapDrawable(audioBtnRecording);
    }

    public Drawable getAudioBtnStopRecording() {
        return loadPersonalBitmapDrawable(audioBtnStopRecording);
    }

    public Drawable getAudioBtnPlay() {
        return loadPersonalBitmapDrawable(audioBtnPlay);
    }

    public Drawable getAudioBtnStopPlay() {
        return loadPersonalBitmapDrawable(audioBtnStopPlay);
    }

    public Drawable getAudioBtnSave() {
        return loadPersonalBitmapDrawable(audioBtnSave);
    }

    /**
     * These images are read from the shared archive through loadBitmapDrawable.
     */
    private static final String superSignBackground             = "supersign_background.png";
    private static final String superSignSignBackground         = "supersign_signbackground.png";
    private static final String superSignDeleteSigned           = "supersign_delete_signed.png";
    private static final String superSignPen                    = "supersign_pen.png";
    private static final String superSignAcrossMiBackground     = "supersign_across_mi_bj.png";
    private static final String superSignCorHorizon             = "supersign_cor_horizon.png";
    private static final String superSignCorVertical            = "supersign_cor_vertical.png";

    private static final String superSignCancel                 = "supersign_cancel.png";
    private static final String superSignSave                   = "supersign_save.png";

    public Drawable getSuperSignBackground() {
        return loadBitmapDrawable(superSignBackground);
    }

    public Drawable getSuperSignSignBackground() {
        return loadBitmapDrawable(superSignSignBackground);
    }

    public Drawable getSuperCancel() {
        return loadBitmapDrawable(superSignCancel);
    }

    public Drawable getSuperSave() {
        return loadBitmapDrawable(superSignSave);
    }

    public Drawable getSuperSignDeleteSigned() {
        return loadBitmapDrawable(superSignDeleteSigned);
    }

    public Drawable getSuperSignPen() {
        return loadBitmapDrawable(superSignPen);
    }

    public Drawable getSuperSignAcrossMiBackground() {
        return loadBitmapDrawable(superSignAcrossMiBackground);
    }

    public Drawable getSuperSignCorHorizon() {
        return loadBitmapDrawable(superSignCorHorizon);
    }



    public Drawable getSuperSignCorVertical() {
        return loadBitmapDrawable(superSignCorVertical);
    }

    /**
     * Returns each entry of PermissionList.permissions that the app manifest does not request,
     * compared by exact string. If the package lookup fails, the list built so far is returned,
     * which may be empty.
     */
    public ArrayList<String> getUnsupportedPermissions() {
        ArrayList<String> unsupportedPermissions = new ArrayList<String>();

        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_PERMISSIONS);

            String[] requestedPermissions = info.requestedPermissions;

            for (String permission : PermissionList.permissions) {
                boolean supported = false;
                if (null != requestedPermissions) {
                    for (String p : requestedPermissions) {
                        if (p.equals(permission)) {
                            supported = true;
                            break;
                        }
                    }
                }

                if (! supported) {
                    unsupportedPermissions.add(permission);
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        return unsupportedPermissions;
    }

    /**
     * Returns each name in ActivityList.activities that does not exactly match an
     * ActivityInfo.name declared by the app. On failure it returns whatever was collected before
     * the exception.
     */
    public ArrayList<String> getUndeclaredActivities() {
        ArrayList<String> undeclaredActivities = new ArrayList<String>();

        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_ACTIVITIES);

            ActivityInfo[] activities = info.activities;

            for (String activity : ActivityList.activities) {
                boolean declared = false;
                if (null != activities) {
                    for (ActivityInfo info2 : activities) {
                        if (info2.name.equals(activity)) {
                            declared = true;
                            break;
                        }
                    }
                }

                if (! declared) {
                    undeclaredActivities.add(activity);
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        return undeclaredActivities;
    }

    /**
     * Parses the config entry of the shared archive as properties and returns the value for key. A
     * missing archive entry, a missing key or an IOException all yield null.
     */
    private String readConfigValue(String key) {
        byte [] data;
        try {
            // Without a configName the fixed XSS.config entry is used; otherwise the entry is
            // configName followed by ".config".
            data = readAssetEntry(dataFile, (configName == null) ? configFile : configName + ".config");
            if (data == null ) {
                return null;
            }

            GbkProperties prop = new GbkProperties();
            prop.load(new ByteArrayInputStream(data));
            String value = prop.getProperty(key);
            if (value != null) {
                return value;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    // reads one entry of a zip archive stored in the assets
    private byte[] readAssetEntry(String zipFile, String entryName) throws IOException {
        byte [] data = null;
        InputStream is = context.getAssets().open(zipFile);
        ZipInputStream zipIn = new ZipInputStream(is);
        ZipEntry entry;

        final int bufSize = 1024;
        byte [] buf = new byte[bufSize];
        while((entry = zipIn.getNextEntry()) != null) {
            if (entry.getName().equals(entryName)) {
                int readLen;
                ByteArrayOutputStream bOut = new ByteArrayOutputStream();
                // Within a ZipInputStream, read returns -1 at the end of the current entry, not of
                // the whole archive, so only this entry's bytes are copied.
                while ((readLen = zipIn.read(buf, 0, buf.length)) != -1 ) {
                    bOut.write(buf, 0, readLen);
                }
                bOut.flush();
                data = bOut.toByteArray();
                break;
            }
        }
        // Closing the zip stream also closes the asset stream it wraps.
        zipIn.close();

        return data;
    }

    /**
     * Shares its cache lookup and IOException handling with the two bitmap loaders. An IOException
     * is printed and returns null, with nothing cached.
     */
    private Drawable loadNinePatch(String entryName) {
        SoftReference<Drawable> ref;
        Drawable drawable;
        try {
            ref = drawableCache.get(entryName);
            if (ref != null) {
                drawable = ref.get();
                if (drawable != null) {
                    return drawable;
                }
            }

            byte [] data = readAssetEntry(dataFile, entryName);
            if (data == null ) {
                return null;
            }

            ByteArrayInputStream bIn = new ByteArrayInputStream(data);

            // With a context, the image is decoded against its resources. On screens above the
            // 7-inch class the density options scale it. Without a context it is decoded at its
            // stored size.
            if (null != context) {

                if (screenSizeType <= SCREEN_SIZE_7_INCH) {
                    drawable = NinePatchDrawable.createFromResourceStream(context.getResources(), null, bIn, null, null);
                } else {
                    drawable = NinePatchDrawable.createFromResourceStream(context.getResources(), null, bIn, null, decodeOptions);
                }

            } else {
                drawable = NinePatchDrawable.createFromStream(bIn, null);
            }

            drawableCache.put(entryName, new SoftReference<Drawable>(drawable));
            return drawable;
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Screens in the 7-inch class or below decode at the image's stored size. Larger screens
     * decode with decodeOptions, which scale from 160 dpi to the device density, so a 100-pixel
     * image becomes 200 pixels at 320 dpi.
     */
    private Drawable loadBitmapDrawable(String entryName) {
        SoftReference<Drawable> ref;
        Drawable drawable;
        try {
            ref = drawableCache.get(entryName);
            if (ref != null) {
                drawable = ref.get();
                if (drawable != null) {
                    return drawable;
                }
            }

            byte [] data = readAssetEntry(dataFile, entryName);
            if (data == null) {
                return null;
            }

            BitmapFactory.Options options = decodeOptions;
            if(context != null){
                if (screenSizeType <= SCREEN_SIZE_7_INCH) {
                    drawable = new BitmapDrawable(context.getResources(), BitmapFactory.decodeByteArray(data, 0, data.length, null));
                } else {
                    drawable = new BitmapDrawable(context.getResources(), BitmapFactory.decodeByteArray(data, 0, data.length, options));
                }
            }else{
                if (screenSizeType <= SCREEN_SIZE_7_INCH) {
                    drawable = new BitmapDrawable(BitmapFactory.decodeByteArray(data, 0, data.length, null));
                } else {
                    drawable = new BitmapDrawable(BitmapFactory.decodeByteArray(data, 0, data.length, options));
                }
            }
            drawableCache.put(entryName, new SoftReference<Drawable>(drawable));
            return drawable;
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Identical to loadBitmapDrawable except that it reads from the personal archive.
     */
    private Drawable loadPersonalBitmapDrawable(String entryName) {
        SoftReference<Drawable> ref;
        Drawable drawable;
        try {
            ref = drawableCache.get(entryName);
            if (ref != null) {
                drawable = ref.get();
                if (drawable != null) {
                    return drawable;
                }
            }

            byte [] data = readAssetEntry(personalDataFile, entryName);
            if (data == null) {
                return null;
            }

            BitmapFactory.Options options = decodeOptions;
            if(context != null){
                if (screenSizeType <= SCREEN_SIZE_7_INCH) {
                    drawable = new BitmapDrawable(context.getResources(), BitmapFactory.decodeByteArray(data, 0, data.length, null));
                } else {
                    drawable = new BitmapDrawable(context.getResources(), BitmapFactory.decodeByteArray(data, 0, data.length, options));
                }
            }else{
                if (screenSizeType <= SCREEN_SIZE_7_INCH) {
                    drawable = new BitmapDrawable(BitmapFactory.decodeByteArray(data, 0, data.length, null));
                } else {
                    drawable = new BitmapDrawable(BitmapFactory.decodeByteArray(data, 0, data.length, options));
                }
            }
            drawableCache.put(entryName, new SoftReference<Drawable>(drawable));
            return drawable;
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Returns the cached StateListDrawable for this key or stores a new empty one. The cast
     * assumes that only state lists are cached under these keys.
     */
    private StateListDrawable getOrCreateStateList(String entryName) {
        SoftReference<Drawable> ref;
        StateListDrawable stateDrawable;

        ref = drawableCache.get(entryName);
        if (ref != null) {
            stateDrawable = (StateListDrawable) ref.get();
            if (stateDrawable != null) {
                return stateDrawable;
            }
        }

        stateDrawable = new StateListDrawable();

        drawableCache.put(entryName, new SoftReference<Drawable>(stateDrawable));

        return stateDrawable;
    }

    /**
     * Compares the total pixel count with a fixed threshold. For example, 1280x800 gives 1,024,000
     * pixels, which is below it.
     */
    public boolean isFHDScreenRes() {
        int type = screenWidth * screenHeight;
        return type >= 2073600;
    }

    public boolean isBelow7InchDevice() {
        return screenSizeType <= SCREEN_SIZE_7_INCH ? true : false;
    }

    /**
     * Holds the top of the visible window frame, not a system dimension, and is -1 until the
     * posted read has run.
     */
    public int getStatusBarHeight() {
        return statusBarTop;
    }

    public int getAppUsableAreaHeightFullScreen() {
        return screenHeight;
    }

    /**
     * Subtracts statusBarTop from the full height, so the result depends on the posted read having
     * completed.
     */
    public int getAppUsableAreaHeight() {
        return screenHeight - statusBarTop;
    }

    public int getScreenWidthPixals() {
        return screenWidth;
    }

    public int getScreenHeightPixals() {
        return screenHeight;
    }

    /**
     * Both ranges are inclusive. For example, 25 and 300 are sign types, while 40 and 199 are not.
     */
    public boolean isSignDataType(int dataType) {
        return (dataType >= 20 && dataType <= 39) || (dataType >= 200 && dataType <= 399) ? true : false;
    }

    /**
     * Uses the platform's status_bar_height dimension when the identifier resolves. Otherwise it
     * falls back to 48 dp, which is 96 pixels at a ratio of 2.0.
     */
    public int getSystemBarHeight() {
        if (null != context) {
            try {
                Resources res = context.getResources();
                int resourceId = res.getIdentifier("status_bar_height", "dimen", "android");
                if (resourceId > 0) {
                    return res.getDimensionPixelSize(resourceId);
                }

            } catch (Resources.NotFoundException e) {
                e.printStackTrace();
            }
        }

        return dipToPixel(48);
    }

    public float getDpToPixalRatio() {
        return dpToPixelRatio;
    }

    /**
     * Pixels are converted to dp, scaled by ptFactor, then 1 is added and the result truncated.
     * For example, 100 px at ratio 2.0 gives 50 * 0.45 + 1 = 23.5, which becomes 23.
     */
    public int pixelToPt(int px) {
        return toInt( (float)px / this.dpToPixelRatio * ptFactor + 1 );
    }

    /**
     * Adds 1 before truncating. For example, 100 px at ratio 2.0 gives 51.
     */
    public int pixelToDp(int px) {
        return toInt( (float)px / this.dpToPixelRatio + 1 );
    }

    /**
     * Adding 0.5 before truncation rounds non-negative values to the nearest pixel. For example,
     * 10 dp at ratio 1.5 gives 15.5, which becomes 15.
     */
    public int dipToPixel(int dp) {
        return toInt((float)dp * getDpToPixalRatio() + 0.5f);
    }

    public float dipToPixel(float dp) {
        return dp * getDpToPixalRatio();
    }

    /**
     * Screens in the 7-inch class or below get the value unchanged. Larger screens get it scaled
     * by the density ratio.
     */
    public int getFitPxSize(int dp) {
        if (this.screenSizeType <= ConfigManager.SCREEN_SIZE_7_INCH) {
            return dp;
        } else {
            return  dipToPixel(dp);
        }
    }

    public float getFitPxSize(float dp) {
        if (this.screenSizeType <= ConfigManager.SCREEN_SIZE_7_INCH) {
            return dp;
        } else {
            return  dipToPixel(dp);
        }
    }

    /**
     * Larger screens always use the full density ratio. For the smaller classes, densities from
     * 160 up to 239 keep dp unchanged, densities below 160 use the full ratio (10 dp at 120 dpi
     * gives 8), and densities of 240 or more use the square-root scale (10 dp at 320 dpi gives
     * 14).
     */
    public int getFlexablePxSize(int dp) {

        int density = this.deviceDensity;
        if (screenSizeType <= ConfigManager.SCREEN_SIZE_7_INCH) {
            if (baseDensity <= density && density < baseDensity * 240 / 160) {
                return dp;
            } else if (density <= baseDensity) {
                return dipToPixel(dp);
            } else {
                return (int)(dp * densityScale);
            }

        } else {
            return  dipToPixel(dp);
        }
    }

    public int getDeviceDensity() {
        return deviceDensity;
    }

    /**
     * Derives both scale factors and the decode options from one densityDpi value. It must run
     * before any large-screen decode, because decodeOptions is null until then.
     */
    private void applyDensity(int deviceDensity) {
        this.deviceDensity = deviceDensity;

        this.dpToPixelRatio =   (float)deviceDensity / (float)ConfigManager.baseDensity;
        this.densityScale = Math.pow(dpToPixelRatio, 0.5);

        // Images in the archives are treated as drawn for 160 dpi and are scaled to the device
        // density while they are decoded.
        BitmapFactory.Options options= new BitmapFactory.Options();
        options.inDensity = baseDensity;
        options.inScreenDensity = deviceDensity;
        options.inTargetDensity = deviceDensity;

        this.decodeOptions = options;
    }

    public int getScreenSize() {
        return screenSizeType;
    }

    private void setScreenSize(int screenSize) {
        screenSizeType = screenSize;
    }

    public Bitmap getBitmapBuffer(){
        if(null != bitmapBuffer)
            return bitmapBuffer.get();
        return null;
    }

    /**
     * Drops the previous soft reference without recycling its bitmap, then wraps the new one,
     * which may itself be null.
     */
    public void setBitmapBuffer(Bitmap bitmap) {
        if (null != bitmapBuffer) {
            bitmapBuffer.clear();
        }
        bitmapBuffer = new SoftReference<Bitmap>(bitmap);
    }

    /**
     * Opaque value stored for other code to read back; this class never reads it.
     */
    public Object getHintSerial() {
        return hintSerial;
    }

    public void setHintSerial(Object hintSerial) {
        this.hintSerial = hintSerial;
    }

    /**
     * The cast truncates toward zero, so negative values round up.
     */
    private static final int toInt(float v) {
        return (int)v;
    }
}

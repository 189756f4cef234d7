/*
 * Keeps one shared instance that measures the display and decodes image entries from zip archives
 * in the app's assets into Drawables, caching each by entry name behind soft references that the
 * garbage collector may clear. updateMetrics reads pixel size, physical diagonal and density,
 * sorts the screen into small, medium or large, and builds BitmapFactory options that scale from a
 * 160 dpi baseline to the device density. The loaders apply those options only on large screens.
 * The context field is switched between the caller's context and its application context, and the
 * dirty flag marks when metrics must be recomputed. Unit helpers convert between dp and pixels
 * with the same density scale.
 */
package cn.org.bjca.anysign.core;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.NinePatchDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class ScreenDrawableCache {

    /**
     * Lazily created singleton; getInstance builds it under a class lock with a second null check
     * so two threads cannot each create one.
     */
    private static ScreenDrawableCache instance;// Drawable工厂实例

    /**
     * Arbitrary object held for callers through getAttachedObject and setAttachedObject; nothing
     * else in this class reads it.
     */
    private Object attachedObject;

    /**
     * Extra shrink factor used only by pixelsToDpSmall.
     */
    private static final float DENSITY_SCALE_FACTOR = 0.45f;

    /**
     * Decoded drawables keyed by archive entry name; because the values are soft, every lookup
     * rechecks get() for null and decodes again when the collector has cleared it.
     */
    private HashMap<String, SoftReference<Drawable>> drawableCache;

    /**
     * Bitmap held softly through setCachedBitmap; clearCache and release recycle it if it is still
     * reachable.
     */
    private SoftReference<Bitmap> cachedBitmap;
    private SoftReference<Bitmap> cachedBitmapSecondary;

    /**
     * Built by updateMetrics or setDensityDpi with source density 160 and target density
     * densityDpi, so a large-screen decode grows by densityDpi/160.
     */
    private BitmapFactory.Options decodeOptions;

    private int screenWidth;
    private int screenHeight;
    /**
     * Stays -1 until the runnable posted in updateMetrics runs after layout and stores the top of
     * the visible frame, so getContentHeight returns screenHeight + 1 before then.
     */
    private int statusBarOffset = -1;

    /**
     * getInstance and updateContext briefly hold the caller's context here so updateMetrics can
     * reach an Activity window, then replace it with the application context.
     */
    private Context context;
    /**
     * Snapshot saved by backupContext and restored by useBackupContext.
     */
    private Context appContext; // 备份的context

    /**
     * Set by useBackupContext; getInstanceRefreshed and refreshIfDirty rerun updateMetrics while
     * it is true, and updateMetrics clears it.
     */
    private boolean dirty = false; // context是否待刷新

    private int densityDpi = 0;
    private static final int BASE_DENSITY = 160;
    /**
     * densityDpi / 160, e.g. 480 dpi gives 3.0; sqrtDensityScale holds its square root (about 1.73
     * there) for scaleByDensityRatio.
     */
    private float densityScale = 1.0f;
    private double sqrtDensityScale = 1.0d;

    /**
     * The codes are ordered, so screenSizeClass <= SIZE_MEDIUM means small or medium.
     */
    private static int SIZE_SMALL = 0;
    private static int SIZE_MEDIUM = 1;
    private static int SIZE_LARGE = 2;


    /**
     * Stays LARGE until updateMetrics classifies the screen.
     */
    private int screenSizeClass = SIZE_LARGE; // 默认为LARGE
    private String pendingPath;
    private String pendingName;


    /**
     * Entry names matched exactly against entries inside the asset archive by readAssetEntry; each
     * getter below passes one of them to a loader.
     */
    private static final String ROUND_PEN_CAP_IMAGE = "aa_round_pen_cap.png";

    private static final String BUBBLE_IMAGE = "bubble.png";

    private static final String BACKGROUND_IMAGE = "supersign_background.png";

    private static final String SIGN_BACKGROUND_IMAGE = "supersign_signbackground.png"; // 手写签批背景

    private static final String PEN_IMAGE = "supersign_pen.png";
    private static final String ACROSS_IMAGE = "supersign_across_mi_bj.png";
    private static final String HORIZON_LINE_IMAGE = "supersign_cor_horizon.png";
    private static final String VERTICAL_LINE_IMAGE = "supersign_cor_vertical.png";

    private static final String CANCEL_IMAGE = "supersign_cancel.png"; // 取消按钮
    private static final String SAVE_IMAGE = "supersign_save.png"; // 确定按钮
    private static final String DELETE_BUTTON_IMAGE = "delete_btn.png"; // 删除按钮
    private static final String DELETE_SQUARE_BUTTON_IMAGE = "delete_btn_square.png"; // 删除方形按钮

    private static final String BLUE_BUTTON_NORMAL_IMAGE = "blue_btn_n.png"; // 蓝色按钮正常
    private static final String BLUE_BUTTON_PRESSED_IMAGE = "blue_btn_p.png"; // 蓝色按钮被按下
    private static final String CLEAR_BUTTON_IMAGE = "clear_btn.png"; // 清除按钮
    private static final String MARK_PEN_BUTTON_NORMAL_IMAGE = "markPen_btn_n.png"; 
    private static final String MARK_PEN_BUTTON_PRESSED_IMAGE = "markPen_btn_p.png";
    private static final String PEN_BUTTON_NORMAL_IMAGE = "pen_btn_n.png";
    private static final String PEN_BUTTON_PRESSED_IMAGE = "pen_btn_p.png";
    private static final String RED_BUTTON_NORMAL_IMAGE = "red_btn_n.png"; // 红色按钮正常
    private static final String RED_BUTTON_PRESSED_IMAGE = "red_btn_p.png"; // 红色按钮被按下



    /**
     * @Title: getInstance
     * @Description: 获取Drawable的单例实例
     * @param context
     * @return
     */
    private static ScreenDrawableCache getInstance(Context context) {
    	
        // The constructor calls getApplicationContext on its argument, so the first call needs a
        // non-null context.
        if (instance == null) {
        	synchronized (ScreenDrawableCache.class) {
        		if (instance == null) {
        			instance = new ScreenDrawableCache(context);
        		}
        	}
        }
        // The caller's context is set before updateMetrics so an Activity can have its status bar
        // measured; afterwards only the application context is kept. With a null context, metrics
        // are recomputed using the previous context.
        if (context != null) {
        	instance.context = context;
        }
        instance.updateMetrics();
        if (context != null) {
        	instance.context = context.getApplicationContext();
        }
        return instance;
    }
    
    /**
     * @Title: getInstanceRefreshed
     * @Description: 获取Drawable的最新单例实例
     * @return ScreenDrawableCache
     */
    private static ScreenDrawableCache getInstanceRefreshed() {
		// Reads instance without a null check, so getInstance must have run first.
		if (instance.dirty) { // 刷新资源工厂的context
			instance.updateMetrics();
		}
		return instance;
    }
    
    /**
     * 单例模式下初始化context
     * @param context
     */
    private ScreenDrawableCache(Context context) {
        // Metrics are read through the application context, which is not an Activity, so the
        // status bar measurement step is skipped here.
        this.context = context.getApplicationContext();
        updateMetrics();
        drawableCache = new HashMap<String, SoftReference<Drawable>>();// 创建软引用的Map
    }

    /**
     * 外部调用时更新context等属性
     * @param context Fragment/Activity的Context
     */
    private void updateContext(Context context) {
        // Same switch as in getInstance: the given context is used for measurement, then only its
        // application context is kept.
        this.context = context;
        updateMetrics();
        this.context = context.getApplicationContext();
    }

    /**
     * 将context备份
     */
    private void backupContext() {
    	appContext = this.context;
    }

    /**
     * 复位为备份的context
     */
    private void useBackupContext() {
    	// Restores the saved context but puts off recomputing metrics until refreshIfDirty or
    	// getInstanceRefreshed runs.
    	this.context = appContext;
    	this.dirty = true; // 标记context未更新，等待刷新
    }

    /**
     * context被修改过时重新获取屏幕指标
     */
    private void refreshIfDirty() {
    	if (dirty == true) { // 上次更新后context被修改，等待更新
    		updateMetrics();
    	}
    }

    /**
     * 获取屏幕的密度等指标
     */
    private void updateMetrics() {

        final DisplayMetrics dm = new DisplayMetrics();
        final WindowManager wm = (WindowManager) (context.getSystemService(Context.WINDOW_SERVICE));
        // Fills dm with the default display's pixel size, x and y dpi, and density bucket.
        wm.getDefaultDisplay().getMetrics(dm);

        
        screenWidth = dm.widthPixels;
        screenHeight = dm.heightPixels;

        // Physical diagonal in inches, e.g. 1080×1920 at 400 dpi on both axes gives sqrt(2.7² +
        // 4.8²) ≈ 5.51, which is below 6.0 and so SMALL.
        final double diagonal = Math.sqrt(Math.pow(screenWidth/dm.xdpi, 2) + Math.pow(screenHeight/dm.ydpi, 2));
        
        // Two device model strings are forced to MEDIUM whatever their diagonal; otherwise above
        // 7.5 in is LARGE, below 6.0 is SMALL, and 6.0 to 7.5 inclusive is MEDIUM.
        if("GIONEE GN5007".equals(Build.MODEL) || "GIONEE GN5007L".equals(Build.MODEL)){
        	screenSizeClass = SIZE_MEDIUM;
        } else if (diagonal > 7.5) {
            screenSizeClass = SIZE_LARGE;
        } 
        else if (diagonal < 6.0){
        	screenSizeClass = SIZE_SMALL;
        }
        else {
            screenSizeClass = SIZE_MEDIUM;
        }

        densityDpi = dm.densityDpi;
        // e.g. 320 dpi gives 2.0.
        densityScale = densityDpi / ((float) BASE_DENSITY);
        sqrtDensityScale = Math.pow(densityScale, 0.5);
        
        // With inDensity 160 and inTargetDensity densityDpi, BitmapFactory scales the decoded
        // bitmap by densityDpi/160, e.g. 2× at 320 dpi.
        BitmapFactory.Options opts = new BitmapFactory.Options();  
        opts.inDensity = BASE_DENSITY;  
        opts.inScreenDensity = densityDpi;  
        opts.inTargetDensity = densityDpi;
        decodeOptions = opts;
        

        // Only an Activity context has a window; the runnable posted to the content view runs
        // after layout, so statusBarOffset is updated later, not by the time this method returns.
        if (context instanceof Activity) {
        	final Activity activity = (Activity) context;
        	final Window window = activity.getWindow();
        	final View mv = window.findViewById(Window.ID_ANDROID_CONTENT);
        	// 布局完成后取可见区域顶部作为状态栏偏移
        	mv.post(new Runnable() {
				@Override
				public void run() {
					Rect rect = new Rect();
					window.getDecorView().getWindowVisibleDisplayFrame(rect);
					statusBarOffset = rect.top;
				}
			});
        }
        // Marks the metrics as current for the present context.
        dirty = false;
    }

    /**
     * 重新刷新和清空资源
     */
    private void resetMetricsCache() {
    	// Recomputes metrics and drops every cached drawable by replacing the map, so later loads
    	// decode at the new density.
    	updateMetrics();
    	drawableCache = new HashMap<String, SoftReference<Drawable>>();// 重新刷新资源
    }
    
    /**
     * 清空资源
     */
    private void clearCache() {
        // Empties the drawable map and recycles the soft-held bitmap; a recycled bitmap cannot be
        // drawn, so references obtained earlier from getCachedBitmap must not be used afterwards.
        if (drawableCache != null) {
        	drawableCache.clear();
        }
        
    	if (cachedBitmap != null) {
        	Bitmap tempCachedBitmap = cachedBitmap.get();
        	if (tempCachedBitmap != null) {
        		tempCachedBitmap.recycle();
        		tempCachedBitmap = null;
        		cachedBitmap = null;
        	}
        }
    }

    /**
     * 释放资源
     */
    private void release() {
        if (drawableCache != null) {
            drawableCache.clear();
        }

        if (cachedBitmap != null) {
        	Bitmap tempCachedBitmap = cachedBitmap.get();
        	if (tempCachedBitmap != null) {
        		tempCachedBitmap.recycle();
        		tempCachedBitmap = null;
        		cachedBitmap = null;
        	}
        }
        
        // With both context references dropped, the loaders and updateMetrics need a new context
        // from getInstance or updateContext before they are used again.
        context = null;
        appContext = null;
    }



    private Drawable getBubbleDrawable() {

        // The bubble is decoded as a nine-patch so it can stretch; every other getter below
        // decodes a plain bitmap.
        return loadNinePatchDrawable(BUBBLE_IMAGE);

    }

    private Drawable getRoundPenCapDrawable() {

        return loadBitmapDrawable(ROUND_PEN_CAP_IMAGE);

    }

    private Drawable getBackgroundDrawable() {

        return loadBitmapDrawable(BACKGROUND_IMAGE);

    }

    private Drawable getSignBackgroundDrawable() {

        return loadBitmapDrawable(SIGN_BACKGROUND_IMAGE);

    }

    private Drawable getCancelDrawable() {

        return loadBitmapDrawable(CANCEL_IMAGE);
    }

    private Drawable getSaveDrawable() {

        return loadBitmapDrawable(SAVE_IMAGE);
    }

    private Drawable getDeleteDrawable() {

        return loadBitmapDrawable(DELETE_BUTTON_IMAGE);

    }

    private Drawable getDeleteSquareDrawable() {

        return loadBitmapDrawable(DELETE_SQUARE_BUTTON_IMAGE);

    }

    private Drawable getPenDrawable() {

        return loadBitmapDrawable(PEN_IMAGE);

    }

    private Drawable getAcrossDrawable() {

        return loadBitmapDrawable(ACROSS_IMAGE);

    }

    private Drawable getHorizonLineDrawable() {
        return loadBitmapDrawable(HORIZON_LINE_IMAGE);
    }

    private Drawable getVerticalLineDrawable() {
        return loadBitmapDrawable(VERTICAL_LINE_IMAGE);
    }

    private Drawable getBlueNormalDrawable() {

        return loadBitmapDrawable(BLUE_BUTTON_NORMAL_IMAGE);
    }

    private Drawable getBluePressedDrawable() {

        return loadBitmapDrawable(BLUE_BUTTON_PRESSED_IMAGE);

    }
    
    private Drawable getClearDrawable() {

        return loadBitmapDrawable(CLEAR_BUTTON_IMAGE);

    }
    
    private Drawable getMarkPenNormalDrawable() {

        return loadBitmapDrawable(MARK_PEN_BUTTON_NORMAL_IMAGE);

    }
    private Drawable getMarkPenPressedDrawable() {

        return loadBitmapDrawable(MARK_PEN_BUTTON_PRESSED_IMAGE);

    }

    private Drawable getPenNormalDrawable() {

        return loadBitmapDrawable(PEN_BUTTON_NORMAL_IMAGE);

    }

    private Drawable getPenPressedDrawable() {

        return loadBitmapDrawable(PEN_BUTTON_PRESSED_IMAGE);

    }

    private Drawable getRedNormalDrawable() {

        return loadBitmapDrawable(RED_BUTTON_NORMAL_IMAGE);
    }

    private Drawable getRedPressedDrawable() {
        return loadBitmapDrawable(RED_BUTTON_PRESSED_IMAGE);
    }


    /**
     * Opens the named asset as a zip stream and walks its entries in order until a name equals
     * drawableName exactly, copies that entry's bytes in 1 KB chunks, and returns them; returns
     * null when no entry matches.
     */
    private byte[] readAssetEntry(String dataFilePath, String drawableName) throws IOException {

    	InputStream in = context.getAssets().open(dataFilePath);

        ZipInputStream zipin = new ZipInputStream(in);
        byte[] b = new byte[1024];
        ZipEntry entry;

        byte[] specificData = null;

        // getNextEntry positions the stream at that entry's data, so read returns -1 at the end of
        // the entry, not of the archive.
        while ((entry = zipin.getNextEntry()) != null) {
            if (entry.getName().equals(drawableName)) {

                ByteArrayOutputStream baos = new ByteArrayOutputStream();

                int len;
                while ((len = zipin.read(b, 0, 1024)) != -1) {
                    baos.write(b, 0, len);
                }
                baos.flush();

                specificData = baos.toByteArray();
                break;
            }

        }
        zipin.close();
        return specificData;
    }



    /**
     * 从资源包中加载.9图，已缓存的直接返回
     * @param drawableName
     * @return
     */
    private Drawable loadNinePatchDrawable(String drawableName) {

        try {
            // A cache hit hands every caller the same Drawable instance, so changes such as bounds
            // or alpha are shared between them.
            SoftReference<Drawable> ref = drawableCache.get(drawableName);
            if (ref != null) {
                Drawable drawable = ref.get();
                if (drawable != null)
                    return drawable;
            }

            // zip 数据
            byte[] data = readAssetEntry("BJCAAnySignSignatureCore.data", drawableName);
            // A missing entry is not cached, so the archive is scanned again on every request for
            // that name.
            if (data == null)
                return null;
            Drawable drawable;
            ByteArrayInputStream bais = new ByteArrayInputStream(data);
            
            // Small and medium screens decode at the image's own density; large screens pass
            // decodeOptions to scale from 160 dpi. Without a context the drawable is built with no
            // Resources.
            if (context != null) {

                if (screenSizeClass <= SIZE_MEDIUM) {// 中分辨率大小不缩放
                    drawable = NinePatchDrawable.createFromResourceStream(context.getResources(), null, bais, null, null);
                } else {// 仅对大图进行缩放
                    drawable = NinePatchDrawable.createFromResourceStream(context.getResources(), null, bais, null,decodeOptions);
                }
            }
            else {
                drawable = NinePatchDrawable.createFromStream(bais, null);
            }
            drawableCache.put(drawableName, new SoftReference<Drawable>(drawable));
            return drawable;

        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }

    }

    /**
     * 从资源包中加载位图，已缓存的直接返回
     * @param drawableName
     * @return
     */
    @SuppressWarnings("deprecation")
    private Drawable loadBitmapDrawable(String drawableName) {

        try {
            SoftReference<Drawable> ref = drawableCache.get(drawableName);
            if (ref != null) {
                Drawable drawable = ref.get();
                if (drawable != null)
                    return drawable;
            }

            // zip 数据
            byte[] data = readAssetEntry("BJCAAnySignSignatureCore.data", drawableName);
            if (data == null)
                return null;
            
            Drawable drawable;
            // The null options decode at the image's own pixel size; opts scales it, e.g. a 100 px
            // image at 480 dpi becomes 300 px on a large screen.
            BitmapFactory.Options opts = decodeOptions;
            if (context != null) {
            	
                if (screenSizeClass <= SIZE_MEDIUM) {// 中分辨率大小不缩放
                    drawable = new BitmapDrawable(context.getResources(),BitmapFactory.decodeByteArray(data, 0, data.length, null));
                } else {// 仅对大图进行缩放
                    drawable = new BitmapDrawable(context.getResources(),BitmapFactory.decodeByteArray(data, 0, data.length, opts));
                }
            }
            else {
                if (screenSizeClass <= SIZE_MEDIUM) {// 中分辨率大小不缩放
                    // Without a Context the deprecated BitmapDrawable(Bitmap) constructor is used,
                    // which is what the deprecation suppression covers.
                    drawable = new BitmapDrawable((BitmapFactory.decodeByteArray(data, 0, data.length, null)));
                } else {// 仅对大图进行缩放
                    drawable = new BitmapDrawable((BitmapFactory.decodeByteArray(data, 0, data.length, opts)));
                }
            }
             
            drawableCache.put(drawableName, new SoftReference<Drawable>(drawable));
            return drawable;

        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }

    }

    /* XSSP 内使用 */
    @SuppressWarnings("deprecation")
    private Drawable loadXsspBitmapDrawable(String drawableName) {

        // Same steps as loadBitmapDrawable but reads a second archive; both share drawableCache
        // keyed only by entry name, so a name present in both archives returns whichever copy was
        // loaded first.
        try {

            SoftReference<Drawable> ref = drawableCache.get(drawableName);
            if (ref != null) {
                Drawable drawable = ref.get();
                if (drawable != null)
                    return drawable;
            }

            // zip 数据
            byte[] data = readAssetEntry("XSSP.data", drawableName);
            if (data == null)
                return null;
            
            Drawable drawable;
            BitmapFactory.Options opts = decodeOptions;
            if (context != null) {
            	
                if (screenSizeClass <= SIZE_MEDIUM) {// 中分辨率大小不缩放
                    drawable = new BitmapDrawable(context.getResources(),BitmapFactory.decodeByteArray(data, 0, data.length, null));
                } else {// 仅对大图进行缩放
                    drawable = new BitmapDrawable(context.getResources(),BitmapFactory.decodeByteArray(data, 0, data.length, opts));
                }
            }
            else {
                if (screenSizeClass <= SIZE_MEDIUM) {// 中分辨率大小不缩放
                    drawable = new BitmapDrawable((BitmapFactory.decodeByteArray(data, 0, data.length, null)));
                } else {// 仅对大图进行缩放
                    drawable = new BitmapDrawable((BitmapFactory.decodeByteArray(data, 0, data.length, opts)));
                }
            }
             
            drawableCache.put(drawableName, new SoftReference<Drawable>(drawable));
            return drawable;

        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }

    }

    // 根据按钮状态得到对应的Drawable
    private StateListDrawable getStateListDrawable(String drawableName) {

        // Returns the cached StateListDrawable for this key, or creates an empty one and caches it
        // for callers to fill with state images; the cast expects the key never to have been used
        // for a bitmap or nine-patch entry.
        SoftReference<Drawable> ref = drawableCache.get(drawableName);
        if (ref != null) {

            StateListDrawable stateListDrawable = (StateListDrawable) ref.get();

            if (stateListDrawable != null) {
                return stateListDrawable;
            }
        }

        StateListDrawable drawable = new StateListDrawable();

        drawableCache.put(drawableName, new SoftReference<Drawable>(drawable));
        return drawable;
    }

    // 分辨率是否不低于1920x1080
    private boolean isLargeScreen() {

        // 2073600 is 1920 × 1080, so this is true for that pixel count or more in either
        // orientation.
        if (screenWidth * screenHeight >= 2073600) {
            return true;
        } else {
            return false;
        }
    }

    private boolean isSmallScreenClass() {

    	// True for SMALL and MEDIUM, the same test the loaders use to skip scaling.
    	if (screenSizeClass <= SIZE_MEDIUM) {
    		return true;
    	} else {
    		return false;
    	}
    }

    private int getStatusBarOffset() {
        return statusBarOffset;
    }

    private int getScreenHeight() {
        return screenHeight;
    }

    private int getContentHeight() {
        return screenHeight - statusBarOffset;
    }

    private int getScreenWidth() {
        return screenWidth;
    }

    private int getDisplayHeight() {
    	return screenHeight;
    }

    // 是否位于20~39或200~399区间
    private static boolean isInRange(int value) {
        // e.g. 25 and 300 are in range; 40 and 199 are not.
        if (value >= 20 && value <= 39 || value >= 200 && value <= 399) {
            return true;
        }
        return false;
    }
    
    /**
     * @Title: getStatusBarHeight
     * @Description: 系统状态栏高度
     * @return
     */
	private int getStatusBarHeight() {
    	// Uses the platform status_bar_height dimension; when there is no context, no such id, or
    	// the lookup throws, it falls back to 48 dp, i.e. 96 px at scale 2.0.
    	int statusBarHeight = -1;
	    final int resourceId;
    	// Short-circuit && means the resource id is only looked up and assigned when context is
    	// non-null.
    	if (context != null && (resourceId = context.getResources()  
	            .getIdentifier("status_bar_height", "dimen", "android")) > 0) {  
	    	try {
	    	statusBarHeight = context.getResources().getDimensionPixelSize(resourceId);
	    	} catch (Resources.NotFoundException nfe) {
	    		nfe.printStackTrace();
	    		statusBarHeight = dpToPixels(48);
	    	}
	    } else {
	    	statusBarHeight = dpToPixels(48);
	    }
    	return statusBarHeight;
    }

    /**
     * 获取dpi也就是密度比计算 2.0/1.5/3.0/4.0/5.0
     * 
     * @return
     */
    private float getDensityScale() {

        return densityScale;
    }

    /**
     * 将px像素转化为dp
     * 
     * @param pixels
     * @return
     */
    private int pixelsToDpSmall(int pixels) {

        // e.g. 320 px at scale 2.0 gives (int)(160 × 0.45 + 1) = (int)73.0 = 73.
        return (int) (pixels / densityScale * DENSITY_SCALE_FACTOR + 1.0f);
    }
    
    private int pixelsToDp(int pixels) {

        // Adding 1 before truncating makes exact results one higher, e.g. 300 px at scale 2.0
        // gives (int)(150 + 1) = 151.
        return (int) (pixels / densityScale + 1.0f);
    }

    /**
     * 将dp转化为px
     * 
     * @param dp
     * @return
     */
    private int dpToPixels(int dp) {

        // Adding 0.5 rounds to the nearest pixel, e.g. 15 dp at 1.5 gives (int)(22.5 + 0.5) = 23.
        return (int) (dp * densityScale + 0.5f);
    }

    /**
     * 将dp转化为float类型的px
     */
    private float dpToPixelsFloat(float dp) {

        return dp * densityScale;
    }

    /**
     * 根据屏幕大小来判断是否需要缩放像素
     * 
     * @param dp
     * @return
     */
    private int scaleIfNeeded(int dp) {

        // Small and medium screens use the value unchanged as pixels; large screens convert it,
        // e.g. 10 at scale 2.0 becomes 20.
        if (screenSizeClass <= SIZE_MEDIUM)
            return dp;
        else
            return dpToPixels(dp);
    }

    /**
     * 根据屏幕大小来判断是否需要缩放像素，返回float
     */
    private float scaleFloatIfNeeded(float dp) {

        if (screenSizeClass <= SIZE_MEDIUM) {
            return dp;
        } else {
        	return dp * densityScale;
        }
    }

    /**
     * 根据屏幕密度来判断是否需要缩放像素
     * 
     * @param pixels
     * @return
     */
    private int scaleByDensityRatio(int pixels) {
    	// On small or medium screens, 160 to 239 dpi returns pixels unchanged, below 160 scales by
    	// the full ratio (120 dpi: 100 → 75), and 240 dpi or more grows by the square root of the
    	// ratio (480 dpi: 100 → 173). Large screens always use the full ratio.
    	int dpi = densityDpi;
    	if (screenSizeClass <= SIZE_MEDIUM) {
    		if (BASE_DENSITY <= dpi && dpi < BASE_DENSITY + 80) {
    			return pixels;
    		} else if (dpi <= BASE_DENSITY) {
    			return dpToPixels(pixels);
    		} else {
    			return (int) (sqrtDensityScale * pixels);
    		}
    	} else {
	    	return dpToPixels(pixels);
	    }
    }


    private int getDensityDpi() {

        return densityDpi;
    }

    private void setDensityDpi(int densityDpi) {

        // Rebuilds the derived scale and decode options. Cached drawables keep their old scaling
        // until the map is emptied, and the next updateMetrics overwrites this value.
        this.densityDpi = densityDpi;
        this.densityScale = densityDpi / ((float) BASE_DENSITY);
        this.sqrtDensityScale = Math.pow(densityScale, 0.5);
        
        BitmapFactory.Options opts = new BitmapFactory.Options();  
        opts.inDensity = BASE_DENSITY;  
        opts.inScreenDensity = densityDpi;  
        opts.inTargetDensity = densityDpi;
        decodeOptions = opts;
    }

    private int getScreenSizeClass() {

        return screenSizeClass;
    }

    private void setScreenSizeClass(int screenSizeClass) {

        // Also overwritten by the next updateMetrics.
        this.screenSizeClass = screenSizeClass;
    }

    private Bitmap getCachedBitmap() {

    	if (cachedBitmap != null) {
    		return cachedBitmap.get();
    	}
    	
    	return null;
    }

    private void setCachedBitmap(Bitmap cachedBitmap) {

    	// Only the old soft reference is cleared; its bitmap is not recycled, so holders of it can
    	// still draw it.
    	if (this.cachedBitmap != null) {
    		this.cachedBitmap.clear();
    	}
    	this.cachedBitmap = new SoftReference<Bitmap>(cachedBitmap);
    }

    private Object getAttachedObject() {

        return attachedObject;
    }

    private void setAttachedObject(Object anyObject) {

        this.attachedObject = anyObject;
    }

    private static final int toInt(float value) {
        // Truncates toward zero, e.g. 2.9f → 2 and -2.9f → -2.
        return (int) value;
    }


}

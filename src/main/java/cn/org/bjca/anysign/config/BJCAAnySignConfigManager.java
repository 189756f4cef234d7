/*
 * Holds process-wide screen metrics and a soft-referenced cache of UI images unpacked from zip
 * archives in the app's assets. The single instance comes from getInstance(Context), which
 * measures the display, sorts its diagonal into three size classes, and derives the dp-to-pixel
 * ratio used by the conversion helpers and by the bitmap decode options. Each drawable getter
 * looks its image up in the cache by file name. On a miss it reads the named archive entry,
 * decodes it with or without density scaling depending on the size class, and caches the result.
 * restoreContext marks the metrics stale so the next getInstance() or checkNeedReConfig
 * re-measures, while clearBuffer and recycle drop cached images and the held bitmap.
 */
package cn.org.bjca.anysign.config;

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

public class BJCAAnySignConfigManager {
	// ptScale: px(dp) = point / ptScale
	private static final float ptScale = 0.45f;

	
	
	/**
	 * Size classes are ordered small to large, so a check like screenSizeClass <=
	 * SCREEN_SIZE_7_INCH selects the two smaller classes.
	 */
	public static final int SCREEN_SIZE_5_5_INCH = 0;
	public static final int SCREEN_SIZE_7_INCH = 1;
	public static final int SCREEN_SIZE_10_INCH = 2;
	
	/**
	 * Single shared instance, created lazily under the class lock in getInstance(Context).
	 */
	private static  BJCAAnySignConfigManager instance;
	
	//android屏幕适配的基准像素密度，<<Multiple Screen>>文档里有
	private static final int baseDensity = 160;
	/**
	 * Holds the application context of whatever context was passed in, so no Activity is kept
	 * here; used for assets, resources and the window service.
	 */
	private Context context;
	/**
	 * Copy taken by saveContext; restoreContext puts it back, so saveContext must run first or
	 * context becomes null.
	 */
	private Context savedContext;
	// The context passed to getInstance, held only while reloadMetrics runs.
	private Context callerContext;
	/**
	 * Decode options that scale images from baseDensity (160) to the device density; rebuilt by
	 * every reloadMetrics and applyDeviceDensity.
	 */
	private BitmapFactory.Options bitmapOptions;
	/**
	 * Keyed by asset file name alone; soft references let the collector drop images under memory
	 * pressure, after which the loaders decode them again.
	 */
	private HashMap<String, SoftReference<Drawable>> drawableCache;
	
	/** 
	 * when insufficient memory signin, save it.
	 */
	private SoftReference<Bitmap> bitmapBuffer;
	
	private int deviceDensity = 0; // device's screen density
	
	/**
	 * Device dpi divided by baseDensity, e.g. 480 / 160 = 3.0.
	 */
	private float dpToPixelRatio = 1f;
	/**
	 * Square root of dpToPixelRatio, about 1.732 at ratio 3.0, used by getFlexablePxSize for dense
	 * small screens.
	 */
	private double densitySqrt = 1;
	
	/**
	 * Opaque value stored and returned by setHintSerial and getHintSerial; nothing in this class
	 * reads it.
	 */
	private Object hintSerial;
	
	/**
	 * Display size in pixels from the last reloadMetrics, so it reflects the orientation at that
	 * moment.
	 */
	private int screenWidth;
	private int screenHeight;
	/**
	 * 系统status bar高度，单位px
	 */
	private int statusBarOffset = -1;
	
	// 签名数据类型范围: 20-39 或 200-399
	public boolean isSignDataType(int dataType){
		// Both ranges are inclusive: 20 and 399 are sign types, while 40 and 199 are not.
		return (dataType >= 20 && dataType <= 39)
				|| (dataType >= 200 && dataType <= 399);
	}
	
	/**
	 * 获取可用区域的高度<br/>
	 * 高度 = 屏幕高度 - 状态栏高度
	 * @return
	 */
	public int getAppUsableAreaHeight(){
		// Subtracts the height measured by the runnable that reloadMetrics posts, e.g. 1920 - 72 =
		// 1848.
		return this.screenHeight - this.statusBarOffset;
	}
	
	public int getAppUsableAreaHeightFullScreen(){
		return this.screenHeight;
	}

	/**
	 * Set by restoreContext and cleared at the end of every reloadMetrics.
	 */
	private boolean needsReconfig = false;
	/**
	 * The tablet class is assumed until reloadMetrics classifies the diagonal.
	 */
	private int screenSizeClass = SCREEN_SIZE_10_INCH; // 默认按平板布局
	/**
	 * Creates the instance once with double-checked locking, then on every call points it at the
	 * caller's application context and re-measures.
	 */
	public static BJCAAnySignConfigManager getInstance(Context cxt) {
		if (instance == null) {
			synchronized (BJCAAnySignConfigManager.class) {    
				if (instance == null) { 
					instance = new BJCAAnySignConfigManager(cxt);    
				}
			}
		}
		// A null context keeps the previous application context.
		if (cxt != null)
		{
			instance.context = cxt.getApplicationContext();
		}

		// callerContext exposes the raw caller to reloadMetrics for this call only, so an Activity
		// can have its status bar measured, and clearing it afterwards stops the Activity from
		// being held. On the first call the constructor has already measured once without a
		// callerContext, so this second reload is the one that schedules the status bar read.
		instance.callerContext = cxt;
		instance.reloadMetrics();
		instance.callerContext = null;
		return instance;
	}
	
	/**
	 * Returns the existing instance and re-measures only if restoreContext marked it stale; it
	 * never creates one, so getInstance(Context) must have run first.
	 */
	public static BJCAAnySignConfigManager getInstance() {
		if(instance.needsReconfig) {
			instance.reloadMetrics();
		}
		return instance;
	}
	
	/**
	 * reloadMetrics does not use drawableCache, so the cache can be created after it.
	 */
	private BJCAAnySignConfigManager(Context cxt){
		this.context = cxt.getApplicationContext();
		this.reloadMetrics();
		
		drawableCache = new HashMap<String, SoftReference<Drawable>>();
		
	}

	/**
	 * Re-measures at once but without a callerContext, so the status bar height is not read again.
	 */
	public void setContext(Context cxt) {
		this.context = cxt.getApplicationContext();
		this.reloadMetrics();
	}
	
	public void saveContext() {
		this.savedContext = context;
	}
	
	public void restoreContext() {
		this.context = this.savedContext;
		this.needsReconfig = true;
	}
	
	/**
	 * Applies a pending re-measure from restoreContext without going through getInstance().
	 */
	public void checkNeedReConfig() {
		if (this.needsReconfig) {
			this.reloadMetrics();
		}
	}
	
	
	
	@SuppressWarnings("deprecation")
	private void reloadMetrics() {
		DisplayMetrics metrics = new DisplayMetrics();
		WindowManager windowManager = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
		windowManager.getDefaultDisplay().getMetrics(metrics);
		
		this.screenWidth = metrics.widthPixels;
		this.screenHeight = metrics.heightPixels;
		
		
		// Two device models, matched by Build.MODEL, are forced into the 7-inch class whatever
		// their measured diagonal.
		if("GIONEE GN5007".equals(Build.MODEL)
				|| "GIONEE GN5007L".equals(Build.MODEL)) {
			screenSizeClass = SCREEN_SIZE_7_INCH;
		}
		else
		{
			// 屏幕对角线尺寸(英寸)
			double diagonal = Math.sqrt(
					Math.pow(screenWidth / metrics.xdpi, 2) 
					+ Math.pow(screenHeight / metrics.ydpi, 2));
			// The diagonal is in inches from physical dpi: 1080 x 1920 at 400 dpi gives sqrt(2.7²
			// + 4.8²) ≈ 5.5, which falls in the 5.5-inch class. Above 7.5 is the 10-inch class,
			// and 6 to 7.5 inclusive is the 7-inch class.
			if(diagonal > 7.5){
				screenSizeClass = SCREEN_SIZE_10_INCH;
			}
			else if(diagonal < 6){
				screenSizeClass = SCREEN_SIZE_5_5_INCH;
			}
			else {
				screenSizeClass = SCREEN_SIZE_7_INCH;
			}
		}
		
		this.deviceDensity = metrics.densityDpi;
		// Float division keeps fractional ratios, e.g. 240 / 160 = 1.5 rather than 1.
		dpToPixelRatio = (float)this.deviceDensity / baseDensity;
		densitySqrt = Math.pow(this.dpToPixelRatio, 0.5);
		
		// inDensity 160 with the target set to the device dpi makes BitmapFactory scale decoded
		// images by dpToPixelRatio, so a 100 px asset becomes 300 px at 480 dpi.
		this.bitmapOptions = new BitmapFactory.Options();
		this.bitmapOptions.inDensity = baseDensity;
		this.bitmapOptions.inScreenDensity = this.deviceDensity;
		this.bitmapOptions.inTargetDensity = this.deviceDensity;
		
		// statusBarOffset is only measured for an Activity caller. The read is posted to the
		// content view so it runs after layout, when the visible frame's top is the status bar
		// height. Until then the field keeps its previous value, initially -1.
		if (this.callerContext instanceof Activity)
		{
			// 遗憾的是，不活到Activity，显示出来也拿不到statusbar的宽高
			// risk: 如果不是activity但是是上下文，statusBarHeight = -1
			Window window = ((Activity) this.callerContext).getWindow();
			View contentView = window.findViewById(Window.ID_ANDROID_CONTENT);
			contentView.post(new Runnable() {			
				@Override
				public void run() {
					Rect statusBarOffset = new Rect();
					// The visible display frame excludes the status bar, so its top is the bar's
					// height in pixels.
					window.getDecorView().getWindowVisibleDisplayFrame(statusBarOffset);
					BJCAAnySignConfigManager.this.statusBarOffset = statusBarOffset.top;
				}
			});
		}
		
		// Cleared once everything is recomputed, but the posted runnable may still update
		// statusBarOffset later.
		this.needsReconfig = false;
	}
	
	
	
	/**
	 * Re-measures and swaps in an empty map, so every cached image is discarded.
	 */
	private void resetCache(){
		
		this.reloadMetrics();
		this.drawableCache = new HashMap<String, SoftReference<Drawable>>();
		
	}
	
	/**
	 * Empties the image cache and recycles the buffered bitmap if the collector has not already
	 * cleared it; if it has, bitmapBuffer keeps the empty reference.
	 */
	public void clearBuffer(){
		if (this.drawableCache != null)
		{
			this.drawableCache.clear();
		}
		
		Bitmap bitmap;
		if (this.bitmapBuffer != null && (bitmap = this.bitmapBuffer.get()) != null)
		{
			// Recycling frees the pixel memory, so anyone holding this bitmap from getBitmapBuffer
			// must not draw it afterwards.
			bitmap.recycle();
			this.bitmapBuffer = null;
		}
	}
	
	/**
	 * Drops cached images and both contexts; getInstance(Context) or setContext must supply a new
	 * context before images or metrics are used again.
	 */
	public void recycle()
	{
		clearBuffer();
		this.context = null;
		this.savedContext = null;
	}
	
	public Drawable getBubble() {
		// This is the only image loaded as a nine-patch, so its stretch regions apply when it is
		// resized.
		return this.loadNinePatch(BUBBLE_FILE);
    }
	
	public Drawable getAARoundPenCap() {
		return this.loadBitmapDrawable(ROUND_PEN_CAP_FILE);
	}
	

	public Drawable getSuperSignBackground() {
		return this.loadBitmapDrawable(BACKGROUND_FILE);
    }  
    
	public Drawable getSuperSignSignBackground() {
		return this.loadBitmapDrawable(SIGN_BACKGROUND_FILE);
    }  
	
	public Drawable getSuperCancel() {
		return this.loadBitmapDrawable(CANCEL_FILE);
	}
	
	public Drawable getSuperSave() {
		return this.loadBitmapDrawable(SAVE_FILE);
	}
	public Drawable getSuperSignDeleteSigned() {
		return this.loadBitmapDrawable(DELETE_FILE);
    }  
	
	public Drawable getSuperSignDeleteSquareSigned() {
		return this.loadBitmapDrawable(DELETE_SQUARE_FILE);
    }  
	
	public Drawable getSuperSignPen() {
		return this.loadBitmapDrawable(PEN_FILE);
    }  
    public Drawable getSuperSignAcrossMiBackground() {  
    	return this.loadBitmapDrawable(ACROSS_MI_BG_FILE);
    }  
    public Drawable getSuperSignCorHorizon() {  
    	return this.loadBitmapDrawable(COR_HORIZON_FILE);
    }  
    public Drawable getSuperSignCorVertical() {  
    	return this.loadBitmapDrawable(COR_VERTICAL_FILE);
    }
    
    
    public Drawable getRowBlueBtnN(){
    	return this.loadBitmapDrawable(BLUE_BTN_N_FILE);
    }
    public Drawable getRowBlueBtnP(){
    	return this.loadBitmapDrawable(BLUE_BTN_P_FILE);
    }
    
    
    public Drawable getRowClearBtn(){
    	return this.loadBitmapDrawable(CLEAR_BTN_FILE);
    }
    
    
    public Drawable getRowMarkpenBtnN(){
    	return this.loadBitmapDrawable(MARKPEN_BTN_N_FILE);
    }
    
    public Drawable getRowMarkpenBtnP(){
    	return this.loadBitmapDrawable(MARKPEN_BTN_P_FILE);
    }
    
    
    public Drawable getRowPenBtnN(){
    	return this.loadBitmapDrawable(PEN_BTN_N_FILE);
    }
    
    public Drawable getRowPenBtnP(){
    	return this.loadBitmapDrawable(PEN_BTN_P_FILE);
    }
    
    
    public Drawable getRowRedBtnN(){
    	return this.loadBitmapDrawable(RED_BTN_N_FILE);
    }
    
    public Drawable getRowRedBtnP(){
    	return this.loadBitmapDrawable(RED_BTN_P_FILE);
    }
    
    
    /**
     * Scans the archive entry by entry and copies the first entry whose name matches exactly,
     * reading 1 KB at a time. It returns null when no entry matches, and the loaders pass that on
     * as a null drawable.
     */
    private byte[] readZipEntry(String zipFile, String entryName) throws IOException {  
        InputStream fis = this.context.getAssets().open(zipFile);  
        ZipInputStream zis = new ZipInputStream(fis);  
        ZipEntry zEntry = null;  
        byte[] buffer = new byte[1024];  
        byte[] rs = null;  
        while ((zEntry = zis.getNextEntry()) != null) {  
            if (zEntry.getName().equals(entryName)) {  
                // find it if enter into this block  
                ByteArrayOutputStream osBuf = new ByteArrayOutputStream();  
                int len = 0;  
                while ((len = zis.read(buffer, 0, 1024)) != -1) {  
                    osBuf.write(buffer, 0, len);  
                }  
                osBuf.flush();  
                rs = osBuf.toByteArray();  
                break;  
            }  
        }  
        zis.close();  
        return rs;  
    }  
    
    
    private Drawable loadNinePatch(String fileName) {
    	SoftReference<Drawable> rsRef;
		Drawable rsDrawable = null;
    	// A cache hit needs both a stored reference and a drawable still held by it; a missing key
    	// or a cleared reference both lead to a fresh decode.
    	if ((rsRef = this.drawableCache.get(fileName)) == null 
    			|| (rsDrawable = rsRef.get()) == null) {
    		
    		try {
    			byte[] databuf;
        		if ((databuf = this.readZipEntry("BJCAAnySignSignatureCore.data", fileName)) == null) {
        			return null;
        		}
    			ByteArrayInputStream bis = new ByteArrayInputStream(databuf);
        		if (this.context != null) {
        			// 传入targetDensity参数让NinePatch drawable生效
        			if (this.screenSizeClass <= SCREEN_SIZE_7_INCH)
        			{
        				rsDrawable = NinePatchDrawable.createFromResourceStream(
            					this.context.getResources(), null, 
            					bis, null, null);
        			}
        			else
        			{
        				rsDrawable = NinePatchDrawable.createFromResourceStream(
            					this.context.getResources(), null, 
            					bis, null, this.bitmapOptions);
        			}
        		}
        		else {
        			rsDrawable = NinePatchDrawable.createFromStream(bis, null);
        		}  
        		
        		// 放入缓存
    			SoftReference<Drawable> sfrNinePatch = new SoftReference<Drawable>(rsDrawable);
    			// A new soft reference replaces any cleared one under the same key.
    			this.drawableCache.put(fileName, sfrNinePatch);
    		} catch (IOException e) {
    			e.printStackTrace();
    			return null;
    		}
    	}
        return rsDrawable;  
        
	}
	
	/**
	 * Follows the same lookup, decode and cache path as loadNinePatch but produces a plain
	 * BitmapDrawable; the constructor that takes Resources gives the drawable that display's
	 * density.
	 */
	private Drawable loadBitmapDrawable(String fileName) {
    	SoftReference<Drawable> rsRef;
		Drawable rsDrawable = null;
    	if ((rsRef = this.drawableCache.get(fileName)) == null 
    			|| (rsDrawable = rsRef.get()) == null) {
    		
    		// 由<Multiple Screen>得
    		try {
    			byte[] buf;
    			if ((buf = this.readZipEntry("BJCAAnySignSignatureCore.data", fileName)) == null) {
    				return null;
    			}
				
        		if (this.context != null) {
        			if (this.screenSizeClass <= SCREEN_SIZE_7_INCH)
        			{
        				rsDrawable = new BitmapDrawable(this.context.getResources(), BitmapFactory.decodeByteArray(buf, 0, buf.length, null));
        			}
        			else
        			{
        				rsDrawable = new BitmapDrawable(this.context.getResources(), BitmapFactory.decodeByteArray(buf, 0, buf.length, this.bitmapOptions));
        			}
        		}
        		else {
        			if (this.screenSizeClass <= SCREEN_SIZE_7_INCH)
        			{
        				rsDrawable = new BitmapDrawable(BitmapFactory.decodeByteArray(buf, 0, buf.length, null));
        			}
        			else
        			{
        				rsDrawable = new BitmapDrawable(BitmapFactory.decodeByteArray(buf, 0, buf.length, this.bitmapOptions));	
        			}
        			
        		}  
        		
        		// 放入缓存
    			SoftReference<Drawable> sfrNinePatch = new SoftReference<Drawable>(rsDrawable);
    			this.drawableCache.put(fileName, sfrNinePatch);
			} catch (IOException e) {
				e.printStackTrace();
				return null;
			}
    	}
        return rsDrawable; 
        
	}
	
	/**
	 * Same as loadBitmapDrawable but reads a second archive, and its entries share drawableCache
	 * with the first archive's images under bare file names.
	 */
	private Drawable loadXsspDrawable(String fileName) {
    	SoftReference<Drawable> rsRef;
		Drawable rsDrawable = null;
    	if ((rsRef = this.drawableCache.get(fileName)) == null 
    			|| (rsDrawable = rsRef.get()) == null) {
    		
    		// 由<Multiple Screen>得
    		try {
    			byte[] buf;
    			if ((buf = this.readZipEntry("XSSP.data", fileName)) == null) {
    				return null;
    			}
    		
        		if (this.context != null) {
        			if (this.screenSizeClass <= SCREEN_SIZE_7_INCH)
        			{
        				rsDrawable = new BitmapDrawable(this.context.getResources(), BitmapFactory.decodeByteArray(buf, 0, buf.length, null));
        			}
        			else
        			{
        				rsDrawable = new BitmapDrawable(this.context.getResources(), BitmapFactory.decodeByteArray(buf, 0, buf.length, this.bitmapOptions));
        			}
        		}
        		else {
        			if (this.screenSizeClass <= SCREEN_SIZE_7_INCH)
        			{
        				rsDrawable = new BitmapDrawable(BitmapFactory.decodeByteArray(buf, 0, buf.length, null));
        			}
        			else
        			{
        				rsDrawable = new BitmapDrawable(BitmapFactory.decodeByteArray(buf, 0, buf.length, this.bitmapOptions));	
        			}
        			
        		}  
        		
        		// 放入缓存
    			SoftReference<Drawable> sfrNinePatch = new SoftReference<Drawable>(rsDrawable);
    			this.drawableCache.put(fileName, sfrNinePatch);
			} catch (IOException e) {
				e.printStackTrace();
				return null;
			}
    	}
        return rsDrawable; 
        
	}
    
    /**
     * Returns the cached StateListDrawable for the key, or caches a new empty one for the caller
     * to fill with states. The cached value is cast, so the key must not be one the image loaders
     * also use.
     */
    private StateListDrawable getOrCreateStateList(String fileName) {
    	// used for drawable signal states
    	SoftReference<Drawable> rsRefDrawableBackground;
    	
    	String bkname = fileName;
    	
    	StateListDrawable stateList;
    	if ((rsRefDrawableBackground = this.drawableCache.get(bkname)) == null 
    			|| (stateList = (StateListDrawable) rsRefDrawableBackground.get()) == null)
        {
            stateList = new StateListDrawable(); 
            
            rsRefDrawableBackground = new SoftReference<Drawable>(stateList);
            
            
            this.drawableCache.put(bkname, rsRefDrawableBackground);
        }
        return stateList;  
    }

	public boolean isFHDScreenRes() {
		// Compares total pixel count, so 1920 x 1080 in either orientation qualifies, while 1280 x
		// 800 (1,024,000 < 2,073,600) does not.
		if (this.screenWidth * this.screenHeight >= 1920 * 1080)
		{
			return true;
		}
		
		return false;
	}
	
	public boolean isBelow7InchDevice() {
		if (this.screenSizeClass <= SCREEN_SIZE_7_INCH)
		{
			return true;
		}
		
		return false;
	}

	public int getStatusBarHeight() {
		// Stays -1 until an Activity-triggered measurement has run.
		return this.statusBarOffset;
	}
	

	public int getScreenWidthPixals() {
		return this.screenWidth;
	}
	
	public int getScreenHeightPixals() {
		return this.screenHeight;
	}
	
	/**
	 * This method returns the status bar height in pixals.
	 * @return
	 */
	public int getSystemBarHeight()
	{
		// Reads the platform's status_bar_height dimension; without a context, or when the
		// identifier is not found, it falls back to 48 dp, e.g. 144 px at ratio 3.0.
		if (this.context != null)
		{
			try
			{
				Resources resources = this.context.getResources();
		        int resourceId = resources.getIdentifier("status_bar_height", "dimen", "android");
		        if (resourceId > 0)
		        {
		        	return resources.getDimensionPixelSize(resourceId);
		        }
		    }
		    catch (Resources.NotFoundException e)
		    {
		        e.printStackTrace();
		    }
		}
        
	    return this.dipToPixel(48);
	}
	
	public float getDpToPixalRatio()
	{
		return this.dpToPixelRatio;
	}
	
	/**
	 * px 转 pt: px / dpToPixelRatio * ptScale + 1
	 * 
	 * @return int
	 */
	public int pixelToPt (int pteCount){
		// For 300 px at ratio 3.0: 300 / 3 = 100, × 0.45 = 45, + 1 = 46 pt, and the cast
		// truncates.
		return (int) ((((float)pteCount) / this.dpToPixelRatio) * this.ptScale + 1); 
		
	}
	
	 /** convert pixel to dp or sp  
     *   
     * @param pxValue  
     * @return  
     */  
    public  int pixelToDp(int pxValue) {  
    	// Adds 1 before truncating, so 300 px at ratio 3.0 gives 101, not 100.
    	return (int) (pxValue / dpToPixelRatio + 1);  
    }  
	
	/**
	 * px = dp * (dpi/160)
	 * dpi = metrics.densityDpi
	 * @param dipValue
	 * @return
	 */
	public int dipToPixel(int dipValue){
		
		// Adding 0.5 rounds half up for positive values: 7 dp at ratio 1.5 is 10.5, which becomes
		// 11.
		return (int) (dipValue * this.dpToPixelRatio + 0.5f);
	}
	
	public float dipToPixel(float dipValue){
		
		// Does no rounding, so fractional sizes survive, e.g. 2.5 dp at ratio 3.0 is 7.5 px.
		return dipValue * this.dpToPixelRatio ;
	}
	
	public int getFitPxSize(int pxSize){
		// On the two smaller classes the value is already in pixels; tablets treat it as dp, so 20
		// at 240 dpi becomes 30 px.
		if (this.screenSizeClass <= SCREEN_SIZE_7_INCH)
		{
			return pxSize;
		}

		return this.dipToPixel(pxSize);  
	}
	
	public float getFitPxSize(float pxSize){
		if (this.screenSizeClass <= SCREEN_SIZE_7_INCH)
		{
			return pxSize;
		}

		return this.dipToPixel(pxSize);  
	}
	
	/**
	 * 小屏设备按像素密度调整尺寸，其他设备按dp转px
	 * @param standSize
	 * @return
	 */
	public int getFlexablePxSize(int standSize){
		int currentDensity = this.deviceDensity;
		int resultSize = 0;
		
		// On small screens, 160–239 dpi keeps the size and below 160 scales by the ratio (20 at
		// 120 dpi gives 15). At 240 dpi and above it scales by the square root, which damps the
		// growth (20 at 480 dpi gives (int)34.64 = 34). Tablets use plain dp conversion.
		if (this.screenSizeClass <= SCREEN_SIZE_7_INCH)
		{
			if (baseDensity <= currentDensity && currentDensity < 240)
			{
				resultSize = standSize;
			}
			else if (currentDensity <= baseDensity)
			{
				resultSize = this.dipToPixel(standSize);
			}
			else
			{
				resultSize = (int) (this.densitySqrt * standSize);
			}
		}
		else
		{
			resultSize = this.dipToPixel(standSize);
		}

		return resultSize;  
	}
	
	public int getDeviceDensity() {
		return deviceDensity;
	}
	
	/**
	 * Recomputes only the density-derived fields, the same way reloadMetrics does, and leaves the
	 * screen size and size class unchanged.
	 */
	private void applyDeviceDensity(int density) {
		this.deviceDensity = density;
		this.dpToPixelRatio = (float)this.deviceDensity / baseDensity;
		this.densitySqrt = Math.pow(this.dpToPixelRatio, 0.5);
		
		this.bitmapOptions = new BitmapFactory.Options();
		this.bitmapOptions.inDensity = baseDensity;
		this.bitmapOptions.inScreenDensity = this.deviceDensity;
		this.bitmapOptions.inTargetDensity = this.deviceDensity;
	}
	
	public int getScreenSize() {
		return screenSizeClass;
	}
	
	private void setScreenSizeClass(int size) {
		screenSizeClass = size;
	}
	
	/**
	 * Returns null both when nothing was set and when the collector has cleared the bitmap.
	 */
	public Bitmap getBitmapBuffer() {
		if (this.bitmapBuffer != null)
		{
			return this.bitmapBuffer.get();
		}
		
		return null;
	}

	public void setBitmapBuffer(Bitmap bitmapBuffer) {
		if (this.bitmapBuffer != null)
		{
			// Clears the old reference without recycling its bitmap.
			this.bitmapBuffer.clear();
		}
		this.bitmapBuffer = new SoftReference<Bitmap>(bitmapBuffer);
	}
	
	public Object getHintSerial() {
		return hintSerial;
	}

	public void setHintSerial(Object hintSerial) {
		this.hintSerial = hintSerial;
	}

	/**
	 * Truncates toward zero, e.g. 2.9 gives 2 and -1.7 gives -1.
	 */
	private static final int floatToInt(float value)
	{
		return (int) value;
	}

	private SoftReference<Bitmap> spareBitmap;
	private String pendingName;
	private String pendingPath;
	
	
	/*********************************************************************************
	 *********************************************************************************
	 *********                  static field and method                        *******
	 *********************************************************************************
	 *********************************************************************************/
    

	private static final String BUBBLE_FILE = "bubble.png";
	private static final String BACKGROUND_FILE = "supersign_background.png";
	private static final String SIGN_BACKGROUND_FILE = "supersign_signbackground.png";
	// draw指定的笔触
	private static final String PEN_FILE = "supersign_pen.png";
	private static final String ACROSS_MI_BG_FILE = "supersign_across_mi_bj.png";  
	private static final String COR_HORIZON_FILE = "supersign_cor_horizon.png";
	private static final String COR_VERTICAL_FILE = "supersign_cor_vertical.png";
	private static final String CANCEL_FILE = "supersign_cancel.png";
	private static final String SAVE_FILE = "supersign_save.png";
	private static final String DELETE_FILE = "delete_btn.png";
	private static final String DELETE_SQUARE_FILE = "delete_btn_square.png";
	private static final String BLUE_BTN_N_FILE = "blue_btn_n.png";
	private static final String BLUE_BTN_P_FILE = "blue_btn_p.png";
	private static final String CLEAR_BTN_FILE = "clear_btn.png";
	private static final String MARKPEN_BTN_N_FILE = "markPen_btn_n.png";
	private static final String MARKPEN_BTN_P_FILE = "markPen_btn_p.png";
	private static final String PEN_BTN_N_FILE = "pen_btn_n.png";
	private static final String PEN_BTN_P_FILE = "pen_btn_p.png";
	private static final String RED_BTN_N_FILE = "red_btn_n.png";
	private static final String RED_BTN_P_FILE = "red_btn_p.png";
	
	// aa 默认笔触帽
	private static final String ROUND_PEN_CAP_FILE = "aa_round_pen_cap.png";
	
}

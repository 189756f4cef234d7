/*
 * Singleton that works out screen metrics from the current Context and serves UI drawables and
 * config values read from entries of a zip archive in the app assets. getInstance creates the
 * shared instance, updates its config name and context, and reruns initMetrics whenever
 * needsReconfig is set. initMetrics sorts the screen into one of three size types and sets the
 * density fields and decode options that the drawable loaders and the size conversions read. Every
 * image and config lookup goes through readAssetEntry, and decoded drawables are kept in
 * drawableCache under soft references keyed by entry name. The no-argument getInstance reads the
 * shared instance directly, so the two-argument form must have run first.
 */
package cn.org.bjca.anysign.android.R3.api.config;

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
import android.os.Build;
import android.util.DisplayMetrics;
import android.util.StateSet;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import cn.org.bjca.anysign.android.R3.api.exceptions.BadFormatException;
import cn.org.bjca.anysign.android.R3.api.exceptions.ConfigNotFoundException;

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
	 * Used for display metrics, assets, resources and package queries; getInstance, setContext and
	 * restoreContext replace it and recycle nulls it.
	 */
	private Context context;
	/**
	 * Holds a context between saveContext and restoreContext.
	 */
	private Context savedContext;
	/**
	 * When non-null, readConfigValue reads the entry "<configName>.config" instead of CONFIG_FILE.
	 */
	private String configName;
	/**
	 * screenWidth and screenHeight are the display size in pixels, refreshed by initMetrics.
	 */
	private int screenWidth, screenHeight, reserveHeight;
	/**
	 * Extra factor applied by pixelToPt after converting pixels to dp.
	 */
	private static final float PT_SCALE = 0.45f;
	/**
	 * Used as the source density of decoded bitmaps and as a boundary in getFlexablePxSize.
	 */
	private static final int BASE_DENSITY = 160;
	private static ConfigManager instance = null;
	private int deviceDensity = 0;
	/**
	 * Device dpi divided by 160, e.g. 320 dpi gives 2.0; set in setDensity.
	 */
	private float dpToPixelRatio = 1.0f;
	/**
	 * Square root of dpToPixelRatio, e.g. about 1.414 at 320 dpi; used by getFlexablePxSize for
	 * dense small screens.
	 */
	private double densityScale = 1.0d;
	/**
	 * The cast truncates toward zero, so 68.5 becomes 68.
	 */
	private static final int floatToInt(float f) {
		return (int) f;
	}

	// screen size type
	private boolean needsReconfig = true;
	/**
	 * The size types ascend, so the checks "<= SCREEN_SIZE_7_INCH" elsewhere mean the 5.5-inch or
	 * 7-inch class.
	 */
	public static final int SCREEN_SIZE_5_5_INCH = 0;
	public static final int SCREEN_SIZE_7_INCH = 1;
	public static final int SCREEN_SIZE_10_INCH = 2;
	/**
	 * Holds the 10-inch class only until the constructor's initMetrics call replaces it.
	 */
	private int screenSizeType = SCREEN_SIZE_10_INCH;
	/**
	 * Keyed by archive entry name for images and by the state-list keys for state lists; soft
	 * references let the VM reclaim entries, after which they are rebuilt on demand.
	 */
	private HashMap<String, SoftReference<Drawable>> drawableCache;
	// common cache
	private SoftReference<Bitmap> bitmapBuffer = null;
	private SoftReference<Bitmap> spareBitmap = null;
	/**
	 * Opaque value kept for callers through getHintSerial and setHintSerial; this class never
	 * reads it.
	 */
	private Object hintSerial = null;

	// config cache
	private int statusBarHeight = -1;
	/**
	 * Cached config values, filled lazily by their getters and reset to null by getInstance when
	 * the config name changes.
	 */
	private String sealType, serverCert;
	/**
	 * Built by setDensity; drawables on 10-inch screens are decoded with these options.
	 */
	private BitmapFactory.Options decodeOptions;

	// config keys and entries inside the assets archive
	private static final String XSS_DATA_FILE_NAME = "XSS.data";
	private static final String SEAL_TYPE_KEY = "SEAL_TYPE";
	private static final String SERVER_CERT_KEY = "SERVER_CERT";
	private static final String SINGLE_BACKGROUND_SMALL_FILE = "single_background_small.png";
	private static final String MULTIPLE_BACKGROUND_FILE = "multiple_background.jpg";
	private static final String MULTIPLE_BACKGROUND_SCROLL_FILE = "multiple_background_scroll.png";
	/**
	 * Default config entry read when configName is null.
	 */
	private static final String CONFIG_FILE = "XSS.config";
	private static final String ERASER_FILE = "eraser.png";
	private static final String PEN_FILE = "pen.png";
	private static final String OK_FILE = "ok.png";
	private static final String CANCEL_FILE = "cancel.png";
	private static final String CLEAR_FILE = "clear.png";
	private static final String ERASER_PRESSED_FILE = "eraser_pressed.png";
	private static final String PEN_PRESSED_FILE = "pen_pressed.png";
	private static final String OK_PRESSED_FILE = "ok_pressed.png";
	private static final String CANCEL_PRESSED_FILE = "cancel_pressed.png";
	private static final String CLEAR_PRESSED_FILE = "clear_pressed.png";
	private static final String DOODLE_FRAME_FILE = "doodle_frame.png";
	private static final String SIG_LOCATOR_FRAME_FILE = "sig_locator_frame.png";
	private static final String ROUND_PEN_CAP_FILE = "aa_round_pen_cap.png";
	private static final String DELETE_FILE = "delete.png";
	private static final String DELETE_PRESSED_FILE = "delete_pressed.png";
	private static final String GRID_DELETE_FILE = "grid_delete.png";
	private static final String GRID_DELETE_PRESSED_FILE = "grid_delete_p.png";
	private static final String SCROLL_UP_FILE = "scroll_up.png";
	private static final String SCROLL_UP_PRESSED_FILE = "scroll_up_pressed.png";
	private static final String SCROLL_DOWN_FILE = "scroll_down.png";
	private static final String SCROLL_DOWN_PRESSED_FILE = "scroll_down_pressed.png";
	private static final String BUBBLE_FILE = "bubble.png";
	private static final String RECORD_INFORMER_FILE = "record_informer.png";
	private static final String PHOTO_SHOOT_FILE = "photo_shoot.png";
	/**
	 * The three state-list names are drawableCache keys only, never archive entries.
	 */
	private static final String CAMERA_SWITCH_STATE_LIST = "state_list_camera_switch";
	private static final String CAMERA_FRONT_FILE = "camera_use_front.png";
	private static final String CAMERA_BACK_FILE = "camera_use_back.png";
	private static final String CAMERA_BACK_DISABLED_FILE = "camera_use_back_disabled.png";
	private static final String CAMERA_FRONT_DISABLED_FILE = "camera_use_front_disabled.png";
	private static final String PIC_PREVIEW_OK_STATE_LIST = "btn_pic_preview_ok";
	private static final String PIC_PREVIEW_CANCEL_STATE_LIST = "btn_pic_preview_cancel";
	private static final String PHOTO_BUTTON_FILE = "photo_btn.png";
	private static final String PHOTO_BUTTON_PRESSED_FILE = "photo_btn_pressed.png";
	private static final String TWO_SCREEN_EDIT_BG_FILE = "two_screen_edit_background.png";
	private static final String TWO_SCREEN_DOODLE_FRAME_FILE = "two_screen_doodle_frame.png";
	private static final String TWO_SCREEN_BG_FILE = "two_screen_background.png";
	
	/**
	 * Creates the instance on first call, which needs a non-null context because the constructor
	 * reads display metrics. A new, different configName clears the cached seal type and server
	 * cert so they are reread from the new file. A null configName or null context keeps the
	 * previous value.
	 */
	public static ConfigManager getInstance(Context context, String configName) {
		if (instance == null)
			instance = new ConfigManager(context);
		if (configName != null && !configName.equals(instance.configName)) {
			instance.configName = configName;
			instance.sealType = instance.serverCert = null;
		}
		if (context != null)
			instance.context = context;
		if (instance.needsReconfig)
			instance.initMetrics();
		return instance;
	}

	public static ConfigManager getInstance() {
		if (instance.needsReconfig)
			instance.initMetrics();
		return instance;
	}

	/**
	 * initMetrics runs before drawableCache exists, which works because initMetrics never touches
	 * the cache.
	 */
	private ConfigManager(Context context) {
		this.context = context;
		initMetrics();
		drawableCache = new HashMap<String, SoftReference<Drawable>>();
	}

	/**
	 * Unlike restoreContext, this recomputes metrics at once rather than on the next getInstance
	 * or checkNeedReConfig.
	 */
	public void setContext(Context context) {
		this.context = context;
		initMetrics();
	}

	public void saveContext() {
		savedContext = context;
	}

	/**
	 * Only sets the flag, so metrics still describe the previous context until getInstance or
	 * checkNeedReConfig runs.
	 */
	public void restoreContext() {
		context = savedContext;
		needsReconfig = true;
	}

	public void checkNeedReConfig() {
		if (needsReconfig)
			initMetrics();
	}

	/**
	 * Diagonal inches come from the pixel sizes and physical dpi, e.g. 1080x1920 at 401 dpi on
	 * both axes gives sqrt(2.693² + 4.788²) ≈ 5.49, so the 5.5-inch class. Above 7.5 inches is the
	 * 10-inch class, below 6 is the 5.5-inch class, and 6 through 7.5 inclusive is the 7-inch
	 * class.
	 */
	private void initMetrics() {
		DisplayMetrics dm = new DisplayMetrics();
		WindowManager wm = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
		wm.getDefaultDisplay().getMetrics(dm);
		screenWidth = dm.widthPixels;
		screenHeight = dm.heightPixels;
		double x = Math.pow(screenWidth / dm.xdpi, 2.0d);
		double y = Math.pow(screenHeight / dm.ydpi, 2.0d);
		double inches = Math.sqrt(x + y);
		int s = 0;
		if (inches > 7.5d) {
			s = SCREEN_SIZE_10_INCH;
		} else if (inches < 6d) {
			s = SCREEN_SIZE_5_5_INCH;
		} else {
			s = SCREEN_SIZE_7_INCH;
		}

		setScreenSizeType(s);
		setDensity(dm.densityDpi);
		
		// The visible frame is only valid after layout, so it is read in a runnable posted to the
		// content view; until that runs, statusBarHeight stays -1 or keeps its earlier value.
		// Non-Activity contexts never update it.
		if (context instanceof Activity) {
			final Window win = ((Activity) context).getWindow();
			View contentView = win.findViewById(android.R.id.content);
			contentView.post(new Runnable() {
				@Override
				public void run() {
					Rect r = new Rect();
					win.getDecorView().getWindowVisibleDisplayFrame(r);
					statusBarHeight = r.top;
					int contentViewTop = win.findViewById(android.R.id.content)
							.getTop();
				}
			});
		}

		// Cleared last, so getInstance and checkNeedReConfig skip recomputation until
		// restoreContext sets the flag again.
		needsReconfig = false;
	}

	private void resetCache() {
		initMetrics();
		drawableCache = new HashMap<String, SoftReference<Drawable>>();
	}

	/**
	 * The buffered bitmap is recycled and dropped only if the VM has not already reclaimed it.
	 */
	public void clearBuffer() {
		if (drawableCache != null)
			drawableCache.clear();
		if (bitmapBuffer != null) {
			Bitmap buff = bitmapBuffer.get();
			if (buff != null) {
				buff.recycle();
				bitmapBuffer = null;
			}
		}
	}

	/**
	 * Afterwards any call that reaches context, such as an asset read or a metrics refresh, throws
	 * NullPointerException until a new context is supplied.
	 */
	public void recycle() {
		clearBuffer();
		context = null;
		savedContext = null;
	}

	public Drawable getMultiBackgroundScroll() {
		return loadNinePatch(MULTIPLE_BACKGROUND_SCROLL_FILE);
	}

	public Drawable getBubble() {
		return loadNinePatch(BUBBLE_FILE);
	}

	public Drawable getPhotoShoot() {
		return loadBitmapDrawable(PHOTO_SHOOT_FILE);
	}

	/**
	 * Decodes on every call without caching; returns null when the entry is absent or the read
	 * fails.
	 */
	public Bitmap getRecordInformer() {
		try {
			byte[] data = readAssetEntry(RECORD_INFORMER_FILE);
			if (data == null)
				return null;
			return BitmapFactory.decodeByteArray(data, 0, data.length);
		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;
	}

	public Drawable getSingleBackground() {
		return loadNinePatch(SINGLE_BACKGROUND_SMALL_FILE);
	}

	public Drawable getSigLocatorFrame() {
		return loadNinePatch(SIG_LOCATOR_FRAME_FILE);
	}

	public Drawable getDoodleFrameWork() {
		return loadBitmapDrawable(DOODLE_FRAME_FILE);
	}

	public Drawable getMultipleBackground() {
		return loadBitmapDrawable(MULTIPLE_BACKGROUND_FILE);
	}

	public Drawable getScrollUp() {
		return loadBitmapDrawable(SCROLL_UP_FILE);
	}

	public Drawable getScrollUpPressed() {
		return loadBitmapDrawable(SCROLL_UP_PRESSED_FILE);
	}

	public Drawable getScrollDown() {
		return loadBitmapDrawable(SCROLL_DOWN_FILE);
	}

	public Drawable getScrollDownPressed() {
		return loadBitmapDrawable(SCROLL_DOWN_PRESSED_FILE);
	}

	public Drawable getOK() {
		return loadBitmapDrawable(OK_FILE);
	}

	public Drawable getOKP() {
		return loadBitmapDrawable(OK_PRESSED_FILE);
	}

	public Drawable getClear() {
		return loadBitmapDrawable(CLEAR_FILE);
	}

	public Drawable getClearP() {
		return loadBitmapDrawable(CLEAR_PRESSED_FILE);
	}

	public Drawable getEraser() {
		return loadBitmapDrawable(ERASER_FILE);
	}

	public Drawable getEraserP() {
		return loadBitmapDrawable(ERASER_PRESSED_FILE);
	}

	public Drawable getPen() {
		return loadBitmapDrawable(PEN_FILE);
	}

	public Drawable getPenP() {
		return loadBitmapDrawable(PEN_PRESSED_FILE);
	}

	public Drawable getCancel() {
		return loadBitmapDrawable(CANCEL_FILE);
	}

	public Drawable getCancelP() {
		return loadBitmapDrawable(CANCEL_PRESSED_FILE);
	}

	public Drawable getDelete() {
		return loadBitmapDrawable(DELETE_FILE);
	}

	public Drawable getDeleteP() {
		return loadBitmapDrawable(DELETE_PRESSED_FILE);
	}

	public Drawable getGridDelete() {
		return loadBitmapDrawable(GRID_DELETE_FILE);
	}

	public Drawable getGridDeleteP() {
		return loadBitmapDrawable(GRID_DELETE_PRESSED_FILE);
	}

	public Drawable getTwoScreenMainBg() {
		return loadNinePatch(TWO_SCREEN_BG_FILE);
	}

	public Drawable getTwoScreenDoodleFrame() {
		return loadBitmapDrawable(TWO_SCREEN_DOODLE_FRAME_FILE);
	}

	public Drawable getTwoScreenEditBg() {
		return loadNinePatch(TWO_SCREEN_EDIT_BG_FILE);
	}

	public Drawable getAARoundPenCap() {
		return loadBitmapDrawable(ROUND_PEN_CAP_FILE);
	}

	/**
	 * Cached after the first successful read; a thrown exception leaves the field null, so the
	 * next call tries again.
	 */
	public String getServerCert() throws ConfigNotFoundException,
			BadFormatException {
		if (serverCert != null)
			return serverCert;
		serverCert = readConfigValue(SERVER_CERT_KEY);
		return serverCert;
	}

	public String getSealType() throws ConfigNotFoundException,
			BadFormatException {
		if (sealType != null)
			return sealType;
		sealType = readConfigValue(SEAL_TYPE_KEY);
		return sealType;
	}

	/**
	 * A non-null current drawable shows the cached list was already filled, so states are added
	 * only once per cache entry. StateListDrawable uses the first matching state set, so the
	 * enabled and checked pair picks the front image and WILD_CARD comes last as the fallback.
	 */
	public StateListDrawable getCameraSwitchBg() {
		StateListDrawable bg = getStateListDrawable(CAMERA_SWITCH_STATE_LIST);
		if (bg.getCurrent() != null)
			return bg;
		bg.addState(
				new int[] { android.R.attr.state_enabled,
						android.R.attr.state_checked },
				loadBitmapDrawable(CAMERA_FRONT_FILE));
		bg.addState(
				new int[] { android.R.attr.state_enabled,
						-android.R.attr.state_checked },
				loadBitmapDrawable(CAMERA_BACK_FILE));
		
		bg.addState(
				new int[] { -android.R.attr.state_enabled,
						-android.R.attr.state_checked },
				loadBitmapDrawable(CAMERA_BACK_DISABLED_FILE));
		bg.addState(
				new int[] { -android.R.attr.state_enabled,
						android.R.attr.state_checked },
				loadBitmapDrawable(CAMERA_FRONT_DISABLED_FILE));
		bg.addState(
				StateSet.WILD_CARD,
				loadBitmapDrawable(CAMERA_BACK_DISABLED_FILE));
		
		return bg;
	}

	/**
	 * States are matched in the order added, with WILD_CARD last catching anything unmatched.
	 */
	public StateListDrawable getPicPreviewBtnOkBg() {
		StateListDrawable bg = getStateListDrawable(PIC_PREVIEW_OK_STATE_LIST);
		if (bg.getCurrent() != null)
			return bg;
		bg.addState(new int[] { -android.R.attr.state_pressed },
				loadNinePatch(PHOTO_BUTTON_FILE));
		bg.addState(new int[] { android.R.attr.state_pressed },
				loadNinePatch(PHOTO_BUTTON_PRESSED_FILE));
		bg.addState(new int[] { android.R.attr.state_focused },
				loadNinePatch(PHOTO_BUTTON_PRESSED_FILE));
		bg.addState(StateSet.WILD_CARD,
				loadNinePatch(PHOTO_BUTTON_FILE));
		return bg;
	}

	public StateListDrawable getPicPreviewBtnCalcelBg() {
		StateListDrawable bg = getStateListDrawable(PIC_PREVIEW_CANCEL_STATE_LIST);
		if (bg.getCurrent() != null)
			return bg;
		bg.addState(new int[] { -android.R.attr.state_pressed },
				loadNinePatch(PHOTO_BUTTON_FILE));
		bg.addState(new int[] { android.R.attr.state_pressed },
				loadNinePatch(PHOTO_BUTTON_PRESSED_FILE));
		bg.addState(new int[] { android.R.attr.state_focused },
				loadNinePatch(PHOTO_BUTTON_PRESSED_FILE));
		bg.addState(StateSet.WILD_CARD,
				loadNinePatch(PHOTO_BUTTON_FILE));
		return bg;
	}

	/**
	 * Compares each entry of PermissionRegistry.REQUIRED_PERMISSIONS with the manifest's requested
	 * permissions and returns the missing ones in registry order, e.g. [CAMERA] when only that one
	 * is absent. Any exception is printed and the list built so far is returned.
	 */
	public ArrayList<String> getUnsupportedPermissions() {
		ArrayList<String> unsupportPermission = new ArrayList<String>();
		try {
			PackageInfo packageInfo = context.getPackageManager()
					.getPackageInfo(context.getPackageName(),
							PackageManager.GET_PERMISSIONS);
			String[] permissions = packageInfo.requestedPermissions;
			String[] required = PermissionRegistry.REQUIRED_PERMISSIONS;
			for (int i = 0, len = required.length; i < len; i++) {
				boolean exist = false;
				if (permissions != null)
					for (String permission : permissions) {
						if (permission.equals(required[i])) {
							exist = true;
							break;
						}
					}
				if (!exist)
					unsupportPermission.add(required[i]);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return unsupportPermission;
	}
	
	/**
	 * Same check as getUnsupportedPermissions, matching manifest activity names against the class
	 * names in ActivityRegistry.ACTIVITY_NAMES.
	 */
	public ArrayList<String> getUndeclaredActivities() {
		ArrayList<String> unsupportActivities = new ArrayList<String>();
		try {
			PackageInfo packageInfo = context.getPackageManager()
					.getPackageInfo(context.getPackageName(),
							PackageManager.GET_ACTIVITIES);
			ActivityInfo[] infos = packageInfo.activities;
			String[] required = ActivityRegistry.ACTIVITY_NAMES;
			for (int i = 0, len = required.length; i < len; i++) {
				boolean exist = false;
				if (infos != null)
					for (ActivityInfo info : infos) {
						if (info.name.equals(required[i])) {
							exist = true;
							break;
						}
					}
				if (!exist)
					unsupportActivities.add(required[i]);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return unsupportActivities;
	}
	
	/**
	 * With configName "bank" the entry read is "bank.config". A missing entry or an I/O failure
	 * gives BadFormatException, and a missing key gives ConfigNotFoundException.
	 */
	private String readConfigValue(String key) throws ConfigNotFoundException,
			BadFormatException {

		try {
			String config = configName == null ? CONFIG_FILE : configName
					+ ".config";
			
			byte[] data = readAssetEntry(config);
			if (data == null)
				throw new BadFormatException(
						"error occured while trying to load config file.");
			// GbkProperties turns the stored values back into gb2312 text when they are read.
			GbkProperties props = new GbkProperties();
			props.load(new ByteArrayInputStream(data));
			String v = props.getProperty(key);
			if (v == null)
				throw new ConfigNotFoundException("property not found:" + key);
			else
				return v;

		} catch (IOException e) {
			e.printStackTrace();
			throw new BadFormatException(
					"error occured while trying to load config file, check xss.data in your assets folder",
					e);
		}
	}

	/**
	 * Reopens the asset archive and scans entries from the start on each call, copying the first
	 * entry whose name matches exactly in 1024-byte chunks. Returns null when no entry matches.
	 */
	private byte[] readAssetEntry(String name) throws IOException {
		InputStream src = context.getAssets().open(XSS_DATA_FILE_NAME);
		ZipInputStream in = new ZipInputStream(src);
		byte[] buff = new byte[1024];
		int size = 0;
		ZipEntry entry = null;
		byte[] data = null;
		while ((entry = in.getNextEntry()) != null) {
			if (entry.getName().equals(name)) {
				ByteArrayOutputStream bo = new ByteArrayOutputStream();
				while ((size = in.read(buff, 0, buff.length)) != -1) {
					bo.write(buff, 0, size);
				}
				bo.flush();
				data = bo.toByteArray();
				break;
			}
		}
		in.close();
		return data;
	}

	/**
	 * Returns the cached drawable if its reference is still alive, otherwise decodes and caches
	 * it. The 5.5-inch and 7-inch classes decode with default options, and the 10-inch class
	 * decodes with decodeOptions, which scale from 160 dpi to the device density.
	 */
	private Drawable loadNinePatch(String FILE_NAME) {
		try {
			Drawable cache = null;
			SoftReference<Drawable> ref = drawableCache.get(FILE_NAME);
			if (ref != null) {
				cache = ref.get();
				if (cache != null)
					return cache;
			}
			byte[] data = readAssetEntry(FILE_NAME);

			if (data == null)
				return null;
			ByteArrayInputStream in = new ByteArrayInputStream(data);
			Drawable draw = null;
			// Without a context the image is decoded with no Resources and no density options.
			if (context != null) {
				if (screenSizeType <= SCREEN_SIZE_7_INCH)
					draw = NinePatchDrawable.createFromResourceStream(
							context.getResources(), null, in, null, null);
				else
					draw = NinePatchDrawable.createFromResourceStream(
							context.getResources(), null, in, null,
							decodeOptions);
			} else {
				draw = NinePatchDrawable.createFromStream(in, null);
			}

			drawableCache.put(FILE_NAME, new SoftReference<Drawable>(draw));
			in.close();
			return draw;
		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Same caching as loadNinePatch. On 10-inch screens decodeOptions scale by device dpi / 160,
	 * so a 100-pixel-wide image at 240 dpi decodes 150 pixels wide; smaller screens keep the
	 * file's pixel size.
	 */
	private Drawable loadBitmapDrawable(String FILE_NAME) {
		try {
			Drawable cache = null;
			SoftReference<Drawable> ref = drawableCache.get(FILE_NAME);
			if (ref != null) {
				cache = ref.get();
				if (cache != null)
					return cache;
			}
			byte[] data = readAssetEntry(FILE_NAME);

			if (data == null)
				return null;
			BitmapFactory.Options opts = decodeOptions;
			BitmapDrawable draw = null;
			if (context != null) {
				if (screenSizeType <= SCREEN_SIZE_7_INCH)
					draw = new BitmapDrawable(context.getResources(),
							BitmapFactory.decodeByteArray(data, 0, data.length,
									null));
				else
					draw = new BitmapDrawable(context.getResources(),
							BitmapFactory.decodeByteArray(data, 0, data.length,
									opts));
			} else {
				if (screenSizeType <= SCREEN_SIZE_7_INCH)
					draw = new BitmapDrawable(BitmapFactory.decodeByteArray(
							data, 0, data.length, null));
				else
					draw = new BitmapDrawable(BitmapFactory.decodeByteArray(
							data, 0, data.length, opts));
			}
			drawableCache.put(FILE_NAME, new SoftReference<Drawable>(draw));
			return draw;
		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Returns the cached list or a new empty one that is cached at once, so callers fill the same
	 * instance they get. The cast assumes each key is used only for state lists.
	 */
	private StateListDrawable getStateListDrawable(String FILE_NAME) {
		StateListDrawable cache = null;
		SoftReference<Drawable> ref = drawableCache.get(FILE_NAME);
		if (ref != null) {
			cache = (StateListDrawable) ref.get();
			if (cache != null) {
				return cache;
			}
		}
		cache = new StateListDrawable();
		drawableCache.put(FILE_NAME, new SoftReference<Drawable>(cache));
		return cache;
	}

	// device information
	public boolean isFHDScreenRes() {
		// Compares total pixel count with 2,073,600, so orientation does not matter and 1200x1920
		// also counts.
		if (screenWidth * screenHeight >= 1080 * 1920) {
			return true;
		} else
			return false;
	}

	public boolean isBelow7InchDevice() {
		if (screenSizeType <= ConfigManager.SCREEN_SIZE_7_INCH)
			return true;
		else
			return false;
	}

	public int getStatusBarHeight() {
		return statusBarHeight;
	}

	public int getAppUsableAreaHeightFullScreen() {
		int h = screenHeight;
		// On API level 12 and below the system bar height is also subtracted from the screen
		// height.
		if (Build.VERSION.SDK_INT <= 12)
			h = h - getSystemBarHeight();
		return h;
	}

	/**
	 * statusBarHeight is -1 before the posted runnable has run, which makes the result one pixel
	 * larger than the screen height.
	 */
	public int getAppUsableAreaHeight() {
		if (Build.VERSION.SDK_INT <= 12) {
			return screenHeight - getSystemBarHeight() - statusBarHeight;
		} else {
			return screenHeight - statusBarHeight;
		}
	}

	public int getScreenWidthPixals() {
		return screenWidth;
	}

	public int getScreenHeightPixals() {
		return screenHeight;
	}

	/**
	 * True for type 20 through 39 or 200 through 399, both ranges inclusive.
	 */
	public boolean isSignDataType(int type) {
		if (type >= 20 && type <= 39) {
			return true;
		} else if (type >= 200 && type <= 399) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Reads the platform dimen "status_bar_height" when it exists; otherwise falls back to 48 dp,
	 * e.g. 96 pixels at 320 dpi.
	 */
	public int getSystemBarHeight() {
		if (context != null) {
			try {
				Resources resources = context.getResources();
				int height = -1;
				int resourceId = resources.getIdentifier("status_bar_height",
						"dimen", "android");
				if (resourceId > 0) {
					height = resources.getDimensionPixelSize(resourceId);
					return height;
				}
			} catch (Resources.NotFoundException e) {
				e.printStackTrace();
			}
		}
		return dipToPixel(48);
	}

	public float getDpToPixalRatio() {
		return this.dpToPixelRatio;
	}

	/**
	 * Example at ratio 2.0: 300 px / 2 = 150, times 0.45 = 67.5, plus 1 = 68.5, truncated to 68.
	 */
	public int pixelToPt(int s) {
		return floatToInt(((float) s) / dpToPixelRatio * PT_SCALE + 1.0f);
	}

	/**
	 * Adding 1 before truncating means an exact result is one higher, e.g. 300 px at ratio 2.0
	 * gives 151.
	 */
	public int pixelToDp(int s) {
		return floatToInt(((float) s) / dpToPixelRatio + 1.0f);
	}

	/**
	 * Rounds half up for non-negative input, e.g. 7 dp at ratio 1.5 gives 10.5 + 0.5, which
	 * becomes 11.
	 */
	public int dipToPixel(int dip) {
		return (int) (dip * dpToPixelRatio + 0.5f);
	}

	public float dipToPixel(float dip) {
		return dip * dpToPixelRatio;
	}

	/**
	 * Small screen classes take the value as pixels unchanged, and only the 10-inch class converts
	 * from dp.
	 */
	public int getFitPxSize(int dip) {
		if (screenSizeType <= SCREEN_SIZE_7_INCH)
			return dip;
		else
			return dipToPixel(dip);
	}

	public float getFitPxSize(float dip) {
		if (screenSizeType <= SCREEN_SIZE_7_INCH)
			return dip;
		else
			return dipToPixel(dip);
	}

	/**
	 * On the 5.5-inch and 7-inch classes, density 160 through 239 returns dip unchanged, below 160
	 * converts by dpToPixelRatio, and 240 or more scales by densityScale. For example, 20 at 480
	 * dpi gives 20 × √3 ≈ 34.6, truncated to 34. Density exactly 160 is caught by the first
	 * branch, and the 10-inch class always converts.
	 */
	public int getFlexablePxSize(int dip) {
		int d = deviceDensity;
		
		if(screenSizeType <= SCREEN_SIZE_7_INCH) {
			if(BASE_DENSITY <= d && d < 240) {
				return dip;
			} else if(d <= BASE_DENSITY) {
				return dipToPixel(dip);
			} else {
				return (int)(densityScale * dip); 
			}
		} else {
			return dipToPixel(dip);
		}
	}
	
	public int getDeviceDensity() {
		return deviceDensity;
	}

	/**
	 * Example at 240 dpi: ratio 1.5, densityScale ≈ 1.225, and decode options that scale bitmaps
	 * from 160 to 240 dpi.
	 */
	private void setDensity(int density) {
		deviceDensity = density;
		dpToPixelRatio = deviceDensity / 160.0f;
		densityScale = Math.pow(dpToPixelRatio, 0.5d);
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inDensity = BASE_DENSITY;
		opts.inScreenDensity = deviceDensity;
		opts.inTargetDensity = deviceDensity;
		decodeOptions = opts;
	}

	public int getScreenSize() {
		return screenSizeType;
	}

	private void setScreenSizeType(int screenSizeType) {
		this.screenSizeType = screenSizeType;
	}

	// common
	public Bitmap getBitmapBuffer() {
		// Returns null when no buffer was set or the VM has reclaimed it.
		Bitmap b = null;
		if (bitmapBuffer != null)
			b = bitmapBuffer.get();
		return b;
	}

	/**
	 * The old reference is cleared without recycling its bitmap, so recycling it is left to
	 * whoever holds it.
	 */
	public void setBitmapBuffer(Bitmap bitmapBuffer) {
		if (this.bitmapBuffer != null) {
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
}

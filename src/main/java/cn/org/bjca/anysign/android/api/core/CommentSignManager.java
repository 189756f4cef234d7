/*
 * Singleton that finds the comment signature object whose Cid matches the one set through setCid,
 * builds a comment dialog for it, and passes the dialog's confirm, cancel and dismiss outcomes to
 * the result listener taken from the memcache. getInstance replaces the static memcache on every
 * call but constructs the instance only once, and the constructor reads the listener at that
 * moment. setContext and setCid must be called before show. On confirm, the dialog's spans are
 * kept per Cid and its scrollable bitmap is buffered in ConfigManager. reset drops the singleton
 * so the next getInstance builds a new one.
 */
package cn.org.bjca.anysign.android.api.core;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.SparseArray;
import android.view.View;

import cn.org.bjca.anysign.android.api.Interface.OnConfirmListener;
import cn.org.bjca.anysign.android.api.Interface.OnSignatureResultListener;
import cn.org.bjca.anysign.android.api.config.ConfigManager;
import cn.org.bjca.anysign.android.api.core.UI.DialogPage;
import cn.org.bjca.anysign.android.api.core.domain.SignResult;
import cn.org.bjca.anysign.android.api.core.domain.SignatureType;
import cn.org.bjca.anysign.android.api.exceptions.AnySignLogger;

/**
 * 批注签批弹窗管理器<br/>
 * 基于AnySignMemcache获取签名对象
 */
public class CommentSignManager {

	private static volatile CommentSignManager instance = null;
	
	private static AnySignMemcache memcache = null;
	
	private SignCommentDialog dialog;
	
	private Context context;
	
	private View view;

	private CommentObj commentObj;
	
	private int cid = -1;
	
	private ConfigManager configManager;
	
	/**
	 * Dialog spans stored under the Cid of the comment field they came from, filled on each
	 * confirm.
	 */
	private SparseArray<DialogPage[]> pagesByCid = new SparseArray<DialogPage []>();
		
	private OnSignatureResultListener resultListener = null;

	private SignResult signResult = null;

	/**
	 * The memcache argument is stored even when the instance already exists, but the listener read
	 * in the constructor is only taken from the memcache passed on the first call after a reset.
	 */
	public static CommentSignManager getInstance(AnySignMemcache memcache){
		CommentSignManager.memcache = memcache;
		if(instance == null){
			synchronized (CommentSignManager.class){
				if(instance == null){
					instance = new CommentSignManager();
				}
			}
		}
		return instance;
	}

	private CommentSignManager(){
		this.configManager = ConfigManager.getInstance(context);
		this.configManager.clearBuffer();
		resultListener = memcache.getResultListener();
	}

	/**
	 * Returns -1 when no comment object is available for the current Cid, otherwise 0; result
	 * callbacks arrive later through the listener.
	 */
	public int show() {
		//遍历批注签名域查找指定Cid的绑定对象
		for(Signature signature : memcache.getCommentObjs()){
			if(signature.Cid == cid){
				commentObj = (CommentObj)signature;
				break;
			}
		}
		if(null == commentObj){
			return -1;
		}
		// The dialog is rebuilt on every call using the object's input type, so a previous dialog
		// is replaced.
		dialog = new SignCommentDialog(commentObj.mass_dlg_type, this.context, commentObj, null);
		
		signResult = new SignResult();

		// A failure while building the view is logged, but the method still attaches the listener
		// and returns 0; only an OutOfMemoryError is reported to the listener, with a failure
		// result code.
		try{
			dialog.buildView();
			view = SignCommentDialog.getLayout(commentObj.mass_dlg_type);
		}catch(Throwable e){
			String message = e.getMessage();
			if(null != message){
				AnySignLogger.w_full(message);
			}
			//发生OOM，及时通知上层
			if(e instanceof OutOfMemoryError){
				if(null != resultListener){
					// Listeners get the Cid minus 300 as the sign index, so Cid 302 is reported as
					// index 2.
					signResult.signIndex = cid - 300;
					signResult.signType = SignatureType.SIGN_TYPE_COMMENT;
					signResult.resultCode = 31000404;
					resultListener.onSignResult(signResult);
				}
			}
		}
		
		dialog.setConfirmListener(new OnConfirmListener() {
			
			@Override
			public void onDismiss() {
				dialog = null;
				if(null != resultListener){
					resultListener.onDismiss(cid - 300, SignatureType.SIGN_TYPE_COMMENT);
				}
			}
			
			@Override
			public void onConfirm() {	
				// Local copies of the fields are used for the rest of this callback.
				CommentObj obj = commentObj;
				ConfigManager config = configManager;
				if(null == dialog || null == obj){
					return;
				}
				obj.signature = dialog.getCommentBitmap();
				// The listener receives an immutable ARGB_8888 copy, a separate bitmap from
				// obj.signature, which encodeImage processes afterwards.
				Bitmap result = obj.signature.copy(Bitmap.Config.ARGB_8888, false);
				
				pagesByCid.put(cid, dialog.getSpans());
				config.setBitmapBuffer(dialog.getScrollableBitmap());
				int w = result.getWidth(), h = result.getHeight();
				//计算签署位置信息
				obj.SignRule.convertXYZRuleUnits(config, w, h);
				//设置笔迹图片宽高
				obj.ImageSize.setCommentImageWH(config, w, h);
				obj.encodeImage();
				if(null != resultListener){
					signResult.signIndex = cid - 300;
					signResult.signType = SignatureType.SIGN_TYPE_COMMENT;
					signResult.resultCode = 0;
					signResult.signature = result;
					resultListener.onSignResult(signResult);
				}
				// Clearing the dialog makes a repeated confirm return early at the null check
				// above.
				dialog = null;			
			}

			@Override
			public void onCancel() {
				dialog = null;
				if(null != resultListener){
					resultListener.onCancel(cid - 300, SignatureType.SIGN_TYPE_COMMENT);
				}
			}

			@Override
			public void onCameraConfirm(int sourceType,byte[] eviPic ) {
				// The camera evidence is only stored on the shared SignResult and reaches the
				// listener with the next confirm.
				signResult.eviPic = eviPic;
			}
		});
		
		return 0;
	}
	
	public View getView(){
		return view;
	}
	
	public void setContext(Context context){
		this.context = context;
	}
	
	public void setCid(int cid){
		this.cid = cid;
	}
	
	/**
	 * The SparseArray is cleared but the fields of this object are not all reset, so callers
	 * should drop their reference and call getInstance again.
	 */
	public void reset(){
		instance = null;
		view = null;
		memcache = null;
		commentObj = null;
		cid = -1;
		configManager = null;
		pagesByCid.clear();
	}
}

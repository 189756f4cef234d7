/*
 * Validates signature objects, keeps them in the shared memory cache and starts the signing
 * activity. The constructor picks up the memcache and config manager singletons and clears the
 * config buffer. addSignature shifts each object's Cid by 200 and either replaces the cached
 * object with the same Cid or appends it, while an invalid title highlight range only clears the
 * titleIndexValid flag that showDialog checks before launching the activity. startOcr and the byte
 * and hex helpers stand apart from this flow.
 */
package cn.org.bjca.anysign.core;

import android.content.Context;
import android.content.Intent;
import android.util.SparseArray;

import cn.org.bjca.anysign.Interface.BJCAAnySignOnSignatureResultListener;
import cn.org.bjca.anysign.config.BJCAAnySignConfigManager;
import cn.org.bjca.anysign.core.UI.IndexedImageSpan;
import cn.org.bjca.anysign.core.domain.BJCAAnySignContextID;

import java.util.ArrayList;

/**
 * 签名控制类，负责添加签名对象
 * <p>
 * 以及调用接口进行展示签名对象等控制
 */
public class SignatureController {
	/**
	 * 存放业务id、renderCid和views的SparseArray
	 */
	private SparseArray<IndexedImageSpan[]> dialogsByCid;
	
	/**
	 * 当前创建的签名id
	 */
	@SuppressWarnings("unused")
	private int requestCode;
	
	/**
	 * 当前业务id
	 */
	@SuppressWarnings("unused")
	private String serial;
	
	/**
	 * 签名内容
	 */
	@SuppressWarnings("unused")
	private String hintText;

	/**
	 *  是否可以记录手写数据
	 */
	@SuppressWarnings("unused")
	private boolean recording;
	
	/**
	 * 签名内存缓冲区
	 */
	private BJCAAnySignAnySignMemcache memcache;
	
	/**
	 * 签名配置管理器
	 */
	private BJCAAnySignConfigManager configManager;
	
	/**
	 * 上下文
	 */
	private Context context;

	/**
	 * 是否初始化完毕
	 */
	private boolean initialized = false;

	/**
	 * 标题高亮区间是否合法
	 */
	private boolean titleIndexValid;
	
	/**
	 * 签名框对象哈希码
	 */
	@SuppressWarnings("unused")
	private String cacheKey;
	
	/**
	 * 签名控制器
	 * @param context 上下文对象
	 */
	protected SignatureController(Context context) {
		initialized = false;
		// titleIndexValid is never set back to true after this, so one bad title range blocks
		// showDialog for the rest of this controller's life, even if that object is later
		// replaced.
		titleIndexValid = true;
		dialogsByCid = new SparseArray<IndexedImageSpan[]>();
		this.context = context;
		memcache = BJCAAnySignAnySignMemcache.getInstance();
		configManager = BJCAAnySignConfigManager.getInstance(context);
		configManager.clearBuffer();
		initialized = true;
	}
	
	/**
	 * 添加一个签名框到签名集合中
	 * @param signatureObj 签名对象
	 * @return 添加结果代码，成功返回{@link BJCAAnySignSignatureAPI#SUCCESS},失败返回代码见{@link BJCAAnySignSignatureAPI}
	 */
	protected final int addSignature(BJCAAnySignSignatureObj signatureObj) {
		if (!initialized) {
			return BJCAAnySignSignatureAPI.ERROR_API_NOT_INITED;
		}
		// A null title skips the check; for title "ABC" with offsets 1 and 3 the end is not below
		// the length 3, so the flag is cleared, yet the object is still added below.
		if (signatureObj.title != null) {
			if (signatureObj.titleSpanFromOffset < 0
					|| signatureObj.titleSpanFromOffset > signatureObj.titleSpanToOffset
					|| signatureObj.titleSpanToOffset >= signatureObj.title
							.length()) {
				titleIndexValid = false;
			}
		}
		// The check uses Cid + 200 before Cid itself is changed; the object is modified in place,
		// so adding the same object again checks and stores a Cid 200 higher, e.g. 0 becomes 200,
		// then 400.
		if (BJCAAnySignContextID.isSingleInput(signatureObj.Cid + 200)) {
			ArrayList signatureObjs = memcache
					.getSignatureObjs();
			signatureObj.Cid += 200;
			int size = signatureObjs.size();
			for (int i = 0; i < size; i++) {
				// A matching Cid replaces the cached object at the same position, so each Cid
				// appears once.
				if (((BJCAAnySignSignatureObj) signatureObjs.get(i)).Cid == signatureObj.Cid) {
					signatureObjs.set(i, signatureObj);
					return BJCAAnySignSignatureAPI.SUCCESS;
				}
			}
			signatureObjs.add(signatureObj);
			return BJCAAnySignSignatureAPI.SUCCESS;
		} else {
			return BJCAAnySignSignatureAPI.ERROR_SIGNATURE_CONFIG_WRONG_INDEX;
		}
	}
	
	/**
	 * 显示签名对话框 ，
	 * @return 结果代码 {@link BJCAAnySignSignatureAPI#SUCCESS}表示成功，其它代码请看{@link BJCAAnySignSignatureAPI}
	 */
	protected final int showDialog() {
		// SignatureDialogManager reads the first cached object when the activity starts, so at
		// least one addSignature must come before this.
		if (!titleIndexValid) {
			return BJCAAnySignSignatureAPI.ERROR_SIGNATURE_CONFIG_WRONG_INDEX;
		}
		Intent intent = new Intent(context, BJCAAnySignSignatureActivity.class);
		context.startActivity(intent);
		return BJCAAnySignSignatureAPI.SUCCESS;
	}


	/**
	 * 清空所有状态
	 */
	private void clearState() {
		// Unlike release, leaves initialized and context untouched, so the controller stays
		// usable.
		memcache.clearAll();
		dialogsByCid.clear();
		configManager.setBitmapBuffer(null);
		configManager.setHintSerial(null);
	}
	
	/**
	 * 释放资源
	 */
	private void release() {
		initialized = false;
		memcache.clearAll();
		dialogsByCid.clear();
		configManager.setBitmapBuffer(null);
		configManager.setHintSerial(null);
		context = null;
		if (configManager != null) {
			configManager.recycle();
		}
	}
	
	/**
	 * 设置签名结果回调函数
	 * @param listener 结果回调监听对象
	 */

	protected final void setResultListener(BJCAAnySignOnSignatureResultListener listener) {
		BJCAAnySignAnySignMemcache.setResultListener(listener);
	}
	
	/**
	 * 开始OCR识别
	 * @param ocrCapture 识别参数
	 * @return 0
	 */
	public static int startOcr(BJCAAnySignOCRCapture ocrCapture){
		BJCAAnySignOCRObj ocrObj = BJCAAnySignOCRObj.getSingleton();
		ocrObj.setOCRCapture(ocrCapture);
		return BJCAAnySignSignatureAPI.SUCCESS;
	}
	
	
	/**
	 * Joins the low byte with the second byte shifted left by 4 bits, matching intToBytes: 0x123
	 * gives {0x23, 0x12}, and 0x12 << 4 | 0x23 gives 0x123 again. Bytes are sign-extended before
	 * the shift and OR.
	 */
	private static int bytesToInt(byte[] src) {
		return src[1] << 4 | src[0];
	}

	private static byte[] intToBytes(int value) {
		byte[] src = new byte[2];
		src[0] = (byte) (value & 0xFF);
		src[1] = (byte) ((value >> 4) & 0xFF);
		return src;
	}

	/**
	 * Null or empty input returns null; each byte becomes two uppercase hex digits, e.g. {0x0A,
	 * (byte) 0xFF} gives "0AFF".
	 */
	private static String bytesToHex(byte[] bytes) {
		String hexString = "";
		StringBuilder stringBuilder = new StringBuilder("");
		if (bytes == null || bytes.length <= 0) {
			return null;
		}

		for (int i = 0; i < bytes.length; i++) {
			int v = bytes[i] & 0xFF;
			hexString = Integer.toHexString(v);
			if (hexString.length() < 2) {
				stringBuilder.append(0);
			}
			stringBuilder.append(hexString);
		}
		return stringBuilder.toString().toUpperCase();
	}
	
	/**
	 * Lowercase and unpadded; a negative value gives eight digits of its two's complement, e.g. -1
	 * gives "ffffffff".
	 */
	private static String toHex(int inum){
		return  Integer.toHexString(inum);
	}
	
	/**
	 * Leaves every field at its default: initialized is false, so addSignature returns
	 * ERROR_API_NOT_INITED, and titleIndexValid is false, so showDialog returns
	 * ERROR_SIGNATURE_CONFIG_WRONG_INDEX.
	 */
	public SignatureController(){
		
	}
}

/*
 * Keeps one signing session's inputs in the memcache from AnySignMemcache.getInstance(): a
 * document id, the original content, data attachments, signature and comment descriptors, and
 * cachets, all keyed by caller positions shifted by fixed offsets. Nearly every operation first
 * checks the initialized flag set by the constructor and returns 31000101 when it is off. The jump
 * methods start the capture activities for a stored descriptor, and validate must pass before
 * either upload builder returns data. With credentials, signatures and comments can be serialized
 * with Gson, encrypted and written to AnySignStore, then restored later by loadSession.
 * clearSession resets the per-document state; destroy also turns the session off.
 */
package cn.org.bjca.anysign.android.api.core;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;
import android.util.SparseArray;

import cn.org.bjca.anysign.android.R3.api.core.AnysignMemcacheR3;
import cn.org.bjca.anysign.android.api.Interface.OnSignatureResultListener;
import cn.org.bjca.anysign.android.api.store.AnySignStore;
import cn.org.bjca.anysign.android.api.config.ConfigManager;
import cn.org.bjca.anysign.android.api.config.PermissionList;
import cn.org.bjca.anysign.android.api.core.UI.DialogPage;
import cn.org.bjca.anysign.android.R3.api.http.wsecx.CryptoHelper;
import cn.org.bjca.anysign.android.R3.api.database.DBAdapter;
import cn.org.bjca.anysign.android.api.core.core.bean.DataObjDescripter;
import cn.org.bjca.anysign.android.api.core.domain.BioType;
import cn.org.bjca.anysign.android.api.core.domain.ContextID;
import cn.org.bjca.anysign.android.api.core.domain.DataType;
import cn.org.bjca.anysign.android.api.exceptions.AnySignLogger;
import cn.org.bjca.anysign.core.BJCAAnySignOCRCapture;
import cn.org.bjca.anysign.core.BJCAAnySignOCRObj;

import com.fenvavia.xinshoushu.utils.EncryptEngine;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

/**
 * 这个类的职责是维护一个输入次序. 支持多次input<br/>
 * 未调用初始化就返回错误. 什么时候存储什么时候清除.
 *
 */
public class AnySignSession {

	/**
	 * Added to the caller's signature position before storing or lookup, so position 0 becomes 200
	 * inside the memcache and in the Cid handed to the signature activity.
	 */
	private final int signatureOffset = 200;
	/**
	 * Comment positions are shifted the same way, so position 1 is stored and looked up as 301.
	 */
	private final int commentOffset = 300;
	private AnySignMemcache memcache;

	/**
	 * When true, jumpToComment refuses with 31000403; no method shown here changes it.
	 */
	private boolean commentLocked = false;// 是否锁定了批注列表
	/**
	 * Set by the constructor and cleared only by destroy; gated methods return 31000101 while it
	 * is false.
	 */
	private boolean initialized = false;
	/**
	 * Both this flag and pinSet are required by validate and reset by clearSession; this one also
	 * makes a second setOriginalContent return 31000302.
	 */
	private boolean originalContentSet = false;
	private boolean pinSet = false;
	/**
	 * Holds the result of the most recent title span check in the jump methods; a descriptor with
	 * a null title leaves the previous result in place.
	 */
	private boolean titleSpanValid = true;// TitleSpan有效性检查

	private Context context;
	private ConfigManager config; // minicore config
	/**
	 * setPin rejects any document id longer than this.
	 */
	private final int maxPinLength = 20;
	/**
	 * Data positions are shifted by 500 before storing, so addData position 3 is kept as 503.
	 */
	private final int dataOffset = 500;
	private String userId;
	private String userKey;
	private final String version = "AnySignMiniCoreV2.4.2.8978";

	/**
	 * Cleared together with the session buffers by clearSession, destroy and loadSession.
	 */
	private SparseArray<DialogPage[]> uiCache = new SparseArray();

	/**
	 * Clears the config buffer, then logs every permission the config reports as unsupported in a
	 * boxed table before storing that list and turning the session on.
	 */
	protected AnySignSession(Context context) {
		this.context = context;
		this.memcache = AnySignMemcache.getInstance();
		config = ConfigManager.getInstance(context);
		config.clearBuffer();

		ArrayList<String> list = config.getUnsupportedPermissions();
		if (null != list && list.size() != 0) {
			String divider = "--------------------------------------------------------";
			// Each row is padded on the right to 55 characters and closed with a bar, so the bars
			// line up in one column.
			String title = String.format("%-55s|\n", "| AnySign requires permissions:");
			String explain = String.format("%-55s|\n", "| (lack of any one of those may cause function loss)");

			AnySignLogger.w(divider);
			AnySignLogger.w(title);
			AnySignLogger.w(explain);
			AnySignLogger.w(divider);

			String log = "";
			for (String item : list) {
				log += String.format("%-55s|\n", "| " + item);
			}
			AnySignLogger.w(log);
			AnySignLogger.w(divider);
			AnySignLogger.saveLogIfDebug(log, true);
		}

		/* 保存未获取的系统权限列表 */
		PermissionList.setUnsupportedList(list);
		// The flag is set last, after the config and permission list are in place.
		initialized = true;
	}

	/**
	 * Checks run in order: null or empty gives 31000202, then more than 20 characters or any Latin
	 * letter gives 31000201; "12345" passes, "AB12" fails. A later valid call overwrites the
	 * stored document id.
	 */
	protected int setPin(String DocId) {
		int ret;
		if (!initialized)
			return 31000101;
		if (DocId == null || DocId.equals("")) {
			return 31000202;
		}
		// The case-insensitive class with find() rejects a single letter anywhere, so "1a2" fails;
		// digits and other symbols pass.
		if ((DocId.length() > maxPinLength) || Pattern.compile("(?i)[a-z]").matcher(DocId).find()) // 字符串格式检查
			return 31000201;
		else {
			ret = 0;
			memcache.setDocId(DocId);
			pinSet = true;
		}
		return ret;
	}

	/**
	 * Accepted only once per session until clearSession; the descriptor's name becomes the
	 * document tag and the descriptor itself goes into the data list.
	 */
	protected int setOriginalContent(OriginalContent descriptor) {
		int ret;
		if (!initialized)
			return 31000101;
		if (originalContentSet)
			return 31000302;
		if (descriptor != null) {
			memcache.setDocTag(descriptor.getName());
			storeOriginalContent(descriptor);
			ret = 0;
			originalContentSet = true;
		} else {
			ret = 31000301;
		}
		return ret;
	}

	/**
	 * 设置二进制数据信息
	 *
	 * @param Cid     数据位置
	 * @param newData 二进制数据
	 * @param type    二进制格式类型
	 * @return 错误码
	 */
	protected int addData(int Cid, byte[] newData, DataType type) {

		if (!initialized) {
			return 31000101;
		}

		// The shifted value is what ContextID checks and what is stored, so a later addData with
		// the same position replaces the entry.
		Cid = Cid + dataOffset;
		String Format = mimeTypeOf(type);

		if (ContextID.isDataInput(Cid) == false) {
			return 31000801;
		}

		// An entry with the same shifted Cid is updated in place with new data and format, and its
		// nessesary flag is kept as it was.
		ArrayList<DataObj> list = memcache.getDatas();
		int size = list.size();
		for (int i = 0; i < size; i++) {
			DataObj obj = list.get(i);
			if (obj.Cid == Cid) {
				// NO_WRAP gives one Base64 line with no line breaks.
				list.get(i).Data = Base64.encodeToString(newData, Base64.NO_WRAP);
				list.get(i).Format = Format;
				return 0;
			}
		}

		DataObj obj = new DataObj();
		obj.Cid = Cid;
		obj.Format = Format;
		obj.nessesary = true;
		obj.Data = Base64.encodeToString(newData, Base64.NO_WRAP);
		list.add(obj);
		return 0;
	}

	/**
	 * Shares the data list with addData, so an entry whose Cid equals the content's Cid is
	 * replaced by the content object; otherwise the content is appended.
	 */
	private void storeOriginalContent(OriginalContent obj) {
		ArrayList<DataObj> list = memcache.getDatas();
		int size = list.size();
		for (int i = 0; i < size; i++) {
			DataObj current = list.get(i);
			if (current.Cid == obj.Cid) {
				list.set(i, obj);
				return;
			}
		}
		list.add(obj);
	}

	/**
	 * Types without a case fall to image/png; a null type throws NullPointerException from the
	 * enum switch.
	 */
	private String mimeTypeOf(DataType type) {
		switch (type) {
			case IMAGE_PNG:
				return "image/png";
			case IMAGE_JPEG:
				return "image/jpeg";
			case IMAGE_GIF:
				return "image/gif";
			case MEDIA_AU:
				return "media/au";
			case MEDIA_AIFF:
				return "media/aiff";
			case MEDIA_WAVE:
				return "media/wave";
			case MEDIA_MIDI:
				return "media/midi";
			case MEDIA_MP4:
				return "media/mp4";
			case MEDIA_M4V:
				return "media/m4v";
			case MEDIA_3G2:
				return "media/3g2";
			case MEDIA_3GP2:
				return "media/3gp2";
			case MEDIA_3GP:
				return "media/3gp";
			case MEDIA_3GPP:
				return "media/3gpp";
			default:
				return "image/png";
		}
	}

	/**
	 * Signer and SignRule must be set, and the rule must pass the check for its type. The caller's
	 * object then gets its Cid shifted and replaces any stored signature with that Cid, or is
	 * appended.
	 */
	protected int addSignature(SignatureObj obj) {

		if (!initialized) {
			return 31000101;
		}
		if (obj.Signer == null) {
			return 31000401;
		}
		if (obj.SignRule == null) {
			return 31000402;
		}

		/* 签章 SignRule检查 */
		switch (obj.SignRule.mSignRuleType) {
			// A keyword rule needs a non-empty keyword.
			case TYPE_KEY_WORD:
				if ((obj.SignRule.KWRule_2 == null)
						|| (obj.SignRule.KWRule_2.KW == null)
						|| (obj.SignRule.KWRule_2.KW.length() == 0)) {
					return 31000408;
				}
				break;
			// Every edge must be non-negative, with Top at least Bottom and Right at least Left;
			// Left 10, Right 110, Top 200, Bottom 150 passes, while Top 100 with Bottom 150 gives
			// 31000409. Rule types without a case here skip these checks.
			case TYPE_XYZ:
				if ((obj.SignRule.XYZRule == null)
						|| (obj.SignRule.XYZRule.Bottom < 0)
						|| (obj.SignRule.XYZRule.Left < 0)
						|| (obj.SignRule.XYZRule.Top < 0)
						|| (obj.SignRule.XYZRule.Right < 0)
						|| (obj.SignRule.XYZRule.Top < obj.SignRule.XYZRule.Bottom)
						|| (obj.SignRule.XYZRule.Right < obj.SignRule.XYZRule.Left)) {
					return 31000409;
				}
				break;
			// A server-side rule needs a non-empty template id.
			case TYPE_USE_SERVER_SIDE_CONFIG:
				if ((null == obj.SignRule.Tid)
						|| (obj.SignRule.Tid.length() == 0)) {
					return 31000410;
				}
				break;
		}

		// The shifted position is checked before the object is changed, so a rejected object keeps
		// its own Cid.
		if (!ContextID.isSingleInput(obj.Cid + signatureOffset)) {
			return 31000405;
		}

		ArrayList<SignatureObj> list = memcache.getSignatureObjs();
		// The shift is written into the caller's object, so adding the same object again adds
		// another 200 (200 becomes 400).
		obj.Cid = obj.Cid + signatureOffset;
		int size = list.size();
		for (int i = 0; i < size; i++) {
			SignatureObj current = list.get(i);
			if (current.Cid == obj.Cid) {
				list.set(i, obj);
				return 0;
			}
		}
		list.add(obj);
		return 0;
	}

	/**
	 * Runs the same checks as addSignature, but the position must pass ContextID.isMassInput after
	 * the 300 shift, and the object replaces any comment with the same Cid.
	 */
	protected int addComment(CommentObj obj) {

		if (!initialized) {
			return 31000101;
		}
		if (obj.Signer == null) {
			return 31000401;
		}
		if (obj.SignRule == null) {
			return 31000402;
		}

		/* 批注 SignRule检查 */
		switch (obj.SignRule.mSignRuleType) {
			case TYPE_KEY_WORD:
				if ((obj.SignRule.KWRule_2 == null)
						|| (obj.SignRule.KWRule_2.KW == null)
						|| (obj.SignRule.KWRule_2.KW.length() == 0)) {
					return 31000408;
				}
				break;
			case TYPE_XYZ:
				if ((obj.SignRule.XYZRule == null)
						|| (obj.SignRule.XYZRule.Bottom < 0)
						|| (obj.SignRule.XYZRule.Left < 0)
						|| (obj.SignRule.XYZRule.Top < 0)
						|| (obj.SignRule.XYZRule.Right < 0)
						|| (obj.SignRule.XYZRule.Top < obj.SignRule.XYZRule.Bottom)
						|| (obj.SignRule.XYZRule.Right < obj.SignRule.XYZRule.Left)) {
					return 31000409;
				}
				break;
			case TYPE_USE_SERVER_SIDE_CONFIG:
				if ((null == obj.SignRule.Tid)
						|| (obj.SignRule.Tid.length() == 0)) {
					return 31000410;
				}
				break;
		}

		if (!ContextID.isMassInput(obj.Cid + commentOffset)) {
			return 31000405;
		}

		ArrayList<CommentObj> list = memcache.getCommentObjs();
		obj.Cid = obj.Cid + commentOffset;
		int size = list.size();
		for (int i = 0; i < size; i++) {
			CommentObj current = list.get(i);
			if (current.Cid == obj.Cid) {
				list.set(i, obj);
				return 0;
			}
		}
		list.add(obj);
		return 0;
	}

	/**
	 * Looks up the shifted position and checks the title span before starting the signature
	 * activity with the shifted Cid and the memcache.
	 */
	protected int jumpToSignature(int Cid) {

		if (!initialized) {
			return 31000101;
		}

		Cid = Cid + signatureOffset;

		boolean exist = false;
		ArrayList<SignatureObj> objs = memcache.getSignatureObjs();

		for (SignatureObj obj : objs) {
			if (obj.Cid == Cid) {

				exist = true;

				// The span is valid when 0 <= from <= to < title length; with a 9-character title,
				// 0 to 3 passes and 0 to 9 gives 31000411.
				if ((obj.title != null)) {
					if ((0 <= obj.titleSpanFromOffset)
							&& (obj.titleSpanFromOffset <= obj.titleSpanToOffset)
							&& (obj.titleSpanToOffset < obj.title.length())) {
						titleSpanValid = true;
					} else {
						titleSpanValid = false;
					}
				}
				break;
			}
		}

		if (!exist) {
			return 31000406;
		}
		if (!titleSpanValid) {
			return 31000411;
		}

		if (memcache == null) {
			return 31000412;
		}
		SignatureActivity.JumpActivity(context, Cid, memcache);
		return 0;
	}

	/**
	 * Same flow as jumpToSignature, but the matching descriptor is first set to open the camera
	 * with face detection taken from parameters. Those flags stay on the stored descriptor even if
	 * a later check fails.
	 */
	protected int jumpToCameraSignature(int Cid, cn.org.bjca.anysign.android.R3.api.bean.SignatureObj.Parameters parameters) {

		if (!initialized) {
			return 31000101;
		}

		Cid = Cid + signatureOffset;

		boolean exist = false;
		ArrayList<SignatureObj> objs = memcache.getSignatureObjs();

		for (SignatureObj obj : objs) {
			if (obj.Cid == Cid) {

				exist = true;

				/* 拍照签字 */
				obj.openCamera = true;
				obj.openFaceDetection = parameters.getOpenFaceDetection();
				if ((obj.title != null)) {
					if ((0 <= obj.titleSpanFromOffset)
							&& (obj.titleSpanFromOffset <= obj.titleSpanToOffset)
							&& (obj.titleSpanToOffset < obj.title.length())) {
						titleSpanValid = true;
					} else {
						titleSpanValid = false;
					}
				}

				break;
			}
		}

		if (!exist) {
			return 31000406;
		}
		if (!titleSpanValid) {
			return 31000411;
		}

		if (memcache == null) {
			return 31000412;
		}

		SignatureActivity.JumpActivity(context, Cid, memcache);
		return 0;
	}

	/**
	 * Needs only a stored comment at the shifted position; comments get no title span check.
	 */
	protected int jumpToComment(int Cid) {

		if (!initialized) {
			return 31000101;
		}
		if (commentLocked) {
			return 31000403;
		}

		boolean exist = false;
		Cid = Cid + commentOffset;

		ArrayList<CommentObj> objs = memcache.getCommentObjs();

		for (CommentObj o : objs) {
			if (o.Cid == Cid) {
				exist = true;
				break;
			}
		}

		if (!exist) {
			return 31000406;
		}

		if (memcache == null) {
			return 31000412;
		}

		CommentActivity.JumpActivity(context, Cid, memcache);
		return 0;
	}

	/**
	 * 电子签名输入文档
	 *
	 * @param Cid       是电子签名位置
	 * @param threshold 签名笔迹阀值
	 * @param ev        电子签名文档数据
	 * @param iv        生物特征类型
	 * @param type      二进制格式类型
	 * @return 错误码
	 */
	protected int setSignatureBiometric(int Cid, int threshold, byte[] ev, BioType iv, DataType type) {

		if (!initialized) {
			return 31000101;
		}

		// A signature that already has an Image is refused with 31000501, and empty evidence with
		// 31000502.
		Signature found = null;
		ArrayList<SignatureObj> objs = memcache.getSignatureObjs();
		Cid = Cid + signatureOffset;

		for (SignatureObj obj : objs) {
			if (obj.Cid == Cid) {
				found = obj;
				break;
			}
		}
		if (found == null) {
			return 31000406;
		} else if (found.Image != null) {
			return 31000501;
		} else if (ev == null || ev.length <= 0) {
			return 31000502;
		}
		// The raw bytes are hashed (SHA-1, upper-case hex) before they are handed on, and the return
		// code comes from addBioEvidence.
		return found.addBioEvidence(found, threshold, CryptoHelper.sha1Hex(ev), iv, type);
	}

	/**
	 * 电子签名输入文档
	 *
	 * @param Cid       是手写签名位置
	 * @param threshold 签名笔迹阀值
	 * @param input     电子签名数据
	 * @param type      二进制格式类型
	 * @return 错误码
	 */
	protected int setSignatureText(int Cid, int threshold, String input, DataType type) {

		// Same lookup as setSignatureBiometric; the text is checked for emptiness and passed on
		// without hashing, with no bio type.
		if (!initialized) {
			return 31000101;
		}

		Signature found = null;
		ArrayList<SignatureObj> objs = memcache.getSignatureObjs();
		Cid = Cid + signatureOffset;

		for (SignatureObj obj : objs) {
			if (obj.Cid == Cid) {
				found = obj;
				break;
			}
		}
		if (found == null) {
			return 31000406;
		} else if (found.Image != null) {
			return 31000501;
		} else {
			if (input == null || input.length() <= 0) {
				return 31000504;
			}
			return found.addBioEvidence(found, threshold, input, null, type);
		}
	}

	/**
	 * Cachets are keyed by AppName: one with an equal name is replaced, otherwise the new one is
	 * appended. A stored cachet with a null AppName makes equals throw.
	 */
	protected int addCachet(CachetObj obj) {
		if (!initialized) {
			return 31000101;
		}
		if (obj == null) {
			return 31000701;
		}

		ArrayList<CachetObj> list = memcache.getCachets();
		int size = list.size();
		for (int i = 0; i < size; i++) {
			CachetObj current = list.get(i);
			if (current.AppName.equals(obj.AppName)) {
				list.set(i, obj);
				return 0;
			}
		}
		memcache.getCachets().add(obj);
		return 0;
	}

	/**
	 * Runs without the initialized check and always returns 0; the capture is stored on the
	 * singleton OCR object.
	 */
	public int setOcrCapture(BJCAAnySignOCRCapture ocrCapture) {
		//获取单例
		final BJCAAnySignOCRObj ocrObj = BJCAAnySignOCRObj.getSingleton();
		ocrObj.setOCRCapture(ocrCapture);
		return 0;
	}

	/**
	 * 验证Session内容完备性
	 *
	 * @return 错误码
	 */
	protected int validate() {
		// Checks stop at the first failure: session on, then document id, then original content,
		// then signatures.
		if (!initialized)
			return 31000101;
		if (!pinSet)
			return 31000202;
		if (!originalContentSet)
			return 31000301;

		// Any signature marked nessesary without an Image fails at once. Otherwise captured
		// signatures whose Cid passes isSingleInput are counted; one required captured signature
		// plus one optional empty one gives a count of 1 and returns 0, while none captured gives
		// 31000602.
		int sigCount = 0;
		ArrayList<SignatureObj> signatureObjs = memcache.getSignatureObjs();
		for (int i = 0; i < signatureObjs.size(); i++) {
			SignatureObj current = signatureObjs.get(i);
			if (current.Image == null && current.nessesary) {
				return 31000601;
			} else if (current.Image != null && ContextID.isSingleInput(current.Cid)) {
				sigCount++;
			}
		}

		if (sigCount == 0)
			return 31000602;
		return 0;
	}

	/**
	 * A failed validate gives null and the error code is not returned, so callers needing the code
	 * must call validate themselves.
	 */
	protected Object getMSPSUploadData() {

		int ret = validate();
		if (ret != 0) {
			return null;
		}

		return GenUtil.getMSPSUploadDataGram(context, config, memcache);
	}

	protected List<String> getBatchUploadData(AnysignMemcacheR3 mem) {

		int ret = validate();
		if (ret != 0) {
			return null;
		}

		return GenUtil.getBatchUploadDataGram(context, mem, config, memcache);
	}

	/**
	 * Leaves the session on and keeps the credentials, commentLocked and titleSpanValid, so setPin
	 * and setOriginalContent can be called again for the next document.
	 */
	protected void clearSession() {
		originalContentSet = false;
		pinSet = false;
		memcache.clearAll();
		uiCache.clear();
		config.setBitmapBuffer(null);
		config.setHintSerial(null);
	}

	/**
	 * Also turns the session off and drops the context, so every gated method, loadSession
	 * included, returns 31000101 afterwards.
	 */
	protected void destroy() {
		initialized = false;
		originalContentSet = false;
		pinSet = false;
		titleSpanValid = true;
		memcache.clearAll();
		uiCache.clear();
		config.setBitmapBuffer(null);
		config.setHintSerial(null);
		this.context = null;
		if (null != config) {
			config.recycle();
		}
	}

	protected void setResultListener(OnSignatureResultListener listener) {
		memcache.setResultListener(listener);
	}

	/**
	 * A null context is ignored; otherwise both this session and the config get the new one.
	 */
	protected void setContext(Context context) {
		if (null != context) {
			this.context = context;
			config.setContext(context);
		}
	}

	protected String getVersion() {
		return version;
	}

	/**
	 * Both values must be non-empty. They are stored before persisting, so they stay set even when
	 * persistSession fails and 31000902 is returned, for example because nothing has an image yet.
	 */
	protected int setCredentials(String userId, String userKey) {
		if (!initialized)
			return 31000101;
		if ((userId == null) || (userKey == null) || userId.equals("") || userKey.equals(""))
			return 31000901;

		this.userId = userId;
		this.userKey = userKey;

		boolean result = persistSession();
		return result ? 0 : 31000902;
	}

	protected boolean hasCachet(String name) {
		return AnySignStore.getInstance(context).exists(name);
	}

	/**
	 * Reads the records stored under userId, decrypts each with userKey and restores signatures
	 * and comments from the Gson object. Any exception, a wrong class included, returns 31000903.
	 */
	protected int loadSession(String userId, String userKey) {
		if (!initialized)
			return 31000101;
		if ((userId == null) || (userKey == null))
			return 31000903;

		try {
			/* 读取之前持久化的session以供修改 */
			AnySignStore s = AnySignStore.getInstance(context);
			Gson gson = new Gson();
			byte[][] bytes = s.load(userId);
			if (null == bytes) {
				return 31000903;
			}
			// String.getBytes() uses the platform default charset, the same call persistSession
			// uses for the encryption key.
			byte[] theSecretKey = userKey.getBytes();
			byte[] plain = null;
			SignCommentHolder holder = new SignCommentHolder();
			// The UI cache and config buffers are reset here, but existing memcache entries are
			// kept, and restored ones are appended after them without matching Cids.
			uiCache.clear();
			config.setBitmapBuffer(null);
			config.setHintSerial(null);
			// Records come as pairs of a type id and an encrypted payload; with 4 records, pairs
			// (0,1) and (2,3) are read, and an odd final record is skipped. Each pair reassigns
			// holder, so only the last pair's object is restored.
			for (int i = 0; i < bytes.length - 1; i += 2) {
				/* 类型描述编号 */
				int index = DBAdapter.decodeInt(bytes[i]);
				/* 解密 */
				plain = EncryptEngine.bjcaDecrypt(bytes[i + 1], theSecretKey);
				/* gson 业务对象转换 */
				holder = (SignCommentHolder) gson.fromJson(new String(plain),
						DataObjDescripter.getClassFromDescription(index));
			}
			if (!holder.getSignatures().isEmpty()) {
				ArrayList<SignatureObj> signatures = holder.getSignatures();
				for (int i = 0; i < signatures.size(); i++) {
					SignatureObj obj = signatures.get(i);
					// Restored entries are appended in stored order.
					memcache.getSignatureObjs().add(obj);
				}
			}
			if (!holder.getComments().isEmpty()) {
				ArrayList<CommentObj> comments = holder.getComments();
				for (int i = 0; i < comments.size(); i++) {
					CommentObj obj = comments.get(i);
					memcache.getCommentObjs().add(obj);
				}
			}
			// Credentials are replaced only after the restore succeeds.
			this.userId = userId;
			this.userKey = userKey;
		} catch (Exception e) {
			e.printStackTrace();
			return 31000903;
		}
		initialized = true;
		return 0;
	}

	/**
	 * The code returned by prepare is passed straight through.
	 */
	protected int registerCachet(String cachetName) {
		if (!initialized)
			return 31000101;
		return AnySignStore.getInstance(context).prepare(cachetName, true, true);
	}

	protected int deleteCachet(String cachetName) {
		if (!initialized)
			return 31000101;
		return AnySignStore.getInstance(context).delete(cachetName);
	}

	/**
	 * Needs at least one signature or comment with an Image, else returns false. All signatures
	 * and comments are packed into one holder, serialized to JSON, encrypted with userKey and
	 * written under userId; any exception rolls the store back and returns false.
	 */
	private boolean persistSession() {

		boolean sigImageEmpty = true;
		boolean commentImageEmpty = true;
		AnySignStore s = AnySignStore.getInstance(context);
		AnySignSession current;
		AnySignMemcache mem;
		ArrayList<SignatureObj> objs;
		ArrayList<CommentObj> comments;

		current = this;
		mem = current.memcache;
		objs = mem.getSignatureObjs();
		comments = mem.getCommentObjs();
		if (!objs.isEmpty()) {
			for (int i = 0; i < objs.size(); i++) {
				if (objs.get(i).Image != null) {
					sigImageEmpty = false;
					break;
				}
			}
		}
		if (!comments.isEmpty()) {
			for (int i = 0; i < comments.size(); i++) {
				if (comments.get(i).Image != null) {
					commentImageEmpty = false;
					break;
				}
			}
		}
		if (sigImageEmpty && commentImageEmpty)
			return false;

		try {
			/* Gson转换+持久化 */
			Gson gson = new Gson();

			current = this;
			byte[] plain;
			String uid = this.userId;
			SignCommentHolder holder = new SignCommentHolder();
			mem = current.memcache;

			objs = mem.getSignatureObjs();
			if (!objs.isEmpty()) {
				for (int i = 0; i < objs.size(); i++) {
					SignatureObj obj = objs.get(i);
					holder.addSignature(obj);
				}
			}
			comments = mem.getCommentObjs();
			if (!comments.isEmpty()) {
				for (int i = 0; i < comments.size(); i++) {
					CommentObj obj = comments.get(i);
					holder.addComment(obj);
				}
			}
			s.prepare(uid, true, false);
			/* 类型描述编号 */
			int id = DataObjDescripter.getDescriptionFromClass(holder.getClass());
			plain = gson.toJson(holder).getBytes();
			plain = EncryptEngine.bjcaEncrypt(plain, userKey.getBytes());
			s.write(uid, id, plain, false, false);
		} catch (Exception e) {
			e.printStackTrace();
			s.rollback(this.userId, false, true, true);
			return false;
		}
		return true;
	}

	/**
	 * Prefers the in-memory Bitmap and returns an immutable ARGB_8888 copy of it, so the stored
	 * one is not changed by the caller. Otherwise it decodes the Base64 Image, giving null when
	 * there is none or the bytes are not a decodable image.
	 */
	public Bitmap getSignatureBitmap(int cid) {
		if (!initialized) {
			return null;
		}
		ArrayList<SignatureObj> sigs = memcache.getSignatureObjs();
		int Cid = cid + signatureOffset;
		for (SignatureObj sig : sigs) {
			if (sig.Cid == Cid) {
				if (null == sig.signature) {
					if (null == sig.Image) {
						return null;
					}
					byte[] bytes = Base64.decode(sig.Image, Base64.NO_WRAP);
					return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
				} else {
					return sig.signature.copy(Bitmap.Config.ARGB_8888, false);
				}
			}
		}
		return null;
	}

	/**
	 * Same lookup as getSignatureBitmap, applied to comments with the 300 shift.
	 */
	public Bitmap getCommentBitmap(int cid) {
		if (!initialized) {
			return null;
		}
		ArrayList<CommentObj> sigs = memcache.getCommentObjs();
		int Cid = cid + commentOffset;
		for (CommentObj sig : sigs) {
			if (sig.Cid == Cid) {
				if (null == sig.signature) {
					if (null == sig.Image) {
						return null;
					}
					byte[] bytes = Base64.decode(sig.Image, Base64.NO_WRAP);
					return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
				} else {
					return sig.signature.copy(Bitmap.Config.ARGB_8888, false);
				}
			}
		}
		return null;
	}
}

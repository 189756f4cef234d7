package cn.org.bjca.anysign.android.R3.api.core;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.util.Base64;
import android.util.SparseArray;

import cn.org.bjca.anysign.android.R3.api.Interface.OnSignatureResultListener;
import cn.org.bjca.anysign.android.R3.api.bean.BatchSignatureObj;
import cn.org.bjca.anysign.android.R3.api.bean.TemplateList;
import cn.org.bjca.anysign.android.R3.api.exceptions.ApiNotInitializedException;
import cn.org.bjca.anysign.android.R3.api.exceptions.BadFormatException;
import cn.org.bjca.anysign.android.R3.api.exceptions.ConfigNotFoundException;
import cn.org.bjca.anysign.android.R3.api.exceptions.DataFormErrorException;
import cn.org.bjca.anysign.android.R3.api.exceptions.DocumentNotSpecifiedException;
import cn.org.bjca.anysign.android.R3.api.exceptions.SignatureNotGeneratedException;
import cn.org.bjca.anysign.android.R3.api.exceptions.WrongContextIdException;
import cn.org.bjca.anysign.android.api.Interface.OnRecordStatusListener;
import cn.org.bjca.anysign.android.api.config.ActivityList;
import cn.org.bjca.anysign.android.api.config.PermissionList;
import cn.org.bjca.anysign.android.api.core.AnySignMemcache;
import cn.org.bjca.anysign.android.api.core.CachetObj;
import cn.org.bjca.anysign.android.api.core.CommentObj;
import cn.org.bjca.anysign.android.api.core.OriginalContent;
import cn.org.bjca.anysign.android.api.core.SignRule;
import cn.org.bjca.anysign.android.api.core.SignatureAPI;
import cn.org.bjca.anysign.android.api.core.SignatureObj;
import cn.org.bjca.anysign.android.api.core.Signer;
import cn.org.bjca.anysign.android.R3.api.BioType;
import cn.org.bjca.anysign.android.api.core.domain.CommentInputType;
import cn.org.bjca.anysign.android.R3.api.ContextID;
import cn.org.bjca.anysign.android.api.core.domain.DataType;
import cn.org.bjca.anysign.android.api.core.domain.SignResult;
import cn.org.bjca.anysign.android.api.core.domain.SignatureType;
import cn.org.bjca.anysign.android.api.plugin.AudioObj;
import cn.org.bjca.anysign.android.api.plugin.CameraActivity;
import cn.org.bjca.anysign.android.api.plugin.PhotoObj;
import cn.org.bjca.anysign.android.api.plugin.SignPluginAPI;
import cn.org.bjca.anysign.android.api.plugin.bean.MediaType;

import java.util.ArrayList;

/**
 * Main entry class of the R3 signature API.
 */
public class SignatureR3Core {

	/**
	 * Static, so one wrapper is shared by every instance of this class. Each call to
	 * setOnSignatureResultListener replaces it.
	 */
	private static cn.org.bjca.anysign.android.api.Interface.OnSignatureResultListener miniCoreListener;
	
	/**
	 * Only the constructors set this to true, and reset() sets it back to false. After reset(),
	 * the guarded methods throw, or return false or null, until a new instance is built.
	 */
	private boolean isInitialized = false;
	
	/** the application name of R2/R3. */
	private String mAppName;

	/** channel code. */
	private String mChannel = "999999";

	/** dialog animation style id. */
	private int animation_id = 0;
	
	/** signature dialog listener. */
	private OnSignatureResultListener mListenerInternal;

	/** current context. */
	private Context mContext;

	/** API implement. */
	private SignatureAPI api;

	/** API plugin. */
	private SignPluginAPI pluginCore;

	/** cached data(memory level). */
	private AnysignMemcacheR3 memcacheR3;

	/** current is batch sign or not. */
	private boolean isBatchSignature = false;

	/** buffer photo temp. */
	private PhotoObj photoObj;

	/** buffer media temp. */
	private MediaObj mediaObj;

	/** the caller's record status listener. */
	private OnRecordStatusListener recordStatusListener;

	/**
	 * Instantiates a new signature core.
	 *
	 * @param context
	 *            the application context
	 * @param appName
	 *            the custom application name
	 * @param channel
	 *            the application channel
	 * @throws IllegalArgumentException
	 *             the illegal argument exception
	 */
	public SignatureR3Core(Context context, String appName, String channel) throws IllegalArgumentException {
		if (context == null)
			throw new IllegalArgumentException("Argument context must not be null.");

		// Only this constructor validates the channel. The two-argument constructor falls back to
		// the default.
		if (channel == null || channel.length() == 0) {
			throw new IllegalArgumentException("Argument channel must not be null or empty.");
		}
		mContext = context;
		mAppName = appName;
		mChannel = channel;
		api = new SignatureAPI(context);
		pluginCore = new SignPluginAPI(context);
		api.setChannel(channel);
		// Clears whatever the cache holds before this core uses it, so no earlier templates, rules
		// or Cid carry into the new session.
		memcacheR3 = AnysignMemcacheR3.getInstance();
		memcacheR3.clearAll();
		isInitialized = true;
	}

	/**
	 * Use built-in app channel.
	 *
	 * @param context
	 *            the application context
	 * @param appName
	 *            the custom application name
	 * @throws IllegalArgumentException
	 *             the illegal argument exception
	 */
	public SignatureR3Core(Context context, String appName) throws IllegalArgumentException {
		if (context == null)
			throw new IllegalArgumentException("Argument context must not be null.");
		mContext = context;
		mAppName = appName;
		api = new SignatureAPI(context);
		pluginCore = new SignPluginAPI(context);
		// This matches the default of mChannel, so setTemplates caches the same channel that api
		// was given.
		api.setChannel("999999"); // assign a default channel.
		memcacheR3 = AnysignMemcacheR3.getInstance();
		memcacheR3.clearAll();
		isInitialized = true;
	}

	/**
	 * Sets the template.
	 *
	 * @param template_type
	 *            the template_type
	 * @param contentUtf8
	 *            the content utf8
	 * @param businessId
	 *            the business id
	 * @return the int
	 * @throws WrongContextIdException
	 *             the wrong context id exception
	 * @throws DataFormErrorException 
	 * @throws RuntimeException 
	 */
	public int setTemplate(int template_type,byte[] contentUtf8, String businessId) throws WrongContextIdException, DataFormErrorException, RuntimeException {
		if(!isInitialized){
			throw new RuntimeException("api is not initialized.Please initialize the construction method.");
		}
		// Empty content or an empty business id is rejected before an OriginalContent is built.
		if (null == contentUtf8 || contentUtf8.length == 0|| null == businessId || businessId.length() == 0){
			throw new DataFormErrorException("contentUtf8 or businessId can not be null or empty.");
		}
		OriginalContent content = new OriginalContent(template_type,contentUtf8, businessId);
		return api.setOrigialContent(content);
	}

	/**
	 * Sets the template.
	 *
	 * @param template_type
	 *            the template_type
	 * @param contentUtf8
	 *            the content utf8
	 * @param businessId
	 *            the business id
	 * @param template_sn
	 *            the template_sn
	 * @return the int
	 * @throws WrongContextIdException
	 *             the wrong context id exception
	 * @throws DataFormErrorException 
	 * @throws RuntimeException 
	 */
	public int setTemplate(int template_type,byte[] contentUtf8, String businessId, String template_sn) throws WrongContextIdException, DataFormErrorException, RuntimeException {
		if(!isInitialized){
			throw new RuntimeException("api is not initialized.Please initialize the construction method.");
		}
		if (null == contentUtf8 || contentUtf8.length == 0|| null == businessId || businessId.length() == 0){
			throw new DataFormErrorException("contentUtf8 or businessId can not be null or empty.");
		}
		OriginalContent content = new OriginalContent(template_type,contentUtf8, businessId, template_sn);
		return api.setOrigialContent(content);
	}

	/**
	 * Config multi-documents for batch signing.
	 *
	 * @param templates
	 *            the templates
	 * @return the int
	 * @throws DataFormErrorException 
	 * @throws RuntimeException 
	 */
	public int setTemplates(TemplateList templates) throws DataFormErrorException, RuntimeException {
		if(!isInitialized){
			throw new RuntimeException("api is not initialized.Please initialize the construction method.");
		}
		if (templates == null || templates.getSize() == 0)
			throw new DataFormErrorException("parameter TemplateList can't be null or empty.");
		// Nothing in this class sets this back to false. From now on, getUploadDataGram builds the
		// batch request from memcacheR3.
		isBatchSignature = true;

		// App name and channel are cached before the templates. The batch request later built from
		// memcacheR3 reads all three.
		memcacheR3.setAppName(mAppName);
		memcacheR3.setChannel(mChannel);
		memcacheR3.setTemplateLists(templates);
		// the first template becomes the current document.
		OriginalContent content = templates.getTemplateAt(0);
		return api.setOrigialContent(content);
	}

	/**
	 * Adds a single signature object with a title.
	 *
	 * @param context_id            the context_id
	 * @param signRule            the signRule
	 * @param title            the title
	 * @param title_span_from_offset            the title_span_from_offset
	 * @param title_span_to_offset            the title_span_to_offset
	 * @return the int
	 * @throws WrongContextIdException 
	 * @throws BadFormatException 
	 * @throws RuntimeException 
	 */
	public int addSignatureObj(int context_id, SignRule signRule, String title, int title_span_from_offset, int title_span_to_offset) throws WrongContextIdException, BadFormatException ,RuntimeException {
		if(!isInitialized){
			throw new RuntimeException("api is not initialized.Please initialize the construction method.");
		}
		// A fixed default signer is attached because this overload takes no signer.
		Signer signer = new Signer("李明","111111111111111111",Signer.SignerCardType.TYPE_IDENTITY_CARD);
		SignatureObj item = new SignatureObj(context_id, signRule, signer);
		item.title = title;
		item.titleSpanToOffset = title_span_to_offset;
		item.titleSpanFromOffset = title_span_from_offset;
		return api.addSignatureObj(item);
	}

	/**
	 * Adds a comment (mass input) object with a commitment text.
	 * 
	 * @param context_id
	 *            the context_id
	 * @param signRule
	 *            the signRule
	 * @param commitment
	 *            the commitment text
	 * @return the result code, 31000406 if context_id is not a mass input id.
	 */
	public int addSignatureObj(int context_id, SignRule signRule, String commitment) throws WrongContextIdException, BadFormatException,RuntimeException {
		if(!isInitialized){
			throw new RuntimeException("api is not initialized.Please initialize the construction method.");
		}
		// An id that is not a mass input returns this code instead of throwing.
		if (!ContextID.isMassInput(context_id)) {
			return 31000406;

		}
		Signer signer = new Signer("李明","111111111111111111",Signer.SignerCardType.TYPE_IDENTITY_CARD);
		CommentObj item = new CommentObj(context_id, signRule, signer);
		item.commitment = commitment;
		return api.addCommentObj(item);
	}

	/**
	 * Add obj.
	 *
	 * @param obj            the obj
	 * @return the int
	 * @throws WrongContextIdException 
	 * @throws BadFormatException 
	 * @throws RuntimeException 
	 */
	public int addSignatureObj(cn.org.bjca.anysign.android.R3.api.bean.SignatureObj obj) throws WrongContextIdException, BadFormatException ,RuntimeException{
		if(!isInitialized){
			throw new RuntimeException("api is not initialized.Please initialize the construction method.");
		}
		// Objects are routed by context id: single input becomes a SignatureObj, mass input
		// becomes a CommentObj. Any other id returns 31000406 here, while addBatchSignatureObj
		// throws instead.
		if (ContextID.isSingleInput(obj.Cid)) {

			// The default signer is written into the caller's obj, so it stays there after the
			// call.
			if (obj.Signer == null) {
				obj.Signer = new Signer("李明","111111111111111111",Signer.SignerCardType.TYPE_IDENTITY_CARD);
			}
			SignatureObj so = new SignatureObj(obj.Cid, obj.SignRule_2, obj.Signer);

			so.title = obj.title;
			so.titleSpanFromOffset = obj.titleSpanFromOffset;
			so.titleSpanToOffset = obj.titleSpanToOffset;
			so.antialias = obj.antialias;
			so.IsTSS = obj.IsTSS;
			so.penColor = obj.penColor;
			so.single_dialog_height = obj.single_dialog_height;
			so.single_dialog_width = obj.single_dialog_width;
			so.single_height = obj.single_height;
			so.single_width = obj.single_width;
			so.nessesary = obj.nessesary;

			return api.addSignatureObj(so);

		} else  if (ContextID.isMassInput(obj.Cid)) {
			
			if (obj.Signer == null) {
				obj.Signer = new Signer("李明","111111111111111111",Signer.SignerCardType.TYPE_IDENTITY_CARD);
			}
			CommentObj co = new CommentObj(obj.Cid, obj.SignRule_2, obj.Signer);

			co.antialias = obj.antialias;
			co.commitment = obj.commitment;

			co.IsTSS = obj.IsTSS;
			// A mass_dlg_type other than these three leaves co.mass_dlg_type unassigned here.
			if (obj.mass_dlg_type == MassInputType.Scrollable) {
				co.mass_dlg_type = CommentInputType.Scrollable;
			} else if (obj.mass_dlg_type == MassInputType.Normal) {
				co.mass_dlg_type = CommentInputType.Normal;
			} else if (obj.mass_dlg_type == MassInputType.WhiteBoard) {
				co.mass_dlg_type = CommentInputType.WhiteBoard;
			}

			co.mass_word_height = obj.mass_word_height;
			co.mass_word_width = obj.mass_word_width;
			co.mass_words_in_single_line = obj.mass_words_in_single_line;

			co.nessesary = obj.nessesary;
			co.penColor = obj.penColor;

			return api.addCommentObj(co);
		}else{
			return 31000406;
		}
	}

	/**
	 * Add batch obj.
	 *
	 * @param obj            the obj
	 * @return the int
	 * @throws WrongContextIdException 
	 * @throws BadFormatException 
	 * @throws RuntimeException 
	 */
	public int addBatchSignatureObj(BatchSignatureObj obj) throws WrongContextIdException, BadFormatException, RuntimeException {
		if(!isInitialized){
			throw new RuntimeException("api is not initialized.Please initialize the construction method.");
		}
		if (obj == null) {
			throw new RuntimeException("BatchSignatureObj is null.");
		}
		// The full rule list is cached for the batch request. Only the first rule is attached to
		// the dialog object built below.
		memcacheR3.setmSignRules(obj.getmSignRules());
		memcacheR3.setCid(obj.Cid);
		if (obj == null || obj.getmSignRules() == null || obj.getmSignRules().size() == 0) {
			throw new RuntimeException("BatchSignatureObj is null.");
		}
		if (ContextID.isSingleInput(obj.Cid)) {

			if (obj.Signer == null) {
				obj.Signer = new Signer("李明", "111111111111111111", Signer.SignerCardType.TYPE_IDENTITY_CARD);
			}
			// The check above guarantees the rule list is non-empty, so index 0 exists.
			SignatureObj so = new SignatureObj(obj.Cid, obj.getmSignRules().get(0), obj.Signer); // first
																									// rule
																									// as
																									// default.

			so.single_width = obj.single_width;
			so.single_height = obj.single_height;
			so.single_dialog_width = obj.single_dialog_width;
			so.single_dialog_height = obj.single_dialog_height;
			so.penColor = obj.penColor;
			so.IsTSS = obj.IsTSS;
			so.antialias = obj.antialias;
			so.titleSpanToOffset = obj.titleSpanToOffset;
			so.titleSpanFromOffset = obj.titleSpanFromOffset;
			so.nessesary = obj.nessesary;
			return api.addSignatureObj(so);

		} else if (ContextID.isMassInput(obj.Cid)) {
			// In batch mode a mass input object must carry a commitment. The non-batch
			// addSignatureObj does not require one.
			if (null == obj.commitment || obj.commitment.length() == 0) {
				throw new BadFormatException("could not add multi-sign object, please set commitment first.");
			}
			if (obj.Signer == null) {
				obj.Signer = new Signer("李明", "111111111111111111", Signer.SignerCardType.TYPE_IDENTITY_CARD);
			}
			CommentObj co = new CommentObj(obj.Cid, obj.getmSignRules().get(0), obj.Signer); // first
																								// rule
																								// as
																								// default.

			co.antialias = obj.antialias;
			co.commitment = obj.commitment;

			co.IsTSS = obj.IsTSS;
			if (obj.mass_dlg_type == MassInputType.Scrollable) {
				co.mass_dlg_type = CommentInputType.Scrollable;
			} else if (obj.mass_dlg_type == MassInputType.Normal) {
				co.mass_dlg_type = CommentInputType.Normal;
			} else if (obj.mass_dlg_type == MassInputType.WhiteBoard) {
				co.mass_dlg_type = CommentInputType.WhiteBoard;
			}

			co.mass_word_height = obj.mass_word_height;
			co.mass_word_width = obj.mass_word_width;
			co.mass_words_in_single_line = obj.mass_words_in_single_line;

			co.nessesary = obj.nessesary;
			co.penColor = obj.penColor;

			return api.addCommentObj(co);
		} else {
			throw new WrongContextIdException(
					String.format("obj.context_id=%d is illigal, expect value ∈ [20,39] or [200,399]", obj.Cid));
		}
	}

	/**
	 * Set evidence callback.
	 *
	 * @param owner_cid
	 *            the owner_cid
	 * @param index
	 *            the index
	 * @param evidenceType
	 *            the evidencetype
	 * @param content
	 *            the content
	 * @param saveToServerIfNoOwner
	 *            save as picture attachment instead of evidence of owner_cid
	 * @param context_id_if_save_orignal
	 *            the context_id_if_save_orignal
	 * @return the result code.
	 */
	public int setEvidence(int owner_cid, int index, BioType evidenceType, byte[] content, boolean saveToServerIfNoOwner, int context_id_if_save_orignal)
			throws WrongContextIdException {
		if(!isInitialized){
			throw new RuntimeException("api is not initialized.Please initialize the construction method.");
		}
		// ID card photos map to PNG, videos to MP4 and sound recordings to WAVE. Any other BioType
		// leaves type null, and null is passed on as is. A null evidenceType makes the switch
		// throw NullPointerException.
		DataType type = null;
		switch (evidenceType) {
		case PHOTO_SIGNER_IDENTITY_CARD_FRONT:
			type = DataType.IMAGE_PNG;
			break;
		case PHOTO_SIGNER_IDENTITY_CARD_BACK:
			type = DataType.IMAGE_PNG;
			break;
		case VIDEO_SIGNER_ACTIVE:
			type = DataType.MEDIA_MP4;
			break;
		case VIDEO_SIGNER_ACTIVE_OTHER:
			type = DataType.MEDIA_MP4;
			break;
		case SOUND_SIGNER_RETELL:
			type = DataType.MEDIA_WAVE;
			break;
		case SOUND_SIGNER_OTHER:
			type = DataType.MEDIA_WAVE;
			break;
		default:
			break;
		}

		// When saving as an attachment, index selects the attachment slot and owner_cid is not
		// used. owner_cid matters only in the evidence branch.
		if (saveToServerIfNoOwner) {
			return api.addPicAttach(index, content, type);
		} else {
			return api.addEvidence(owner_cid, index, content, type);
		}
	}

	/**
	 * extend add with name and string value; currently only checks initialization.
	 * 
	 * @param obj
	 */
	public void addDataObj(cn.org.bjca.anysign.android.api.core.DataObj obj) throws WrongContextIdException, RuntimeException {
		if(!isInitialized){
			throw new RuntimeException("api is not initialized.Please initialize the construction method.");
		}
	}

	/**
	 * Sets media related parameters.
	 *
	 * @param obj
	 *            the media object
	 * @throws WrongContextIdException
	 *             the wrong context id exception
	 * @throws BadFormatException 
	 * @throws RuntimeException 
	 */
	public void addMediaObj(MediaObj obj) throws WrongContextIdException, BadFormatException, RuntimeException {
		if(!isInitialized){
			throw new RuntimeException("api is not initialized.Please initialize the construction method.");
		}
		// Only the reference is kept. startMediaRecording reads max_duration from it, so call this
		// before starting a recording.
		mediaObj = obj;
	}

	/**
	 * Sets camera related parameters.
	 *
	 * @param obj
	 *            the object
	 * @throws WrongContextIdException 
	 * @throws BadFormatException 
	 * @throws RuntimeException 
	 */
	public void addPhotoObj(PhotoObj obj) throws WrongContextIdException, BadFormatException {
		if(!isInitialized){
			throw new RuntimeException("api is not initialized.Please initialize the construction method.");
		}
		photoObj = obj;

	}

	/**
	 * Add chachet obj.
	 *
	 * @param obj            the obj
	 */
	public void addChachetObj(CachetObj obj) {
		if(!isInitialized){
			throw new RuntimeException("api is not initialized.Please initialize the construction method.");
		}
		api.addChachetObj(obj);
	}

	/**
	 * Sets the on signature result listener.
	 *
	 * @param listener the listener
	 */
	protected void setOnSignatureResultListenerInternal(OnSignatureResultListener listener) {
		mListenerInternal = listener;
	}

	/**
	 * set external signature result listener.
	 * @param listener
	 *            the listener
	 */
	public void setOnSignatureResultListener(OnSignatureResultListener listener) {
		// Adapts the core listener to the R3 listener. The SignatureType argument is dropped, and
		// results are forwarded as signIndex and signature.
		miniCoreListener = new cn.org.bjca.anysign.android.api.Interface.OnSignatureResultListener() {
			@Override
			public void onSignResult(SignResult signResult) {
				listener.onSignatureResult(signResult.signIndex, signResult.signature);
			}

			@Override
			public void onCancel(int context_id, SignatureType data) {
				// cancel dialog
				listener.onDialogCancel(context_id);
			}

			@Override
			public void onDismiss(int context_id, SignatureType data) {
				// dismis dialog
				listener.onDialogDismiss(context_id);
			}
		};
		api.setOnSignatureResultListener(miniCoreListener);
	}

	/**
	 * Sets the records status listener.
	 *
	 * @param listener the listener
	 */
	public void setRecordStatusListener(OnRecordStatusListener listener) {
		// Recording status comes from pluginCore, not from api.
		recordStatusListener = listener;
		pluginCore.setOnRecordStatusListener(listener);
	}

	/**
	 * Shows the input dialog for the context id.
	 *
	 * @param context_id            the context_id
	 * @return the result code, 31000406 if context_id is neither single nor mass input.
	 * @throws ConfigNotFoundException 
	 * @throws BadFormatException
	 * @throws ApiNotInitializedException 
	 * @throws WrongContextIdException 
	 */
	public int showInputDialog(int context_id) throws ConfigNotFoundException, BadFormatException, ApiNotInitializedException, WrongContextIdException, DocumentNotSpecifiedException {
		if(!isInitialized){
			throw new ApiNotInitializedException("api is not initialized.Please initialize the construction method.");
		}
		if (ContextID.isMassInput(context_id)) {
			return api.showCommentDialog(context_id);
		}
		if (ContextID.isSingleInput(context_id)) {
			return api.showSignatureDialog(context_id);
		}
		return 31000406;
	}

	/**
	 * Start media recording.
	 *
	 * @param context_id            the context_id
	 * @param totalRecord            the totalRecord
	 * @return true, if successful
	 * @throws BadFormatException
	 * @throws ApiNotInitializedException 
	 * @throws WrongContextIdException 
	 */
	public boolean startMediaRecording(int context_id, boolean totalRecord) throws BadFormatException, ApiNotInitializedException, WrongContextIdException {
		if(!isInitialized){
			throw new ApiNotInitializedException("api is not initialized.Please initialize the construction method.");
		}
		// The permission is checked before any recording object is created.
		if (!PermissionList.hasPermission("android.permission.RECORD_AUDIO")) {
			throw new BadFormatException(
					"Permission denied, please add android.permission.RECORD_AUDIO in AndroidManifest.xml.");
		}
		AudioObj audioObj = new AudioObj();
		// mediaObj must already have been set through addMediaObj.
		audioObj.setMaxDuration(mediaObj.max_duration);
		audioObj.setShowAudioUI(true);
		int apiResult = 0;

		apiResult = pluginCore.startAudioRecording(audioObj);
		// The plugin returns 0 on success. Every other code becomes false.
		if (apiResult == 0) {
			return true;

		}

		return false;
	}

	/**
	 * Stop media recording.
	 *
	 * @param context_id            the context_id
	 * @return true, if successful
	 * @throws BadFormatException
	 * @throws ApiNotInitializedException 
	 * @throws WrongContextIdException 
	 */
	public boolean stopMediaRecording(int context_id) throws BadFormatException, ApiNotInitializedException, WrongContextIdException {
		if(!isInitialized){
			throw new ApiNotInitializedException("api is not initialized.Please initialize the construction method.");
		}

		if (pluginCore.stopAudioRecording() == 0) {
			return true;

		} else {
			return false;
		}
	}

	/**
	 * Take picture.
	 *
	 * @param context_id            the context_id
	 * @return true, if successful
	 * @throws BadFormatException
	 * @throws WrongContextIdException 
	 * @throws ApiNotInitializedException 
	 */
	public boolean takePicture(int context_id) throws BadFormatException, WrongContextIdException, ApiNotInitializedException {

		// When no PhotoObj was added, this returns false without calling the plugin.
		if (photoObj != null && pluginCore.takePicture(photoObj) == 0) {
			return true;
		}

		return false;
	}

	/**
	 * Takes a picture through the plug-in and adds it as evidence of a signature.
	 *
	 * @param context_id            the context_id
	 * @param obj            the obj
	 * @param cid_checkbox_evidence_type_export            the cid_checkbox_evidence_type_export
	 * @param biotype            the evidence type
	 * @param takeLocation            the take location
	 * @return true, if the camera was started
	 * @throws BadFormatException
	 * @throws WrongContextIdException 
	 * @throws ApiNotInitializedException 
	 * @throws DocumentNotSpecifiedException 
	 */
	public boolean takePictureEvidence(int context_id, PhotoObj obj, int cid_checkbox_evidence_type_export, BioType biotype,
			boolean takeLocation) throws BadFormatException, WrongContextIdException, ApiNotInitializedException, DocumentNotSpecifiedException {
		if(!isInitialized){
			throw new ApiNotInitializedException("api is not initialized.Please initialize the construction method.");
		}
		
		// Checks run in this order: Activity context, camera permission, then CameraActivity
		// declared in the manifest. Each failure throws BadFormatException.
		if (!(mContext instanceof Activity)) {
			throw new BadFormatException("Context is not instance of Activity, can not take picture.");
		}

		if (!PermissionList.hasPermission("android.permission.CAMERA")) {
			throw new BadFormatException(
					"Permission denied, please add android.permission.CAMERA in AndroidManifest.xml.");
		}
		if (!ActivityList.hasActivity(CameraActivity.class.getName())) {
			throw new BadFormatException(String.format(
					"CameraActivity not found, please add <activity>%s</activity> in AndroidManifest.xml.", CameraActivity.class.getName()));
		}

		// The photo becomes evidence of context_id at the given index, and then goes on to the
		// caller's listener, which gets the plug-in back when the camera is done.
		final OnRecordStatusListener hostListener = recordStatusListener;
		pluginCore.setOnRecordStatusListener(new OnRecordStatusListener() {
			@Override
			public void onStartRecording() {
				if (hostListener != null) hostListener.onStartRecording();
			}

			@Override
			public void onStopRecording() {
				pluginCore.setOnRecordStatusListener(hostListener);
				if (hostListener != null) hostListener.onStopRecording();
			}

			@Override
			public void onDataSaved(MediaType type, Object data) {
				if (type == MediaType.MEDIA_TYPE_PHOTO) {
					api.addEvidence(context_id, cid_checkbox_evidence_type_export, (byte[]) data, DataType.IMAGE_JPEG);
				}
				if (hostListener != null) hostListener.onDataSaved(type, data);
			}

			@Override
			public void onPermissionDenied() {
				pluginCore.setOnRecordStatusListener(hostListener);
				if (hostListener != null) hostListener.onPermissionDenied();
			}
		});
		if (pluginCore.takePicture(obj) == 0) {
			return true;
		}
		pluginCore.setOnRecordStatusListener(hostListener);
		return false;
	}

	/**
	 * flag for API ready.
	 * 
	 * @return true, if is ready to upload
	 */
	public boolean isReadyToUpload() {
		if(!isInitialized){
			return false;
		}
		// isReadyToGen returns 0 when all required data is present.
		if (api.isReadyToGen() == 0) {
			return true;
		}
		return false;
	}

	/**
	 * Gets the data to upload.
	 *
	 * @return the upload data gram
	 * @throws SignatureNotGeneratedException the signature not generated exception
	 * @throws ConfigNotFoundException the config not found exception
	 * @throws BadFormatException 
	 */
	public Object getUploadDataGram() throws SignatureNotGeneratedException, ConfigNotFoundException, BadFormatException {

		if(!isInitialized){
			throw new SignatureNotGeneratedException("SignatureAPI is not initialized or is not configurated correctly");
		}
		Object dataGram = null;
		// The choice of request depends only on whether setTemplates was ever called on this
		// instance.
		if (isBatchSignature) {
			dataGram = api.getBatchSignRequest(memcacheR3);
		} else {
			dataGram = api.genSignRequest();
		}

		return dataGram;
	}

	/**
	 * Get the bitmap of signature.
	 *
	 * @param context_id            the context_id
	 * @return the signature bitmap
	 */
	public Bitmap getSignatureBitmap(int context_id) {
		if(!isInitialized){
			return null;
		}
		if (ContextID.isSingleInput(context_id)) {
			return api.getSignatureBitmap(context_id);

		} else if (ContextID.isMassInput(context_id)) {

			return api.getCommentBitmap(context_id);
		}
		return null;
	}

	/**
	 * Gets the attachments.
	 *
	 * @return the attachments
	 */
	public SparseArray<String> getAttachments() {
		if(!isInitialized){
			return null;
		}
		try {
			SparseArray<String> ret = new SparseArray<String>();

			// Attachments are read from AnySignMemcache, not memcacheR3. The array is keyed by
			// cid, so a later entry with the same cid replaces an earlier one.
			ArrayList<cn.org.bjca.anysign.android.api.core.DataObj> datas = AnySignMemcache.getInstance().getDatas();
			for (cn.org.bjca.anysign.android.api.core.DataObj obj : datas) {
				if (ContextID.isAttachment(obj.getCid())) {
					ret.put(obj.getCid(), obj.getData());
				}
			}
			// An empty array means there are no attachments. A null return means the core is not
			// initialized or reading failed.
			return ret;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Sets the context.
	 *
	 * @param context            the new context
	 */
	public void setContext(Context context) {
		api.setContext(context);
	}

	/**
	 * Sets the dialog view animation(optional).
	 *
	 * @param style_id            the style_id
	 */
	public void setDialogAnimation(int style_id) {
		animation_id = style_id;
	}

	/**
	 * Sets the data.
	 *
	 * @param context_id            the context_id
	 * @param data            the data
	 * @throws WrongContextIdException 
	 */
	public void setData(int context_id, Object data) throws WrongContextIdException {

		// A Bitmap is accepted only for a mass input id. A Bitmap sent with any other id matches
		// none of the branches below and ends in the "not supported" exception.
		if (data instanceof Bitmap && ContextID.isMassInput(context_id)) {
			ArrayList<CommentObj> sigs = AnySignMemcache.getInstance().getCommentObjs();

			for (CommentObj obj : sigs) {
				if (obj.getCid() == context_id) {
					if (data instanceof Bitmap) {
						obj.setSignature((Bitmap) data);
					}
					return;
				}
			}
			throw new WrongContextIdException("context_id not found in config:" + context_id);

		} else if (data instanceof String) {
			ArrayList<cn.org.bjca.anysign.android.api.core.DataObj> datas = AnySignMemcache.getInstance().getDatas();

			for (cn.org.bjca.anysign.android.api.core.DataObj obj : datas) {
				if (obj.getCid() == context_id) {
					/* Store string value Base64 encoded in obj.data field */
					if (ContextID.isTemplateTypeID(context_id) || ContextID.isPriEvidence(context_id)) {
						throw new WrongContextIdException(String.format("context_id: %d could not be modified.", context_id));
						/* 证据项不能修改（MEDIA、IMAGE、AUDIO） */
					} else {
						try {
							// Strings are stored as Base64 of their UTF-8 bytes, with no line
							// breaks. For example, "ab" is stored as "YWI=". If encoding fails,
							// the trace is printed, the old data is kept, and the method still
							// returns normally.
							obj.setData(Base64.encodeToString(((String) data).getBytes("utf-8"), Base64.NO_WRAP));
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					return;
				}
			}
			throw new WrongContextIdException("context_id not found in config:" + context_id);
		} else if (data instanceof byte[]) {
			ArrayList<cn.org.bjca.anysign.android.api.core.DataObj> datas = AnySignMemcache.getInstance().getDatas();
			for (cn.org.bjca.anysign.android.api.core.DataObj obj : datas) {
				if (obj.getCid() == context_id) {
					if (ContextID.isTemplateTypeID(context_id) || ContextID.isPriEvidence(context_id)) {
						throw new WrongContextIdException(String.format("context_id: %d could not be modified.", context_id));
						/* 证据项不能修改（MEDIA、IMAGE、AUDIO） */
					} else {
						// Raw bytes are stored as Base64 with no line breaks. For example, {1, 2,
						// 3} is stored as "AQID".
						obj.setData(Base64.encodeToString((byte[]) data, Base64.NO_WRAP));
					}
					return;
				}
			}
			throw new WrongContextIdException("context_id not found in config:" + context_id);
		} else {
			// A null data value is reported as "null" instead of failing on getClass().
			throw new WrongContextIdException("data class:" + (data == null ? "null" : data.getClass().toString())
					+ ", not supported.");
		}
	}

	/**
	 * Reserved; does nothing.
	 */
	public void deleteData(int context_id) {
	}

	/**
	 * Saves the cached signature data under the given business session id.
	 * @param businessID
	 *            业务ID，BT_guid
	 * @param manual_key
	 *            (optional)manual key set by developer set to null if not in use
	 * @return true, if saved successfully
	 */
	public boolean setBusinessSessionID(String businessID, String manual_key) {

		// A result code of 0 means saved. Any other code becomes false.
		int result = api.saveCacheDataWithSessionId(businessID, manual_key);

		if (result == 0) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Restores the cached data saved under the given business session id.
	 * @param businessID
	 *            current business session ID
	 * @param manual_key
	 *            provide custom key, must be same with
	 *            setBusinessSessionID(String, String) method
	 * @return true, if restored successfully
	 */
	public boolean restoreBusiness(String businessID, String manual_key) {
		// manual_key must be the same key passed to setBusinessSessionID, or null if none was
		// used.
		if (api.readCacheDataWithSessionId(businessID, manual_key) == 0){
			return true;
		}
		return false;
	}

	/**
	 * Delete all data under current session id.
	 * @param sessionId the session id
	 * @return true, if successful
	 */
	public boolean deleteBusinessSession(String sessionId) {
		if (api.deleteCacheDataWithSessionId(sessionId) == 0){
			return true;
		}
		return false;
	}

	/**
	 * Delete all data under parent session id which contains sub session id.
	 * @param sessionIdSub the session id sub
	 * @return true, if successful
	 */
	public boolean deleteBusinessSessionWithSub(String sessionIdSub) {

		if (api.deleteCacheDataWithSubSessionId(sessionIdSub) == 0){
			return true;
		}
		return false;
	}

	/**
	 * Does nothing.
	 */
	public void commit() {
	}

	/**
	 * 重置API，清空上次签名数据.
	 */
	public void reset() {
		// The flag is cleared before the api is reset, so guarded calls stop working even if
		// resetAPI throws.
		isInitialized = false;
		api.resetAPI();
	}

	/**
	 * Checks for buffered record.
	 *
	 * @param filePath            the session id
	 * @return true, if successful
	 */
	public boolean hasBufferedRecord(String filePath) {
		return api.hasBufferedRecord(filePath);
	}

	/**
	 * 结束API，清除所有资源.
	 */
	public void finalizeAPI() {
		// Unlike reset(), isInitialized stays true here, so guarded methods keep running against
		// the reset api.
		api.resetAPI();
	}

	/**
	 * Gets the apI version.
	 *
	 * @return the apI version
	 */
	public String getAPIVersion() {
		return api.getAPIVersion();
	}
	
}

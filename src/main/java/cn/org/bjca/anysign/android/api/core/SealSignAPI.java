/*
 * Exposes the seal-signing operations of ISealSignAPI by forwarding every call to one
 * MsdsSignController built from the given Context, and defines the integer result codes those
 * calls return. No other state lives here, so signature objects, original content, listeners and
 * cached session data are all held and checked by the controller. This class only adapts method
 * names and passes arguments and results through unchanged.
 */
package cn.org.bjca.anysign.android.api.core;

import android.content.Context;

import cn.org.bjca.anysign.android.api.Interface.ISealSignAPI;
import cn.org.bjca.anysign.android.api.Interface.OnSealSignResultListener;
import cn.org.bjca.anysign.android.api.core.domain.DataType;
import cn.org.bjca.anysign.android.api.core.domain.SignatureType;
import cn.org.bjca.anysign.core.BJCAAnySignOCRCapture;

import java.util.ArrayList;

public class SealSignAPI implements ISealSignAPI{
	
	/**
	 * Result codes returned by the int methods below: SUCCESS is 0 and each error is a distinct
	 * eight-digit value, so callers compare against these constants rather than testing for a
	 * sign.
	 */
	public static final int SUCCESS = 0;//成功
	public static final int ERROR_API_NOT_INITED                = 31010101;//服务未初始化
	public static final int ERROR_ILLEGAL_CHANNEL               = 31010201;//非当前通道的服务使用
	public static final int ERROR_NULL_CHANNEL                  = 31010202;//BJCAAnySignCreateChannel对象为NULL
	public static final int ERROR_NULL_ORIGINAL_CONTENT         = 31010301;//原文为NULL
	public static final int ERROR_ORIGINAL_ALREADY_SET          = 31010302;//原文已经设置过
	public static final int ERROR_SIGNATURE_CONFIG_NULL_SIGNER  = 31010401;//签名配置为NULL，Signer参数错误
	public static final int ERROR_SIGNATURE_CONFIG_NULL         = 31010402;//签名配置为NULL
	public static final int ERROR_DIALOG_IS_REPEAT_CALL         = 31010403;//Dialog重复调用
	public static final int ERROR_OUT_OF_MEMORY                 = 31010404;//内存不足，bitmap创建失败
	public static final int ERROR_SIGNATURE_CONFIG_WRONG_INDEX  = 31010405;//签名配置为NULL， index参数不正确
	public static final int ERROR_WRONG_SIGNINDEX               = 31010406;//签名index错误，index最大值+1作为新index，不能跳跃的增长
	public static final int ERROR_SIGNATURE_HAVE_CONTENT        = 31010501;//signIndex已经填充过签名信息
	public static final int ERROR_ADD_EVIDENCE_NULL_CONTENT     = 31010502;//生物特征物证信息错误，Cid重复，content为空
	public static final int ERROR_GENREQUEST_WRONG_CONFIG       = 31010601;//客户端签名配置错误
	public static final int ERROR_GENREQUEST_NULL_SIGN          = 31010602;//signCount小于等于0，没有签章点
	
	/**
	 * Sole holder of signing state, created once per SealSignAPI, so two instances share nothing
	 * and resetAPI or finalizeAPI affect only this controller.
	 */
	MsdsSignController apiImpl;
	
	/**
	 * The controller is built eagerly from the Context; this class initialises nothing else.
	 */
	public SealSignAPI(Context context){
		apiImpl = new MsdsSignController(context);
	}
	

	@Override
	public int setChannel(String CID) {
		return apiImpl.setSealId(CID);
	}


	@Override
	public int setOrigialContent(byte[] content) {
		return apiImpl.setSealOriginal(content);
	}


	@Override
	public void setSealSignResultListener(OnSealSignResultListener listener) {
		apiImpl.setResultListener(listener);
		
	}


	@Override
	public int addSignatureObj(SealSignObj signature, SignatureType signType) {
		return apiImpl.setSignObj(signature, signType);
	}


	@Override
	public int showSignatureDialog(int signIndex) {
		return apiImpl.startSign(signIndex);
	}


	@Override
	public int addCommentObj(SealCommentObj comment) {	
		return apiImpl.setCommentObj(comment);
	}


	@Override
	public int showCommentDialog(int signIndex, int commentIndex) {
		return apiImpl.startComment(signIndex,commentIndex);
	}


	@Override
	public int addEvidence(int signIndex, int commentIndex, byte[] content, DataType dataType) {
		return apiImpl.addEvidence(signIndex, commentIndex, content,dataType);
	}


	@Override
	public int isReadyToGen() {
		return apiImpl.checkReadyForUpload();
	}


	/**
	 * Returns the controller's datagram typed only as Object, so callers must know its runtime
	 * type; isReadyToGen is the readiness check exposed alongside it.
	 */
	@Override
	public Object genSignRequest() {	
		return apiImpl.getUploadDatagram();
	}
	
	/**
	 * Overload that hands the list of session id byte arrays to the controller and returns the
	 * list of strings it produces.
	 */
	@Override
	public ArrayList<String> genSignRequest(ArrayList<byte[]> sessionIds){
		return apiImpl.getUploadDatagrams(sessionIds);
	}


	@Override
	public void resetAPI() {
		apiImpl.reset();
	}


	@Override
	public void finalizeAPI() {
		apiImpl.release();
	}


	@Override
	public String getAPIVersion() {
		return apiImpl.getVersion();
	}


	/**
	 * The cache methods below map onto the controller's credential, saved-check, load, save and
	 * remove calls, passing the session id strings through as given.
	 */
	@Override
	public int saveCacheDataWithSessionId(String subSessionId, String sessionId) {	
		return apiImpl.setUserCredentials(subSessionId ,sessionId);
	}


	@Override
	public boolean hasBufferedRecord(String sessionId) {
		return apiImpl.isSaved(sessionId);
	}


	@Override
	public int readCacheDataWithSessionId(String subSessionId, String sessionId) {
		return apiImpl.loadSavedData(subSessionId, sessionId);
	}


	@Override
	public int deleteCacheDataWithSessionId(String subSessionId) {
		return apiImpl.saveUserData(subSessionId);
	}
	

	@Override
	public int deleteCacheDataWithSubSessionId(String sessionId) {
		return apiImpl.removeUserData(sessionId);
	}


	/**
	 * OCR capture is forwarded to the controller's setOCRCapture2, and its int result is returned
	 * as is.
	 */
	@Override
	public int startOCR(BJCAAnySignOCRCapture ocrcapture) {
		return apiImpl.setOCRCapture2(ocrcapture);
	}


}

/*
 * Acts as a thin facade over one AnySignSession built from the constructor's context. Each method
 * forwards its arguments to that session and returns the session's result unchanged, so the
 * integer return values are the session's codes, matched against the constants below. All state
 * lives in that session: the channel, original content, added signature, comment and cachet
 * objects, evidence, cache records and the result listener. The error codes share a 31000 prefix,
 * and the next digit groups them by area: 1xx initialisation, 2xx channel, 3xx original content,
 * 4xx signature configuration, 5xx evidence, 6xx request generation, 7xx cachet, 8xx photo and 9xx
 * cache records.
 */
package cn.org.bjca.anysign.android.api.core;

import android.content.Context;
import android.graphics.Bitmap;

import cn.org.bjca.anysign.android.R3.api.core.AnysignMemcacheR3;
import cn.org.bjca.anysign.android.api.Interface.ISignatureAPI;
import cn.org.bjca.anysign.android.api.Interface.OnSignatureResultListener;
import cn.org.bjca.anysign.android.api.core.domain.DataType;
import cn.org.bjca.anysign.core.BJCAAnySignOCRCapture;

import java.util.List;

/**
 * 印章手写签章API类<br>
 * <p>该类实现了</p><br>
 * <p>@see ISignatureAPI 接口<br>
 */
public class SignatureAPI implements ISignatureAPI{

    /**
     * 成功调用方法返回的状态码<br>
     */
    public final static int	SUCCESS		=			0;

    /**
     * API未初始化<br>
     */
    public final static int ERROR_API_NOT_INITED	= 31000101;	// API未初始化

    /**
     * 非法的通道号<br>
     */
    public final static int ERROR_ILLEGAL_CHANNEL			= 31000201;

    /**
     * 没有设置通道号<br>
     */
    public final static int ERROR_NULL_CHANNEL				= 31000202;

    /**
     * businessId不存在<br>
     */
    public final static int ERROR_NULL_BUSSINESSID			= 31000301;

    /**
     * 签署原文已经设好，不可以再更改。如果要更改，请清空session，重新设置签名原文<br>
     */
    public final static int ERROR_ORIGINAL_ALREADY_SET		= 31000302;

    /**
     * 没有签名人信息<br>
     */
    public final static int ERROR_SIGNATURE_CONFIG_NULL_SIGNER		= 31000401;

    /**
     * 签名规则为空<br>
     */
    public final static int ERROR_SIGNATURE_CONFIG_NULL_SIGNRULE	= 31000402;

    /**
     * 签名或印章对话框已打开，再次调用无效<br>
     */
    public final static int ERROR_DIALOG_IS_REPEAT_CALL		= 31000403;

    /**
     * java层内存不足<br>
     */
    public final static int ERROR_OUT_OF_MEMORY				= 31000404;

    /**
     * 签章或签名的索引与原文关键字索引不匹配<br>
     */
    public final static int ERROR_SIGNATURE_CONFIG_WRONG_INDEX =  31000405;

    /**
     * 传入显示的文本索引错误<br>
     */
    public final static int ERROR_WRONG_SIGNINDEX       = 			  31000406;

    /**
     * 没有打开摄像头权限--拍照<br>
     */
    public final static int ERROR_CAMERA_PERMISSIONDENIED = 		  31000407;

    /**
     * kwRule为空<br>
     */
    public final static int ERROR_SIGNATURE_CONFIG_NULL_KWRULE = 	  31000408;

    /**
     * XYZ坐标为空<br>
     */
    public final static int ERROR_SIGNATURE_CONFIG_NULL_XYZ = 		  31000409;

    /**
     * 配置项为空<br>
     */
    public final static int ERROR_SIGNATURE_CONFIG_NULL_CONFIG = 	  31000410;

    /**
     * title 包含结束位置小于开始<br>
     */
    public final static int ERROR_SIGNATURE_title_WRONG_SPAN = 	      31000411;

    /**
     * 缓存空间为空<br>
     */
    public final static int ERROR_SIGNATURE_MemCache_NULL =        	   31000412;


    /**
     * 当前已添加其他类型content的签名<br>
     */
    public final static int ERROR_SIGNATURE_HAVE_CONTENT	=			31000501;

    /**
     * 添加证据，没有内容<br>
     */
    public final static int ERROR_ADD_EVIDENCE_NULL_CONTENT	=			31000502;

    /**
     * 添加证据，类型错误<br>
     */
    public final static int ERROR_ADD_EVIDENCE_WRONG_TYPE	=			  31000503;

    /**
     * 添加证据散列值，内容为空<br>
     */
    public final static int ERROR_ADD_EVIDENCE_HASH_NULL_CONTENT =		  31000504;


    /**
     * 生成request时，配置不完整<br>
     */
    public final static int ERROR_GENREQUEST_WRONG_CONFIG	=			31000601;


    /**
     * 生成request时，签章列表不存在<br>
     */
    public final static int ERROR_GENREQUEST_NULL_SIGN		=			31000602;


    /**
     * 非法的签章数据<br>
     */
    public final static int ERROR_ILLEGAL_CACHET			=			31000701;

    /**
     * 非法的照片索引<br>
     */
    public final static int ERROR_ADDPHOTO_WRONG_INDEX		=		  31000801;

    /**
     * 缓存空间数据库缺失关键字<br>
     */
    public final static int ERROR_BUFFERRECORD_NULL_PARAMETER  =		  31000901;

    /**
     * 缓存空间数据库操作失败<br>
     */
    public final static int ERROR_BUFFERRECORD_FAILURE     =			  31000902;

    /**
     * 缓存空间数据读取失败<br>
     */
    public final static int ERROR_READ_CACHEDATA_FAILURE	=			31000903;

    /**
     * 缓存空间数据删除失败<br>
     */
    public final static int ERROR_DELETE_CACHEDATA_FAILURE	=			31000904;

    /**
     * 缓存空间数据保存失败<br>
     */
    public final static int ERROR_SAVE_CACHEDATA_FAILURE	=			31000905;


    /**
     * The one session behind this API. It is package-visible and assigned only in the constructor,
     * so every call on one SignatureAPI instance reads and changes the same session state.
     */
    AnySignSession core;

    /**
     * 创建印章手写签章API对象<br>
     *
     * @param context
     * 上下文环境<br>
     */
    public SignatureAPI(Context context){
        // None of the methods check this field for null. They all rely on the session created
        // here, with the constructor's context; setContext can hand the session a different
        // context later.
        core = new AnySignSession(context);
    }

    ////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    /////////////////////////////////////////////SessionConfig Lib//////////////////////////////////////////////////////////
    ////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    @Override
    public int setChannel(String channel){
        // The channel string is passed to the session's setPin, and its code comes back as is. The
        // constants hold separate codes for an illegal channel and a missing one.
        return core.setPin(channel);
    }

    /**
     * Hands the original content to setOriginalContent. resetAPI, which clears the session, is the
     * route to set different content later.
     */
    @Override
    public int setOrigialContent(OriginalContent original){
        return core.setOriginalContent(original);
    }

    /**
     * 添加签名对象<br>
     *
     * @param signatureObj
     * 签名对象
     * @return
     * 返回值请参照错误码说明文档<br>
     * <table>
     * <tr>
     * <td>返回码</td><td>说明</td>
     * </tr>
     * <tr>
     * <td>0</td><td>调用成功</td>
     * </tr>
     * </table>
     * @see #showSignatureDialog(int)
     */
    @Override
    public int addSignatureObj(SignatureObj signatureObj) {
        return core.addSignature(signatureObj);
    }

    /**
     * 增加批注对象
     * @see #showCommentDialog(int index)
     */
    @Override
    public int addCommentObj(CommentObj obj){
        return core.addComment(obj);
    }

    /**
     * Forwards the index to jumpToSignature. The constants include codes for a wrong sign index
     * and for a repeat call while a dialog is already open.
     */
    @Override
    public int showSignatureDialog(int signIndex){
        return core.jumpToSignature(signIndex);
    }

    /**
     * Same forwarding for comments, through jumpToComment with the given index.
     */
    @Override
    public int showCommentDialog(int signIndex){
        return core.jumpToComment(signIndex);
    }

    /**
     * Raw evidence bytes go to setSignatureBiometric with null as the fourth argument.
     * addEvidenceHash further down sends a string instead, through setSignatureText.
     */
    @Override
    public int addEvidence(int signIndex, int index, byte[] evidence, DataType dataType){
        return core.setSignatureBiometric(signIndex,index,evidence,null,dataType);
    }

    /**
     * Forwards the cachet object to the session's addCachet; the constants hold a code for illegal
     * cachet data.
     */
    @Override
    public int addChachetObj(CachetObj cachet){
        return core.addCachet(cachet);
    }

    ////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    /////////////////////////////////////////////ProtocolRequest Lib Begin//////////////////////////////////////////////////
    ////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    @Override
    public int isReadyToGen(){
        // Returns the session's validate code unchanged. Compare it with SUCCESS (0) before
        // calling genSignRequest, which builds from the same session data.
        return core.validate();
    }

    /**
     * The upload data is returned typed as Object, so callers cast it to whatever type the session
     * builds.
     */
    @Override
    public Object genSignRequest(){
        return core.getMSPSUploadData();
    }

    /**
     * Builds a list of request strings from the given AnysignMemcacheR3 through
     * getBatchUploadData, reading the same session.
     */
    public List<String> getBatchSignRequest(AnysignMemcacheR3 mem) {
        return core.getBatchUploadData(mem);
    }

    ////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    /////////////////////////////////////ProtocolRequest Lib End////////////////////////////////////////////////////////////
    ////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    ///////////////////////////////////////////ProtocolReponse Lib Begin//////////////////////////////////////////////////
    ////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////

    /**
     * 设置签名结果回调接口<br>
     *
     * @param listener
     * 回调接口OnSignatureResultListener<br>
     */
    @Override
    public void setOnSignatureResultListener(OnSignatureResultListener listener){
        core.setResultListener(listener);
    }

    /**
     * 重置API<br>
     */
    @Override
    public void resetAPI(){
        // Clears the session through clearSession but keeps the same session object, since the
        // field is not reassigned.
        core.clearSession();
    }

    /**
     * Calls the session's destroy. Nothing here replaces the field, so it still refers to that
     * session afterwards.
     */
    @Override
    public void finalizeAPI(){
        core.destroy();
    }

    /**
     * Picture attachment bytes and their data type are forwarded to addData under the given index.
     * The constants include a code for an illegal photo index.
     */
    @Override
    public int addPicAttach(int index,byte[] data, DataType type) {

        return core.addData(index, data, type);
    }

    /**
     * Returns the bitmap the session holds for the given signature index; getCommentBitmap on the
     * next line does the same for comments.
     */
    public Bitmap getSignatureBitmap(int index){
        return core.getSignatureBitmap(index);
    }

    public Bitmap getCommentBitmap(int index){return core.getCommentBitmap(index);}

    @Override
    public String getAPIVersion() {
        return core.getVersion();
    }

    /**
     * Saving cache data maps to the session's setCredentials, with both ids passed in order: old
     * first, then new.
     */
    @Override
    public int saveCacheDataWithSessionId(String oldSessionId, String newSessionId) {
        return core.setCredentials(oldSessionId,newSessionId);
    }


    /**
     * Checks for a buffered record by passing the new session id to hasCachet and returning its
     * boolean.
     */
    @Override
    public boolean hasBufferedRecord(String newSessionId) {
        return core.hasCachet(newSessionId);
    }

    /**
     * Reading cache data goes through loadSession with the old and new ids, in that order.
     */
    @Override
    public int readCacheDataWithSessionId(String oldSessionId, String newSessionId){
        return core.loadSession(oldSessionId,newSessionId);
    }
    /**
     * Deleting by session id forwards the id to registerCachet, while deletion by sub-session id
     * in the next method goes to deleteCachet. Both return the session's code.
     */
    @Override
    public int deleteCacheDataWithSessionId(String subSessionId){
        return core.registerCachet(subSessionId);
    }
    @Override
    public int deleteCacheDataWithSubSessionId(String subSessionId){
        return core.deleteCachet(subSessionId);
    }

    ////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    /////////////////////////////////////////////ProtocolReponse Lib End////////////////////////////////////////////////////
    ////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    @Override
    public int addEvidenceHash(int signIndex, int index, String evidence, DataType dataType) {
        // Hash evidence, given as a string, goes to setSignatureText together with the signature
        // index, item index and data type. The constants hold a code for an empty hash.
        return core.setSignatureText(signIndex,index,evidence,dataType);
    }

    public void setContext(Context context) {
        core.setContext(context);
    }

    /**
     * Starting OCR hands the capture object to setOcrCapture and returns the code from that call.
     */
    @Override
    public int startOCR(BJCAAnySignOCRCapture capture) {
        return core.setOcrCapture(capture);
    }

}

package cn.org.bjca.anysign.android.R3.api.Interface;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.SparseArray;

import cn.org.bjca.anysign.android.R3.api.BatchSignatureObj;
import cn.org.bjca.anysign.android.R3.api.BioType;
import cn.org.bjca.anysign.android.R3.api.CachetObj;
import cn.org.bjca.anysign.android.R3.api.DataObj;
import cn.org.bjca.anysign.android.R3.api.MediaObj;
import cn.org.bjca.anysign.android.R3.api.PhotoObj;
import cn.org.bjca.anysign.android.R3.api.SignRule;
import cn.org.bjca.anysign.android.R3.api.SignatureObj;
import cn.org.bjca.anysign.android.R3.api.TemplateList;
import cn.org.bjca.anysign.android.R3.api.exceptions.ApiNotInitializedException;
import cn.org.bjca.anysign.android.R3.api.exceptions.BadFormatException;
import cn.org.bjca.anysign.android.R3.api.exceptions.ConfigNotFoundException;
import cn.org.bjca.anysign.android.R3.api.exceptions.DataFormErrorException;
import cn.org.bjca.anysign.android.R3.api.exceptions.DocumentNotSpecifiedException;
import cn.org.bjca.anysign.android.R3.api.exceptions.SignatureNotGeneratedException;
import cn.org.bjca.anysign.android.R3.api.exceptions.WrongContextIdException;

/**
 * 安云签api接口定义。Anysigh SDK的所有服务，都由该接口提供。
 */
public interface SignatureAPIInterface {

    /**
     * 显示签名录入对话框。  显示墨迹手写签名界面
     * @param contextId 签名对应的上下文编号。不同的上下文编号，对应着不同的用户数据记录。
     *
     */
    public void showInputDialog(int contextId) throws ConfigNotFoundException, BadFormatException, ApiNotInitializedException, WrongContextIdException, DocumentNotSpecifiedException;

    /**
     * 设置签名对话框的样式 
     * @param contextId
     * @param parameters 签名对话框外观设置
     * @throws ConfigNotFoundException
     * @throws BadFormatException
     * @throws ApiNotInitializedException
     * @throws WrongContextIdException
     */
    public void showInputDialog(int contextId,final SignatureObj.Parameters parameters) throws ConfigNotFoundException, BadFormatException, ApiNotInitializedException, WrongContextIdException, DocumentNotSpecifiedException;
    
    
    /**
     * 录制媒体信息（音频、视频）。该方法也适用于静默录制，即录制过程中不显示任何界面。
     * @param contextId
     * @param Mobile 移动端 false:固定端true:移动端
     */
    public boolean startMediaRecording(int contextId,boolean Mobile) throws BadFormatException, ApiNotInitializedException, WrongContextIdException;

    /***
     * 录制生物特征证据，音频或视频。
     * @param contextId 签名对应的上下文编号。不同的上下文编号，对应着不同的用户数据记录。
     * @param mode 媒体类型
     * @param isMobile 是否是移动端 false:固定端true:移动端
     * @param attachedDocType  OFD 生物特征绑定   PDF 生物特征绑定
     * @param bioType  数据类型
     * @param needSaveLocal  是否保存到本地   true 保存   false 不保存
     * @return
     */
    public boolean startMediaRecordingEvidence(int contextId, MediaObj mode, boolean isMobile,int attachedDocType,BioType bioType,boolean needSaveLocal) throws BadFormatException, ApiNotInitializedException, WrongContextIdException,DocumentNotSpecifiedException;

    /*** 停止录制媒体信息（音频，视频）
     * @param contextId
     */
    public boolean stopMediaRecording(int contextId) throws BadFormatException, ApiNotInitializedException, WrongContextIdException;

    /***
     * 拍照。
     * @param contextId 签名对应的上下文编号。不同的上下文编号，对应着不同的用户数据记录。
     */
    public boolean takePicture(int contextId) throws BadFormatException, WrongContextIdException,ApiNotInitializedException;

    
    /***
     * 拍照--生物特征证据,照片进行生物特征绑定
     * @param contextId 签名对应的上下文编号。不同的上下文编号，对应着不同的用户数据记录。
     * @param mode 媒体类型
     * @param attachedDocType  OFD 生物特征绑定   PDF 生物特征绑定
     * @param bioType  数据类型
     * @param needSaveLocal  是否保存到本地   true 保存   false 不保存
     * @return
     */
    public boolean takePictureEvidence(int contextId, PhotoObj mode,int attachedDocType,BioType bioType,boolean needSaveLocal) throws BadFormatException, WrongContextIdException,ApiNotInitializedException,DocumentNotSpecifiedException;
    
    /**
     * 生成用于提交服务器的签名、媒体/证明材料数据。主要用于“签完即传”的业务场景，即用户完成签名或录音/视频，收集完成所有资源，然后返回一个发送包。用户然后可自行负责提交至指定的服务器上。
     * @return 签名数据流
     */
    public Object getUploadDataGram()  throws SignatureNotGeneratedException, ConfigNotFoundException, BadFormatException;

    /**
     * 获取签名图片
     * @param contextId 签名对应的上下文编号。不同的上下文编号，对应着不同的用户数据记录。
     * @return 签名图片
     */
    public Bitmap getSignatureBitmap(int contextId);
    
    /**
     * 获取录制好的多媒体文件的存放路径列表
     * @return 媒体路径
     */
    public SparseArray<String> getAttachments();

    /**
     * 判断数据是否已准备好上传
     */
    public boolean isReadyToUpload();

    /**
     * 设置回调接口对象。目前主要返回签名动作的结果。
     * @param listener 回调接口对象
     */
    public void setOnSignatureResultListener(OnSignatureResultListener listener);

    /**
     * 设置音视频录制回调接口。目前主要返回用户音视频录制动作的结果。
     * @param listener 回调接口对象
     */
    public void setRecordStatusListener(RecordStatusListener listener);

    /**
     * 设置电子签名对话框的动画样式。
     * @param animation 电子签名对话框动画样式id
     */
    public void setDialogAnimation(int animation);

    /**
     * 设置上下文所对应的辅助数据。该方法与contextId 关联的数据形成一条记录。
     */
    @Deprecated
    public void setData(int contextId,Object data) throws WrongContextIdException ;

    /**
     * 添加生物特征数据
     * @param contextId
     * @param keyCode  Key标识位
     * @param bioType   生物特征类型
     * @param buffer     生物特征数据
     * @param bilopsis   目前端是否有真伪验证
     *                 false:app端没有真伪验证
     *                 true:app端有真伪验证
     *  @param status  录制结果
     *                0:生物特征数据录制失败
     *                1.生物特征数据录制成功
     *
     */
    public void setEvidence(int contextId, int keyCode,BioType bioType,byte[] buffer,boolean bilopsis,int status) throws WrongContextIdException;

    /**
     * 设置电子签名辅助信息（文档模板表）。即程序可以指定源文档。多文档格式的数据交换格式。
     * @param contextId 上下文编号，签名上下文编号。
     * @param swt 模板表，一致性数据。模板表是个byte流，通过该数据流，以确定文档模板。
     * @param tableId 模板表文件ID。
     */
    public void setTemplate(int contextId, byte[] swt, String tableId) throws WrongContextIdException,DataFormErrorException,RuntimeException;
    
    
    /**
     * 设置电子签名辅助信息（文档模板表）。即程序可以指定源文档。多文档格式的数据交换格式。
     * @param contextId 上下文编号，签名上下文编号。
     * @param swt 模板表，一致性数据。模板表是个byte流，通过该数据流，以确定文档模板。
     * @param sectionId xml文档模板中的某个section标签限定的数据块ID
     * @param tableId 模板表文件ID。
     */
    public void setTemplate(int contextId, byte[] swt, String tableId,String sectionId) throws WrongContextIdException,DataFormErrorException,RuntimeException;


    /**
     * 设置电子签名辅助信息（文档模板表）。即程序可以指定源文档。多文档格式的数据交换格式。
     */
    @Deprecated
    public void setTemplates(TemplateList tpl) throws DataFormErrorException,RuntimeException;

    /**
     * 交易过程标识，用于恢复一个交易过程
     * @param sessionId 交易唯一标识，如订单号等。
     * @param busId 终止后重新开始交易等。
     *
     */
    public void setBusinessSessionID(String sessionId, String busId);

    
    /**
     * 还原交易过程
     * @param sessionId 
     * @param busId
     * @return true：表示还原成功；其它表示还原失败。可能是busId不存在。
     */
    public boolean restoreBusiness(String sessionId, String busId);

    /**
     * 删除交易过程
     * @param sessionId
     */
    public boolean deleteBusinessSession(String sessionId);

    /**
     * 删除交易过程及其子过程
     * @param sessionId
     */
    public boolean deleteBusinessSessionWithSub(String sessionId);

    /**
     * 添加需要进行签名的文档规则和Key的坐标信息。
     * @param contextId 上下文编号，签名上下文编号。
     * @param signRule 签名规则
     * @param title 标题
     * @param titleSpanFromOffset title中放大部分的起始位置(从0开始)
     * @param titleSpanToOffset title中放大部分的结束位置
     */
    public void addSignatureObj(int contextId,SignRule signRule,String title,int titleSpanFromOffset,int titleSpanToOffset) throws WrongContextIdException, BadFormatException,RuntimeException;


    /**
     * 添加需要进行签名的文档规则和Key的坐标信息。
     * @param contextId 上下文编号，签名上下文编号。
     * @param signRule 签名规则
     * @param commitment 业务内容摘要
     */
    public void addSignatureObj(int contextId,SignRule signRule,String commitment) throws WrongContextIdException, BadFormatException,RuntimeException;
   /**
    * 添加需要进行签名的文档规则和Key的坐标信息。
    * @param signatureObj 签名数据信息对象
    */
    public void addSignatureObj(SignatureObj signatureObj) throws WrongContextIdException, BadFormatException,RuntimeException;

    
    /**
     * 批量文档添加签名
     * @param batchSignatureObj 文档添加签名对象
     * @see BatchSignatureObj
     */
    @Deprecated
    public void addBatchSignatureObj(BatchSignatureObj batchSignatureObj)throws WrongContextIdException, BadFormatException,RuntimeException;

    /**
     * 添加辅助数据项。该业务数据将参与整体数据签名运算，以期望达到格式化业务签名数据摘要的目的。
     * @param dataObj 业务原文数据块
     */
    @Deprecated
    public void addDataObj(DataObj dataObj)throws WrongContextIdException,RuntimeException;


    /**
     * 添加媒体数据（音频或视频）。
     * @param multipartInputStreamWrapper
     */
    public void addMediaObj(MediaObj multipartInputStreamWrapper)throws WrongContextIdException, BadFormatException,RuntimeException;

    /**
     * 添加照片数据
     *
     */
    public void addPhotoObj(PhotoObj photoObj)throws WrongContextIdException, BadFormatException;
    
    /**
     * 添加用户业务批准签章
     * @param cachetObj
     */
    public void addChachetObj(CachetObj cachetObj);
    /**
     * 重设api。清空api中已有的数据，恢复到初始可用的状态。慎用。
     */
    public void reset();
    
    /**
     * 提交签名及交易数据，并作为一个完整的包发送至服务器端进行验证。
     */
    public void commit();

    /**
     * 更新api上下文。
     * @param context Application上下文对象
     */
    public void setContext(Context context);

    /**
     * 清除contextId所对应的数据
     */
    @Deprecated
    public void deleteData(int contextId);
    
    
    /**
     * 判断一段录音、视频录制的结果是否存在。可以用此方法判断用户是否录用、录制过。
     * @param keyCode
     * @return
     */
    public boolean hasBufferedRecord(String keyCode);
    

    /**
     * 释放api。
     */
    public void finalizeAPI();

    /**
     * 获取API版本号。
     * @return 版本号
     */
    public String getAPIVersion();


}

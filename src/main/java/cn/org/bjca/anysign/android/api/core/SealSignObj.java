/*
 * Holds one signature field's display settings, signer data and captured result, and turns that
 * result into Base64 content and evidence data. getWriteObj copies the pen, title and recognition
 * settings into the capture object used for a single box. The captured Bitmap is turned into PNG
 * text by encodeSignature and read back as bytes by getContentBytes. addCertEvidence lazily builds
 * the point data and its certificate record before appending evidence. Fields marked @Expose are
 * the serialised ones; the rest only steer on-screen input.
 */
package cn.org.bjca.anysign.android.api.core;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.util.Base64;

import cn.org.bjca.anysign.android.api.core.core.bean.seal.SealCertOID;
import cn.org.bjca.anysign.android.api.core.core.bean.seal.SealPlainData;
import cn.org.bjca.anysign.android.api.core.domain.AnySignBuild;
import cn.org.bjca.anysign.android.api.core.domain.CommentInputType;
import cn.org.bjca.anysign.android.api.core.domain.Constants;
import cn.org.bjca.anysign.android.api.core.domain.DataType;
import cn.org.bjca.anysign.android.api.core.domain.SignatureType;
import cn.org.bjca.anysign.core.BJCAAnySignAbsSingleInputApi;
import cn.org.bjca.anysign.core.BJCAAnySignSignatureObj;

import com.google.gson.annotations.Expose;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;

public class SealSignObj {
	
	private static final int DEFAULT_SINGLE_WIDTH = 150;//单签名框宽，单位dp
	private static final int DEFAULT_SINGLE_HEIGHT = 120;//单签名框高，单位dp
	
	private static final int DEFAULT_DIALOG_WIDTH = 800;//默认组合签名框宽，单位dp(手写板目前展示处理)
	private static final int DEFAULT_DIALOG_HEIGHT = 600;//默认组合签名框高，单位dp(手写板目前展示处理)
	
	public String title;//签名框标题
	public int single_dialog_width = DEFAULT_DIALOG_WIDTH;//组合签名框宽，单位dp(手写板目前展示处理)
	public int single_dialog_height = DEFAULT_DIALOG_HEIGHT;//组合签名框高，单位dp(手写板目前展示处理)
	public float single_width=DEFAULT_SINGLE_WIDTH; // 单框宽，单位dp
	public float single_height=DEFAULT_SINGLE_HEIGHT; // 单框高， 单位dp
	public transient BJCAAnySignAbsSingleInputApi customSignature; // 自定义组合签名框
	private static final int DEFAULT_LINES = 2; //默认行数
	public int lines = DEFAULT_LINES;// 签名控制的行数
	protected CommentInputType  mass_dlg_type = CommentInputType.WhiteBoard; // 签章类型的签名控件的输入方式，默认为手写板
	public boolean  antialias = false; // 抗锯齿
	public int penColor = Color.BLACK; // 画笔颜色
	public int  penSize = 6; // 画笔大小    设置默认的打笔大小
	public boolean  nessesary = true; // 默认必须签名
	protected Bitmap signature = null; // 签名图片
	public boolean enableSignatureRecording=true; //是否需要录制签名过程，默认为true
	@Expose
	public int signIndex;//签名域签名时API给出的唯一的index，从0开始，不能跳跃的增长
	public String distinguishErrorText = "识别失败";//手写识别失败显示文案，其它语种需要外部传入，默认为中文
	public String writeBoardTitle="";//手写版标题
	public boolean isdistinguish=false;
	@Expose
	protected String Content;//签名图片的Base64编码
	@Expose
	protected String Format; //	签名图片的数据格式
	
	@Expose
	public Signer Signer;//签名者个人信息，不可为空
	@Expose
	protected String SignType; //签名类型，支持0，1
	@Expose
	protected SealPlainData Points;//签名点以及点的压感
	@Expose
	protected ArrayList<SealCommentObj> RemarkArray;//签名文字备注
	@Expose
	public boolean IsTSS = false; //默认设置为false

	public int titleSpanFromOffset;
	public int titleSpanToOffset;
	
	
	/**
	 * 这里获取签名单框的签名数据
	 */
	public BJCAAnySignSignatureObj getWriteObj(SealSignObj sealSignObj){
		
		// Reads every value from the argument, not from this object; the argument's Signer must be
		// non-null because its UName is read first.
		BJCAAnySignSignatureObj obj = new BJCAAnySignSignatureObj();
		obj.signName = sealSignObj.Signer.UName;
		obj.enableSignatureRecording = sealSignObj.enableSignatureRecording;
		obj.penColor = sealSignObj.penColor;
		// An empty or null title leaves the capture object's own title in place.
		if(!"".equals(sealSignObj.title) && null != sealSignObj.title){
			obj.title = sealSignObj.title;
		}
		// Span offsets are copied only when the end offset is positive, so the default of 0
		// applies no span.
		if( sealSignObj.titleSpanToOffset > 0 ){
		obj.titleSpanFromOffset = sealSignObj.titleSpanFromOffset;
		obj.titleSpanToOffset = sealSignObj.titleSpanToOffset;
		}
		obj.penSize = sealSignObj.penSize;
		obj.distinguishErrorText = sealSignObj.distinguishErrorText;
		obj.isdistinguish = sealSignObj.isdistinguish;
		obj.writeBoardTitle = sealSignObj.writeBoardTitle;
		return obj;
	}
	/**
	 * Only the two known types set SignType; any other value leaves the previous string, which may
	 * still be null.
	 */
	protected void setSignType(SignatureType t){
		switch (t) {
		case SIGN_TYPE_SIGN:
			SignType = "0";
			break;
		case SIGN_TYPE_SIGN_COMMENT:
			SignType = "1";
			break;
		default:
			break;
		}
	}
	
	/**
	 * Maps the stored string back to the enum and returns null for any other value; SignType must
	 * already be set, since a null string is dereferenced here.
	 */
	protected  SignatureType getSignType(){
		if(SignType.equals("0") || SignType == "0"){
			return SignatureType.SIGN_TYPE_SIGN;
		}else if(SignType.equals("1") || SignType == "1"){
			return SignatureType.SIGN_TYPE_SIGN_COMMENT;
		}
		return null;
	}
	
	protected void encodeSignature(){
		
		// Does nothing once the bitmap has been cleared, so a second call keeps the first Content.
		if(null == signature){
			return ;
		}
		
		try{
			ByteArrayOutputStream baos=new ByteArrayOutputStream();;
			signature.compress(Bitmap.CompressFormat.PNG, 100, baos);
			baos.flush();	
			// The bitmap is recycled and dropped right after compression to release its pixel
			// memory; it cannot be drawn again afterwards.
			signature.recycle();
			signature = null;
			Content = Base64.encodeToString(baos.toByteArray(), Base64.NO_WRAP);
			Format = "image/png";
			baos.close();
		}catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	protected  byte[] getContentBytes(){
		
		if(null == Content){
			return null;
		}
		
		 byte[] content = null;
		 // Uses the same NO_WRAP flag as encodeSignature, so the bytes returned equal the PNG
		 // written there.
		 content = Base64.decode(Content, Base64.NO_WRAP);
		 return content;
	}
	
	public SealSignObj(int signIndex, Signer signer){
		this.signIndex = signIndex;
		this.Signer = signer;
	}
	
	
	protected int addCertEvidence(SealSignObj signature, int cid, String content, DataType type, String introduction){
		
		if(signature.Points == null){
			signature.Points = new SealPlainData();
		}
		// The certificate record is filled only when first created, so the signer's IDType and
		// IDNumber are taken at the first evidence call and later signer changes are not copied.
		if(signature.Points.CertOID == null){
			signature.Points.CertOID = new SealCertOID();
			signature.Points.CertOID.PROModel = "MSDS";
			signature.Points.CertOID.Version = Constants.SealSign_Point_version;
			
			String encAlg = AnySignBuild.SealSign_Default_Cert_EncAlg;
			// The hash algorithm follows the build-time encryption algorithm: RSA selects the SHA1
			// constant, SM2 the SM3 constant, and any other value leaves Hashalg unset.
			if(encAlg.equalsIgnoreCase("RSA") || encAlg == "RSA"){
				signature.Points.CertOID.Hashalg = Constants.SealSign_Default_Point_HashAlg_SHA1;
			}else if(encAlg.equalsIgnoreCase("SM2") || encAlg == "SM2"){
				signature.Points.CertOID.Hashalg = Constants.SealSign_Default_Point_HashAlg_SM3;
			}
					
			signature.Points.CertOID.IDType = signature.Signer.IDType;
			signature.Points.CertOID.IDNumber = signature.Signer.IDNumber;
		}
		
		synchronized (this) {
			
			// A null content is refused only after the point data and certificate record were
			// created, so those objects stay in place.
			if(null == content){
				return SealSignAPI.ERROR_ADD_EVIDENCE_NULL_CONTENT;
			}
			
 			signature.Points.CertOID.addEvidence(cid, content, type, introduction);		
		}
		return SealSignAPI.SUCCESS;
	}
	
}

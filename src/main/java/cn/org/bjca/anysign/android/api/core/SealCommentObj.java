/*
 * Data holder for a seal comment: pen settings, a required flag, the target and field indices, and
 * the result as Format and Content strings marked @Expose for Gson. encodeImage turns the
 * signature bitmap into PNG bytes, stores them in Content as Base64 and recycles the bitmap;
 * decodeContent reverses the Base64 step.
 */
package cn.org.bjca.anysign.android.api.core;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.util.Base64;

import cn.org.bjca.anysign.android.api.core.UI.Interface.ISingleInputApi;
import cn.org.bjca.anysign.android.api.core.domain.CommentInputType;

import com.google.gson.annotations.Expose;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

/**
 * 印章批注数据传输对象
 *
 */
public class SealCommentObj {
	
	/**
	 * NO_WRAP keeps the Base64 text on one line, and decoding uses the same flags.
	 */
	private static final int BASE64_FLAGS = Base64.NO_WRAP;
	
	//多行批注
    public int lines = 2;
    
	//电子签名类型，默认白板手写签批
	protected CommentInputType mass_dlg_type = CommentInputType.WhiteBoard;
	
	protected Bitmap signature = null;
	
	//多行批注画笔颜色
	public int penColor = Color.BLACK;
	
	//必须签批标记位
	//默认为必须
	public boolean nessesary = true;
	
	//目标签名Id
	@Expose
    public int signIndex;
	
	//所属签名域索引
	@Expose
    public int commentIndex = -1;
	
	//签批结果Base64编码
	@Expose
	protected String Format;
	
	@Expose
	protected String Content;
	
	//第三方签名控件
	public transient ISingleInputApi customSignature;

	public SealCommentObj(int signIndex, int commentIndex){
		this.signIndex = signIndex;
		this.commentIndex = commentIndex;
    }
	
	/**
	 * Does nothing when signature is null; after a successful encode the bitmap is recycled and
	 * set to null, so a second call does nothing.
	 */
	protected void encodeImage(){
		ByteArrayOutputStream out = null;
		if(null == signature){
			return;
		}
		try{
			out = new ByteArrayOutputStream();			
			// PNG is lossless, so the quality value 100 has no effect.
			signature.compress(Bitmap.CompressFormat.PNG, 100, out);
			out.flush();
			signature.recycle();
			signature = null;
			Format = "image/png";
			Content = Base64.encodeToString(out.toByteArray(), BASE64_FLAGS);
			out.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Returns the PNG bytes produced by encodeImage, or null when nothing has been encoded.
	 */
	protected byte[] decodeContent(){
		if(null == Content){
			return null;
		}
		return Base64.decode(Content, BASE64_FLAGS);
	}


}

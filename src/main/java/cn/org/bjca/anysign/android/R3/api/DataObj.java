/*
 * Holds one data item used in signing: an identifier, an owner identifier, base64 text in Data, a
 * name, a format and a PDF coordinate rule, plus flags such as whether the item is required or
 * must be encoded as a datagram. Gson, when it honours @Expose, writes only the annotated fields,
 * so evidenceType, evidenceIndex and the flags stay out of its output.
 */
package cn.org.bjca.anysign.android.R3.api;

import cn.org.bjca.anysign.android.R3.api.beans.serialize.template.PDFCrdRule;
import com.google.gson.annotations.Expose;

/**
 * 委托类对象，封装了一份数据对象的内容。
 */
public class DataObj implements Cloneable { 
	@Expose public int Cid;
	@Expose protected int OwnerCid = 0;
	@Expose protected String PointHash;
	/**
	 * Defaults to TYPE_PHOTO; MediaObj.updateEvidenceType switches it to TYPE_AUDIO or TYPE_VIDEO.
	 */
	protected int evidenceType = TYPE_PHOTO;//1表示照片，2表示音频，3表示视频
	protected int evidenceIndex = 0;
	
	@Expose protected String Data = null;//base64编码的数据
	@Expose public String Name;
	@Expose public String Format;
	
	@Expose protected PDFCrdRule PDFCrdRule;
	
	/*
	 * Boolean值
	 */
	public boolean geoEnabled = false;
    /**
     * 是否必需。
     */
	 public boolean nessesary = false;
	/**
	 * 是否需编码为datagram。
	 */
	public boolean encodeToDataGram = false;
	/**
	 * 是否将内容保存到rom中。
	 */
	public boolean saveContentToRom = false;
	
	protected final static int TYPE_PHOTO = 1;
	protected final static int TYPE_AUDIO = 2;
	protected final static int TYPE_VIDEO = 3;
	
	protected DataObj(int cid, String data, String name, boolean nessesary, boolean encodeToDataGram){
		this.Cid = cid;
		Data = data;
		Name = name;
		this.nessesary = nessesary;
		this.encodeToDataGram = encodeToDataGram;
	}
	
	/**
	 * 委托类对象。
	 * @param cid			委托类对象标记。
	 * @param encodeToDataGram	是否编码成为Datagram。
	 */
	public DataObj(int cid, boolean encodeToDataGram){
		this.Cid = cid;
		this.encodeToDataGram = encodeToDataGram;
	}
	
	protected DataObj(){}
	
	public String getData() {
		return Data;
	}
}

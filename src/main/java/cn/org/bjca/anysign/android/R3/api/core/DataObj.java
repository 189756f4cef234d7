/*
 * Holds one piece of context data: its context id, owner id, point hash, raw string payload, name
 * and format, plus flags for GPS tracking, whether it is required, whether its content goes into
 * the datagram and whether source content is saved. Constructors set Cid and the datagram flag,
 * and the protected one also sets payload, name and the required flag. evidenceType starts as
 * photo (1) until a subclass changes it.
 */
package cn.org.bjca.anysign.android.R3.api.core;

import com.google.gson.annotations.Expose;

/**
 * 核心的数据对象，用于编码数据片及PointHash，操作时请使用由子类继承来的衍生类。
 */
public class DataObj implements Cloneable {
	
	/**
	 * Codes stored in evidenceType; MediaObj sets 2 or 3 from its media type.
	 */
	protected final static int TYPE_PHOTO = 1;
	protected final static int TYPE_AUDIO = 2;
	protected final static int TYPE_VIDEO = 3;
	
	/**
	 * 数据在上下文中的唯一id，即数据在datagram中的context属性。公有成员，只读。
	 */
    @Expose
	public int Cid;
    
    /**
     * 数据在其所属数据容器中的拥有者id。
     */
    @Expose
    protected int OwnerCid = 0;
    
    /**
     * pointHash值。
     */
    @Expose
    protected String PointHash;
	
    /**
     * 证据的类型，包括图片证据（type 1)，语音证据(type 2)，视频证据(type 3)
     */
    protected int evidenceType = TYPE_PHOTO;
    
    /**
     * 证据索引
     */
    protected int evidenceIndex = 0;
    
    /**
     * 数据对象所封装的原始数据
     */
    @Expose
	protected String Data = null;
    
    /**
     * 数据对象的名字，公有成员，只读，用于结构良好的数据集中定位数据
     */
    @Expose
	public String Name;
    
    /**
     * 数据对象的格式，公有成员，只读，可缺省
     */
    @Expose
	public String Format;
    
    /**
     * 是否启用本文数据的GPS模块，即在本地跟踪当前位置，并在 对其编码时封装定位点的坐标
     */
    @Expose
	public boolean geoEnabled = false;
    
    /**
     * 本数据在PointGram中必须包含
     */
    public boolean nessesary = false;
    
    /**
     * 是否将文本内容一并编码到DataGram中去
     */
	public boolean encodeToDataGram = false;
	
	/**
	 * 是否将原始信号源数据保存到ROM上。
	 */
	public boolean saveContentToRom = false;
	
	protected DataObj(int context_id, String data, String name, boolean nessesary, boolean encodeToDataGram)
	{
	    Cid = context_id;
	    Data = data;
	    Name = name;
	    this.nessesary = nessesary;
	    this.encodeToDataGram = encodeToDataGram;
	}
	
	public DataObj(int context_id, boolean encodeToDataGram)
	{
	    Cid = context_id;
	    this.encodeToDataGram = encodeToDataGram;
	}
	
	/**
	 * Leaves Cid at 0, Data and Name null and every flag false.
	 */
	protected DataObj() { }
	
	/**
	 * 获取封装在数据对象中的原始数据
	 * 
	 * @returns 原始数据
	 */
	public String getData()
	{
		return Data;
	}
}

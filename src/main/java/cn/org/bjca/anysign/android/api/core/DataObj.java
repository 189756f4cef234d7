/*
 * A data item with identifiers, content, format, name and a PDF coordinate rule. Only the @Expose
 * fields are written by Gson; the three boolean flags below are not annotated.
 */
package cn.org.bjca.anysign.android.api.core;

import cn.org.bjca.anysign.android.api.core.core.bean.signature.PDFCrdRule;

import com.google.gson.annotations.Expose;

public class DataObj implements Cloneable {
	@Expose
	protected int Cid;
	@Expose
	protected String Data = null;
	@Expose
	public String Format;
	@Expose
	protected int OwnerCid;
	@Expose
	protected PDFCrdRule PDFCrdRule;
	@Expose
	protected String PointHash;
	@Expose
	public String Name;

	public boolean nessesary = true;
	public boolean encodeToDataGram = false;
	public boolean saveContentToRom = false;


	public String getData() {
		return this.Data;
	}

	public void setData(String data) {
		this.Data = data;
	}

	public int getCid() {
		return this.Cid;
	}
}

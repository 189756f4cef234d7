/*
 * Holds seal-signing state: the SealSignObj list, the seal document id, the SealOriginal and the
 * result listener. Unlike AnySignMemcache, each getInstance call builds a new empty instance and
 * replaces the stored one. State set on an earlier instance is therefore not seen through a later
 * getInstance call.
 */
package cn.org.bjca.anysign.android.api.core;

import cn.org.bjca.anysign.android.api.Interface.OnSealSignResultListener;
import cn.org.bjca.anysign.android.api.core.core.bean.seal.SealOriginal;

import java.util.ArrayList;

public class AnySignSealMemcache {

	private ArrayList<SealSignObj> sealObjList = new ArrayList<SealSignObj>();

	private String sealDocId;
	private SealOriginal original;

	private static volatile AnySignSealMemcache instance = null;
	private OnSealSignResultListener resultListener;

	private AnySignSealMemcache() {

	}

	public static AnySignSealMemcache getInstance() {
		instance = new AnySignSealMemcache();
		instance.clearAll();
		return instance;
	}

	protected void setSealDocId(String sealDocId) {
		this.sealDocId = sealDocId;
	}

	protected String getSealDocId() {
		return sealDocId;
	}

	protected void setOriginal(SealOriginal original) {
		this.original = original;
	}

	protected SealOriginal getOriginal() {
		return original;
	}

	/**
	 * Returned by reference, so callers add to it directly.
	 */
	protected ArrayList<SealSignObj> getSealObjList() {
		return sealObjList;
	}

	protected void setResultListener(OnSealSignResultListener resultListener) {
		this.resultListener = resultListener;
	}

	protected OnSealSignResultListener getResultListener() {
		return resultListener;
	}

	/**
	 * Leaves the result listener in place.
	 */
	public void clearAll() {
		sealObjList.clear();
		sealDocId = null;
		original = null;
	}
}

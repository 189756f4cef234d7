/*
 * Process-wide holder for one signing session's signatures, comments, data items, cachets,
 * document id, tag and result listener. The lists are handed out by reference, so callers add to
 * them directly, and clearAll empties them for the next document.
 */
package cn.org.bjca.anysign.android.api.core;

import cn.org.bjca.anysign.android.api.Interface.OnSignatureResultListener;

import java.util.ArrayList;

public class AnySignMemcache {

	/**
	 * Each list is created once and then emptied by clearAll rather than replaced.
	 */
	private ArrayList<Signature> signatureList = new ArrayList<Signature>();
	private ArrayList<SignatureObj> signatureObjList = new ArrayList<SignatureObj>();
	private ArrayList<CommentObj> commentObjList = new ArrayList<CommentObj>();
	private ArrayList<DataObj> dataList = new ArrayList<DataObj>();
	private ArrayList<CachetObj> cachetList = new ArrayList<CachetObj>();

	
	private String docId;
	
	private String docTag;

	private static volatile AnySignMemcache instance = null;
	private OnSignatureResultListener resultListener;

	private AnySignMemcache() {

	}

	/**
	 * Creates the shared instance on first use; later calls return the same one.
	 */
	public static AnySignMemcache getInstance() {
		// Double-checked locking; the volatile field ensures other threads see a fully built
		// instance.
		if (instance == null) {
			synchronized (AnySignMemcache.class) {
				if (instance == null) {
					instance = new AnySignMemcache();
					instance.clearAll();
				}
			}
		}
		return instance;
	}

	protected void setResultListener(OnSignatureResultListener resultListener) {
		this.resultListener = resultListener;
	}

	protected OnSignatureResultListener getResultListener() {
		return resultListener;
	}

	protected void setDocId(String docId) {
		this.docId = docId;
	}

	protected void setDocTag(String docTag) {
		this.docTag = docTag;
	}

	protected String getDocId() {
		return docId;
	}

	protected String getDocTag() {
		return docTag;
	}

	public ArrayList<DataObj> getDatas() {
		return dataList;
	}

	protected ArrayList<CachetObj> getCachets() {
		return cachetList;
	}

	public ArrayList<Signature> getSignatures() {
		return signatureList;
	}

	public ArrayList<SignatureObj> getSignatureObjs() {
		return signatureObjList;
	}

	public ArrayList<CommentObj> getCommentObjs() {
		return commentObjList;
	}

	/**
	 * Replaces the list object, so later calls to getDatas and clearAll operate on the caller's
	 * own list.
	 */
	public void setDatas(ArrayList<DataObj> dataList) {
		this.dataList = dataList;
	}

	public void setCachets(ArrayList<CachetObj> cachetList) {
		this.cachetList = cachetList;
	}
	/**
	 * The result listener survives this call; only the lists, docId and docTag are reset.
	 */
	public void clearAll() {
		signatureObjList.clear();
		signatureList.clear();
		commentObjList.clear();
		dataList.clear();
		cachetList.clear();
		docId = null;
		docTag = null;
	}
}

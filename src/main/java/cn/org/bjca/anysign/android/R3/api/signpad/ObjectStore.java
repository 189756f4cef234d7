/*
 * Holds the signature pad's signatures, data objects, cachets and templates. Each is an ArrayList
 * created once in the constructor and never replaced, so the getters never return null and always
 * hand out the same list. Callers fill the store through those lists.
 */
package cn.org.bjca.anysign.android.R3.api.signpad;

import cn.org.bjca.anysign.android.R3.api.CachetObj;
import cn.org.bjca.anysign.android.R3.api.DataObj;
import cn.org.bjca.anysign.android.R3.api.SignatureObj;
import cn.org.bjca.anysign.android.R3.api.Template;

import java.util.ArrayList;

/**
 * <p>签名小板数据集合对象</p>
 */

public final class ObjectStore {
	private ArrayList<SignatureObj> signatures;
	private ArrayList<DataObj> dataObjs;
	private ArrayList<CachetObj> cachets;
	private ArrayList<Template> templates;
	/**
	 * All four lists start empty; since no setter exists, none of them can later become null.
	 */
	public ObjectStore() {
		signatures = new ArrayList<SignatureObj>();
		dataObjs = new ArrayList<DataObj>();
		cachets = new ArrayList<CachetObj>();
		templates = new ArrayList<Template>();
	}

	/**
	 * The getters return the live lists rather than copies, so changes made by callers go straight
	 * into the store.
	 */
	public final ArrayList<SignatureObj> getSignatures() {
		return this.signatures;
	}

	public final ArrayList<DataObj> getDataObjs() {
		return this.dataObjs;
	}

	public final ArrayList<CachetObj> getCachets() {
		return this.cachets;
	}

	public final ArrayList<Template> getTemplates() {
		return this.templates;
	}

	/**
	 * Empties the four lists in place, so lists already handed out by the getters are emptied as
	 * well.
	 */
	public final void clear() {
		signatures.clear();
		dataObjs.clear();
		cachets.clear();
		templates.clear();
	}
}

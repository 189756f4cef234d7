/*
 * Holds one seal node: a signature, an enabled flag, child nodes, strings and SealBioHash lists,
 * each kept in an int-keyed SparseArray, and a SignDataObj made on first request.
 */
package cn.org.bjca.anysign.android.R3.api.signpad;

import android.util.SparseArray;

import cn.org.bjca.anysign.android.R3.api.SignatureObj;
import cn.org.bjca.anysign.android.R3.api.beans.serialize.seal.SealBioHash;
import cn.org.bjca.anysign.android.R3.api.beans.serialize.seal.SignDataObj;

import java.util.ArrayList;

public class SealNode {
	/**
	 * a set seal node children
	 */
	private SparseArray<SealNode> children;
	private SparseArray<String> strings;
	private SparseArray<ArrayList<SealBioHash>> bioHashes;
	/**
	 * the seal data body
	 */
	private SignDataObj signData = null;
	/**
	 * the signature
	 */
	public SignatureObj signature;
	public boolean enabled = false;

	private SparseArray<SealNode> getChildren() {
		return children;
	}

	private SparseArray<String> getStrings() {
		return strings;
	}

	private SparseArray<ArrayList<SealBioHash>> getBioHashes() {
		return bioHashes;
	}

	private SignDataObj getSignData() {
		if (this.signData == null) {
			this.signData = new SignDataObj();
		}
		return this.signData;
	}

	/* constructs */
	public SealNode() {
		children = new SparseArray<SealNode>();
		strings = new SparseArray<String>();
		bioHashes = new SparseArray<ArrayList<SealBioHash>>();
	}

	/**
	 * Empties the three arrays and drops signData, so the next getSignData builds a fresh one;
	 * this needs the arrays that the public constructor creates.
	 */
	private void reset() {
		children.clear();
		strings.clear();
		bioHashes.clear();
		signData = null;
	}

	/**
	 * Sets only signature and enabled and leaves all three arrays null.
	 */
	private SealNode(SignatureObj signature, boolean enabled) {
		this.signature = signature;
		this.enabled = enabled;
	}

}

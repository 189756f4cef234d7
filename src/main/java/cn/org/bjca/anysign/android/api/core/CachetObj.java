/*
 * Describes a cachet placement for a signing request: a signer plus a SignRule that says where it
 * goes. The rule is chosen by server-side template id, XYZ coordinates or keyword. The @Expose
 * fields are the ones Gson writes when it is configured to honor that annotation.
 */
package cn.org.bjca.anysign.android.api.core;

import cn.org.bjca.anysign.android.api.core.SignRule.KWRule;
import cn.org.bjca.anysign.android.api.core.SignRule.SignRuleType;
import cn.org.bjca.anysign.android.api.core.SignRule.XYZRule;

import com.google.gson.annotations.Expose;

public class CachetObj {
	@Expose
	public boolean IsTSS = false;
	@Expose
	public cn.org.bjca.anysign.android.api.core.Signer Signer;
	@Expose
	protected cn.org.bjca.anysign.android.api.core.SignRule SignRule;
	@Expose
	protected String AppName = "";
	@Expose
	protected String Image;
	
	public CachetObj(String tid, Signer signer) {
		// A null or empty tid throws IllegalArgumentException before any field is set; the signer
		// itself may be null.
		if (null == tid || 0 == tid.length()) {
			throw new IllegalArgumentException(
					"addCachet parameter tid is null or empty");
		}
		this.Signer = signer;
		this.SignRule = cn.org.bjca.anysign.android.api.core.SignRule.getInstance(SignRuleType.TYPE_USE_SERVER_SIDE_CONFIG);
		this.SignRule.setServerConfigRule(tid);
	}
	
	protected CachetObj(XYZRule xyzRule, Signer signer) {
		if (null == xyzRule) {
			throw new IllegalArgumentException(
					"addCachet parameter xyzRule is null");
		}
		this.Signer = signer;
		this.SignRule = cn.org.bjca.anysign.android.api.core.SignRule.getInstance(SignRuleType.TYPE_XYZ);
		this.SignRule.setXYZRule(xyzRule);
	}
	
	protected CachetObj(KWRule rule, Signer signer) {
		if(null == rule) {
			throw new IllegalArgumentException(
					"addCachet parameter kwRule is null");
		}
		this.Signer = signer;
		this.SignRule = cn.org.bjca.anysign.android.api.core.SignRule.getInstance(SignRuleType.TYPE_KEY_WORD);
		this.SignRule.setKWRule(rule);
	}
	
	/**
	 * Unlike the constructor, this does not validate tid, and it replaces the rule object with a
	 * new server-config rule.
	 */
	public void setTid(String tid) {
		this.SignRule = cn.org.bjca.anysign.android.api.core.SignRule.getInstance(SignRuleType.TYPE_USE_SERVER_SIDE_CONFIG);
		this.SignRule.setServerConfigRule(tid);
	}
	
	public void setSigner(Signer signer) {
		this.Signer = signer;
	}
	
	/**
	 * Updates the existing rule in place without changing the type it was created with.
	 */
	protected void setXyzRule(XYZRule xyzRule) {
		this.SignRule.setXYZRule(xyzRule);
	}
	
	protected void setKwRule(KWRule kwRule) {
		this.SignRule.setKWRule(kwRule);
	}


}

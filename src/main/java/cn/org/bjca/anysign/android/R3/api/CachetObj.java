/*
 * Cachet entry for the request. It holds a signer and a sign rule that always has the
 * server-side-config type, with tid as its config. IsTSS starts false, AppName empty and Image
 * null.
 */
package cn.org.bjca.anysign.android.R3.api;

import cn.org.bjca.anysign.android.R3.api.SignRule.SignRuleType;

import com.google.gson.annotations.Expose;

/**
 * A cachet placed by the server under a server-side config (tid) for a signer.
 */
public class CachetObj {
	@Expose
	public boolean IsTSS = false;
	@Expose
	public Signer Signer;
	@Expose
	protected SignRule SignRule;
	@Expose
	protected String AppName = "";
	@Expose
	protected String Image;

	/**
	 * tid must be non-empty. signer is not checked and may be null.
	 */
	public CachetObj(String tid, Signer signer) {
		if (null == tid || 0 == tid.length()) {
			throw new IllegalArgumentException(
					"addCachet parameter tid is null or empty");
		}
		this.Signer = signer;
		// The constructor offers no other rule type, so tid alone decides the placement.
		this.SignRule = cn.org.bjca.anysign.android.R3.api.SignRule.getInstance(SignRuleType.TYPE_USE_SERVER_SIDE_CONFIG);
		this.SignRule.setServerConfigRule(tid);
	}
}

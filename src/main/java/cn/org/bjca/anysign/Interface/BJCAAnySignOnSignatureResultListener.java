/*
 * Receives signing callbacks: a result message on completion, or notice of cancel or clear.
 */
package cn.org.bjca.anysign.Interface;

import cn.org.bjca.anysign.core.domain.BJCAAnySignSignResult;

public interface BJCAAnySignOnSignatureResultListener {
	public void onSignResult(BJCAAnySignSignResult message);
	public void onCancel();
	public void onClear();
}

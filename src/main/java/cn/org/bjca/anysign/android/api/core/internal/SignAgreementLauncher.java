/*
 * Starts SignatureActivity with an explicit intent built from the given context, carrying both
 * values as intent extras; nothing is checked and nothing is returned.
 */
package cn.org.bjca.anysign.android.api.core.internal;

import android.content.Context;
import android.content.Intent;

import cn.org.bjca.anysign.android.api.core.SignatureActivity;

/**
 * 用户同意电子签名服务告知后，继续签名流程：打开签名页面。
 * signId 与 signContent 即签名页面的 "index" 与 "type"("sps" 或 "sds")，与 SignatureActivity.JumpActivity 相同。
 */
public class SignAgreementLauncher {

	public static void launch(Context context, int signId, String signContent) {
		Intent it = new Intent(context, SignatureActivity.class);
		it.putExtra("index", signId);
		it.putExtra("type", signContent);
		context.startActivity(it);
	}
}

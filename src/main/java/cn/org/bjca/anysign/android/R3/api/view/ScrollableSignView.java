/*
 * Renderer that PagedSignView creates for the Scrollable input type. It passes its sizes, config
 * and signature to BaseSignView, keeps the owning view, and leaves the onInit hook empty.
 */
package cn.org.bjca.anysign.android.R3.api.view;

import android.content.Context;
import android.view.ViewGroup;

import cn.org.bjca.anysign.android.R3.api.SignatureObj;
import cn.org.bjca.anysign.android.R3.api.config.ConfigManager;

final class ScrollableSignView extends BaseSignView {

	private PagedSignView owner;

	ScrollableSignView(PagedSignView owner, Context ctx,
			ViewGroup.LayoutParams params, ConfigManager cfgMgr,
			int sideWidth, SignatureObj signature) {
		super(ctx, params, cfgMgr, sideWidth, signature);
		this.owner = owner;
	}

	@Override
	public final void onInit() {
	}
}

/*
 * Runs on each tick of its PeriodicTask timer. It optionally smooths the view's bitmap and
 * repaints the view's accumulated dirty bounds, padded by 16 px. It then resets those bounds,
 * pauses the view's timer and calls the end listener.
 */
package cn.org.bjca.anysign.android.R3.api.view;

import cn.org.bjca.anysign.core.util.PeriodicTask;

import com.fenvavia.xinshoushu.utils.GraphicUtil;

/**
 * 签名超时监听器
 */
final class SignatureTimeout extends PeriodicTask {

	// 签名控件用于能得到相关参数
	private SignatureView view;

	SignatureTimeout(SignatureView signatureView, int timerValue) {
		super(timerValue);
		this.view = signatureView;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public final void onTick() {
		// 重绘边沿锯齿,
		if(view.antialias) {
			GraphicUtil.SmoothBitmap(view.canvasBitmap);
		}
		int inset = 16;
		view.dirtyRect.set(
				Math.round(view.dirtyLeft) - inset,
				Math.round(view.dirtyTop) - inset,
				Math.round(view.dirtyRight) + inset,
				Math.round(view.dirtyBottom) + inset
		);
		// Resetting after dirtyRect is built leaves left/top beyond right/bottom, so the next
		// stroke's first point replaces all four.
		view.dirtyRight = 0f;
		view.dirtyLeft = view.canvasWidth;
		view.dirtyBottom = 0f;
		view.dirtyTop = view.canvasHeight;
		view.postInvalidate(view.dirtyRect.left, view.dirtyRect.top, view.dirtyRect.right, view.dirtyRect.bottom);
		view.timer.pause();
		if (view.listener != null) {
			view.listener.onEnd();
		}
	}
}

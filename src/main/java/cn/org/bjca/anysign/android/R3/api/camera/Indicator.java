/*
 * Overlay element that starts, draws, and returns the region to redraw.
 */
package cn.org.bjca.anysign.android.R3.api.camera;

import android.graphics.Canvas;
import android.graphics.Rect;

public interface Indicator {
	
	void start();
	
	Rect draw(Canvas canvas);
	
}

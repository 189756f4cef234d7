/*
 * Subclass of SignatureView2 that forwards touch and drawing callbacks to a BaseSignView and keeps
 * that view's stroke selection in step. setPosition moves the outer view's rectangle, recomputes
 * selectedIndex and clears that stroke's selected flag before calling the superclass.
 * setStrokePoints forwards the points and marks the found stroke as selected. The constructor
 * passes 0, 0 and false to the superclass, whatever values it is given for w, h and
 * verticalOffsetRequired.
 */
package cn.org.bjca.anysign.android.R3.api.view;

import android.content.Context;
import android.graphics.Point;
import android.view.MotionEvent;

import cn.org.bjca.anysign.android.R3.api.config.ConfigManager;

final class SelectionTouchListener extends SignatureView2 {
	
	private BaseSignView outer;

	SelectionTouchListener(BaseSignView outer,Context context,ConfigManager manager, int width, int height,int w, int h,boolean verticalOffsetRequired){
		super(context,manager, width, height,0,0,false);
		this.outer = outer;
	}
	
	@Override
	public final void setPosition(Point point) {
			outer.setPosition(point);
			outer.moveRect(point);
			outer.selectedIndex = outer.findSelectedIndex();
			// The bounds check leaves strokes untouched when findSelectedIndex returns -1 or an
			// index past the list.
			if (-1 < outer.selectedIndex && outer.selectedIndex < outer.strokes.size()) {
				outer.strokes.get(outer.selectedIndex).selected = false;
			}
			super.setPosition(point);
	}
	
	@Override
	public void setStrokePoints(float[] strokePoints) {
			// Unlike setPosition, this does not call the superclass implementation.
			outer.setStrokePoints(strokePoints);
			outer.selectedIndex = outer.findSelectedIndex();
			if (-1 < outer.selectedIndex && outer.selectedIndex < outer.strokes.size()) {
				outer.strokes.get(outer.selectedIndex).selected = true;
			}
	}
	
	@Override
	public void onTouchStart(MotionEvent ev) {
			outer.onTouchStart(ev);
	}
	
	
	@Override
	public void onTouchEnd(MotionEvent ev) {
			outer.onTouchEnd(ev);
	}
}

/*
 * A mutable stroke sample holding position, pen width and a timestamp. StrokeRenderer keeps four
 * of these and updates them in place through setAll and copyFrom instead of creating new points.
 */
package cn.org.bjca.anysign.core.core.stroke;

public final class TracePoint{

	public float width = 0.0F;
	public float x = 0;
	public float y = 0;
	public long time = 0L;

	public TracePoint() {
	}
	private TracePoint(float x, float y) {
		this.x = x;
		this.y = y;
	}
	private TracePoint(float x, float y, long t) {
		this.x = x;
		this.y = y;
		this.time = t;
	}
	public TracePoint(float x, float y, long t, float w) {
		this.x = x;
		this.y = y;
		this.time = t;
		this.width = w;
	}

	private TracePoint(TracePoint p) {
		this.x = p.x;
		this.y = p.y;
		this.time = p.time;
		this.width = p.width;
	}

	private void setWithWidth(float x, float y, float width) {
		this.x = x;
		this.y = y;
		this.width = width;
	}
	private void setWithTime(float x, float y, long t) {
		this.x = x;
		this.y = y;
		this.time = t;
	}

	public final void setAll(float x, float y, long t, float w) {
		this.x = x;
		this.y = y;
		this.width = w;
		this.time = t;
	}
	/**
	 * Copies position and width only; this point's time is left as it was.
	 */
	public final void copyFrom(TracePoint p) {
		this.x = p.x;
		this.y = p.y;
		this.width = p.width;
	}

}

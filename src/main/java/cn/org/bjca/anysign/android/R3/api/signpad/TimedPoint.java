/*
 * A mutable point holding position, a timestamp and a stroke width; the stroke code overwrites
 * these points in place rather than allocating new ones.
 */
package cn.org.bjca.anysign.android.R3.api.signpad;

/**
 * <p>辅助处理时间敏感的点的运算(内部使用)</p>
 */
public final class TimedPoint {
	public float x;
	public float y;
	public long time;
	public float width;

	public TimedPoint() {
		width = 0;
		x = 0;
		y = 0;
		time = 0;
	}

	private TimedPoint(float x, float y) {
		this.x = x;
		this.y = y;
	}

	private TimedPoint(float x, float y, long time) {
		this.x = x;
		this.y = y;
		this.time = time;
	}

	private TimedPoint(TimedPoint point) {
		x = point.x;
		y = point.y;
		time = point.time;
		width = point.width;
	}

	public TimedPoint(float x, float y, long time, float width) {
		this.x = x;
		this.y = y;
		this.time = time;
		this.width = width;
	}

	private void setXYTime(float x, float y, long time) {
		this.x = x;
		this.y = y;
		this.time = time;
	}
	public final void setTimedPoint(float x, float y, long time, float width) {
		this.x = x;
		this.y = y;
		this.width = width;
		this.time = time;
	}

	/**
	 * Leaves time untouched.
	 */
	public final void setPoint(float xValue, float yValue, float widthValue) {
		this.x = xValue;
		this.y = yValue;
		this.width = widthValue;
	}

	/**
	 * Copies position and width but not time, so the target keeps its own timestamp.
	 */
	public final void copyFrom(TimedPoint point) {
		this.x = point.x;
		this.y = point.y;
		this.width = point.width;
	}
}

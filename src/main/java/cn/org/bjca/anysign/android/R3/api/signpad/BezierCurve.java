package cn.org.bjca.anysign.android.R3.api.signpad;

/**
 * <p>辅助贝塞尔曲线求值(内部使用)</p>
 */
public final class BezierCurve {
	private TimedPoint midPoint;
	private TimedPoint oldPoint;
	private TimedPoint newPoint;
	private TimedPoint ctrlPoint;

	private boolean initialized;

	public BezierCurve() {
		midPoint = new TimedPoint();
		oldPoint = new TimedPoint();
		newPoint = new TimedPoint();
		ctrlPoint = new TimedPoint();
		initialized = false;
	}

	/**
	 * Quadratic Bezier with start, control and end. It returns start at t = 0 and end at t = 1.
	 */
	private static float interpolate(double start, double control, double end, double t) {
		return (float) (start + t * (2.0 * control - 2.0 * start)
				+ t * (t * (start - 2.0 * control + end)));
	}

	/**
	 * The curve runs from oldPoint through midPoint to ctrlPoint.
	 */
	private float interpolateX(double t) {
		return interpolate(oldPoint.x, midPoint.x, ctrlPoint.x, t);
	}

	private float interpolateY(double t) {
		return interpolate(oldPoint.y, midPoint.y, ctrlPoint.y, t);
	}

	private float interpolateWidth(double t) {
		return interpolate(oldPoint.width, midPoint.width, ctrlPoint.width, t);
	}

	/**
	 * Each call shifts the roles: midPoint moves to oldPoint, ctrlPoint moves to midPoint, and
	 * ctrlPoint becomes the midpoint of the new midPoint and the previous raw point in newPoint.
	 * newPoint then takes the new point.
	 */
	private void pushPoint(float xValue, float yValue, float widthValue) {
		// The first point after construction or reset fills all four controls, so the first curves
		// collapse to that point.
		if (!initialized) {
			oldPoint.setPoint(xValue, yValue, widthValue);
			ctrlPoint.setPoint(xValue, yValue, widthValue);
			midPoint.setPoint(xValue, yValue, widthValue);
			newPoint.setPoint(xValue, yValue, widthValue);
			initialized = true;
		}

		TimedPoint oldPoint = this.oldPoint;
		TimedPoint midPoint = this.midPoint;
		TimedPoint ctrlPoint = this.ctrlPoint;
		TimedPoint newPoint = this.newPoint;

		oldPoint.copyFrom(midPoint);
		midPoint.copyFrom(ctrlPoint);

		float middleX = (midPoint.x + newPoint.x) / 2.0F;
		float middleY = (midPoint.y + newPoint.y) / 2.0F;
		float middleWidth = (midPoint.width + newPoint.width) / 2.0F;

		ctrlPoint.setPoint(middleX, middleY, middleWidth);

		newPoint.setPoint(xValue, yValue, widthValue);
	}

	private void reset() {
		initialized = false;
	}

	/**
	 * Leaves outPoint unchanged until at least one point has been pushed.
	 */
	private void evaluate(TimedPoint outPoint, double t) {
		if (!initialized) {
			return;
		}
		float interpolatedX = interpolateX(t);
		float interpolatedY = interpolateY(t);
		float interpolatedWidth = interpolateWidth(t);
		outPoint.setPoint(interpolatedX, interpolatedY, interpolatedWidth);
	}
}

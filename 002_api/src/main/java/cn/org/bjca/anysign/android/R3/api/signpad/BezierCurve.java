package cn.org.bjca.anysign.android.R3.api.signpad;

/**
 * <p>辅助贝塞尔曲线求值(内部使用)</p>
 */
public final class BezierCurve {
	private TimedPoint control0;
	private TimedPoint control1;
	private TimedPoint control2;
	private TimedPoint control3;

	private boolean initialized;

	public BezierCurve() {
		control0 = new TimedPoint();
		control1 = new TimedPoint();
		control2 = new TimedPoint();
		control3 = new TimedPoint();
		initialized = false;
	}

	/**
	 * Quadratic Bezier with p0 as the start, p1 as the control and p2 as the end. It returns p0 at
	 * t = 0 and p2 at t = 1.
	 */
	private static float cubicInterpolate(double p0, double p1, double p2, double t) {
		return (float) (p0 + t * (2.0 * p1 - 2.0 * p0) + t * (t * (p0 - 2.0 * p1 + p2)));
	}

	/**
	 * The curve runs from control1 through control0 to control3.
	 */
	private float interpolateX(double t) {
		return cubicInterpolate(control1.x, control0.x, control3.x, t);
	}

	private float interpolateY(double t) {
		return cubicInterpolate(control1.y, control0.y, control3.y, t);
	}

	private float interpolateWidth(double t) {
		return cubicInterpolate(control1.width, control0.width, control3.width, t);
	}

	/**
	 * Each call shifts the roles: control0 moves to control1, control3 moves to control0, and
	 * control3 becomes the midpoint of the new control0 and the previous raw point in control2.
	 * control2 then takes the new point.
	 */
	private void pushPoint(float xValue, float yValue, float widthValue) {
		// The first point after construction or reset fills all four controls, so the first curves
		// collapse to that point.
		if (!initialized) {
			control1.setPoint(xValue, yValue, widthValue);
			control3.setPoint(xValue, yValue, widthValue);
			control0.setPoint(xValue, yValue, widthValue);
			control2.setPoint(xValue, yValue, widthValue);
			initialized = true;
		}

		TimedPoint c1 = this.control1;
		TimedPoint c0 = this.control0;
		TimedPoint c3 = this.control3;
		TimedPoint c2 = this.control2;

		c1.copyFrom(c0);
		c0.copyFrom(c3);

		float middleX = (c0.x + c2.x) / 2.0F;
		float middleY = (c0.y + c2.y) / 2.0F;
		float middleWidth = (c0.width + c2.width) / 2.0F;

		c3.setPoint(middleX, middleY, middleWidth);

		c2.setPoint(xValue, yValue, widthValue);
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

/*
 * Smooths a stream of samples into quadratic Bezier curves. Each addSample shifts four points
 * along, and samplePoint evaluates the curve from oldPoint to ctrlPoint with midPoint as control,
 * interpolating x, y and width the same way. reset makes the next sample restart the curve.
 */
package cn.org.bjca.anysign.android.api.core.core.stroke;

public class BezierSmoother {

    private TouchPoint midPoint;
    private TouchPoint oldPoint;
    private TouchPoint newPoint;
    private TouchPoint ctrlPoint;
    private boolean initialized;

    public BezierSmoother() {
        this.midPoint = new TouchPoint();
        this.oldPoint = new TouchPoint();
        this.newPoint = new TouchPoint();
        this.ctrlPoint = new TouchPoint();
        this.initialized = false;
    }

    private float interpolate(double start, double control, double end, double t) {
        // Expanded form of (1-t)²·start + 2t(1-t)·control + t²·end; e.g. start 0, control 10, end
        // 20 and t 0.5 give 0 + 10 + 0 = 10.
        return (float) (start + t*(2*control - 2*start) + t*(t*(end + (start - 2*control))));
    }

    private float interpolateWidth(double t) {
        return interpolate(oldPoint.width, midPoint.width, this.ctrlPoint.width, t);
    }

    private float interpolateX(double t) {
        return interpolate(oldPoint.x, midPoint.x, this.ctrlPoint.x, t);
    }

    private float interpolateY(double t) {
        return interpolate(oldPoint.y, midPoint.y, this.ctrlPoint.y, t);
    }

    public void addSample(float x, float y, float pressure) {
        // The first sample after construction or reset seeds all four points, so the first curve
        // collapses to that single point.
        if(!initialized) {
            oldPoint.setXYWidth(x, y, pressure);
            ctrlPoint.setXYWidth(x, y, pressure);
            midPoint.setXYWidth(x, y, pressure);
            newPoint.setXYWidth(x, y, pressure);
            initialized = true;
        }
        oldPoint.copyFrom(midPoint);
        midPoint.copyFrom(ctrlPoint);
        ctrlPoint.setXYWidth((midPoint.x + newPoint.x)/2.0f, (midPoint.y + newPoint.y)/2.0f, (midPoint.width + newPoint.width)/2.0f);
        newPoint.setXYWidth(x, y, pressure);
    }

    public void reset() {
        initialized = false;
    }

    public void samplePoint(TouchPoint pt, double t) {
        // Before any sample has been added, pt is left unchanged.
        if(initialized) {
            pt.setXYWidth(interpolateX(t), interpolateY(t), interpolateWidth(t));
        }
    }

}

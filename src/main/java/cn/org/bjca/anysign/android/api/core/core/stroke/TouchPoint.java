/*
 * Mutable point with a position, a time and a width, updated in place by the smoothing and drawing
 * classes. width stays 0 unless a constructor sets it.
 */
package cn.org.bjca.anysign.android.api.core.core.stroke;

public class TouchPoint {
    public float width = 0;
    public float x = 0;
    public float y = 0;
    public long time = 0;

    public TouchPoint(float x, float y) {
        this.x = x;
        this.y = y;
    }

    public TouchPoint(float x, float y, long time) {
        this.x = x;
        this.y = y;
        this.time = time;
    }

    public TouchPoint(float x, float y, long time, float width) {
        this.x = x;
        this.y = y;
        this.time = time;
        this.width = width;
    }

    public TouchPoint(TouchPoint toCopy) {
        this.x = toCopy.x;
        this.y = toCopy.y;
        this.time = toCopy.time;
        this.width = toCopy.width;
    }

    public TouchPoint() {
    }

    /**
     * Leaves time unchanged.
     */
    public void setXYWidth(float x, float y, float width) {
        this.x = x;
        this.y = y;
        this.width = width;
    }

    public void setAll(float x, float y, long time, float width) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.time = time;
    }

    /**
     * Copies x, y and width but not time, so the target keeps its own timestamp.
     */
    public void copyFrom(TouchPoint src) {
        this.x = src.x;
        this.y = src.y;
        this.width = src.width;
    }

    public void setXYTime(float x, float y, long time) {
        this.x = x;
        this.y = y;
        this.time = time;
    }
}

/*
 * Rendering choice for StrokeDrawer: PAINT plots points, and AAROUND stamps a scaled brush bitmap.
 */
package cn.org.bjca.anysign.android.api.core.core.mode;

public enum DrawMode {
    PAINT,
    AAROUND
}

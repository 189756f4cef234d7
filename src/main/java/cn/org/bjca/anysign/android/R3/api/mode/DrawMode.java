/*
 * Defines the two drawing modes, PAINT and AAROUND, as enum constants.
 */
package cn.org.bjca.anysign.android.R3.api.mode;

public enum DrawMode {
    PAINT,
    AAROUND
}

/*
 * Mutable public fields with defaults: empty text, size 20, white color, zero top, left and right.
 */
package cn.org.bjca.anysign.android.api.plugin.bean;

import android.graphics.Color;

public class TipsConfig {
    public String msg = "";

    public int msgSize = 20;

    public int color = Color.WHITE;

    public int top = 0;

    public int left = 0;

    public int right = 0;
}

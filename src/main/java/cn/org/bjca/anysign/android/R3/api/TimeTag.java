/*
 * Holds a label and a position code for a time tag, both marked @Expose for Gson, with Position
 * naming places relative to the signature image.
 */
package cn.org.bjca.anysign.android.R3.api;

import com.google.gson.annotations.Expose;

public class TimeTag {
    public static enum Position {above_sign_img, below_sign_img, to_right_of_sign_img}
    @Expose
    private String label;

    @Expose
    private int position;

    public TimeTag(final Position position, final String label) {
        // 各位置当前均不作处理, 字段保持默认值
        switch (position) {
            case above_sign_img:
                break;
            case below_sign_img:
                break;
            case to_right_of_sign_img:
                break;
        }
    }
}

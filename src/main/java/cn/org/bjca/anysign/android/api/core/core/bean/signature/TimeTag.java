/*
 * Turns a Position choice into the numeric Pos value stored alongside a format string.
 */
package cn.org.bjca.anysign.android.api.core.core.bean.signature;

import com.google.gson.annotations.Expose;

public class TimeTag {
    @Expose
    protected String Format;
    @Expose
    protected int Pos;

    /**
     * Maps above to 1, below to 2 and right to 3; a null Pos throws NullPointerException at the
     * switch.
     */
    public TimeTag(Position Pos, String Format) {
        switch (Pos) {
            case above_sign_img:
                this.Pos = 1;
                break;
            case below_sign_img:
                this.Pos = 2;
                break;
            case to_right_of_sign_img:
                this.Pos = 3;
                break;
        }
        this.Format = Format;
    }

    /**
     * The constructor matches constants by name, not by ordinal, so their order does not change
     * the stored numbers.
     */
    public enum Position {
        above_sign_img,
        below_sign_img,
        to_right_of_sign_img;
    }
}

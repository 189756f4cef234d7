/*
 * Holds public, unchecked settings for a signing dialog: the single-signature dialog and pad
 * sizes, the pen colour, width and antialiasing, and the grid cell size, characters per line and
 * line count for the grid mode, plus title text. Each instance starts from the defaults below.
 */
package cn.org.bjca.anysign.core.domain;

import android.graphics.Color;

public class BJCAAnySignSignDialogAttribute {
	private static final int DEFAULT_SINGLE_WIDTH = 150;
    private static final int DEFAULT_SINGLE_HEIGHT = 120;
    private static final int DEFAULT_SINGLE_DIALOG_WIDTH = 800;
    private static final int DEFAULT_SINGLE_DIALOG_HEIGHT = 600;

    //一直签弹窗宽
    public int single_dialog_width = DEFAULT_SINGLE_DIALOG_WIDTH;
    //一直签弹窗高
    public int single_dialog_height = DEFAULT_SINGLE_DIALOG_HEIGHT;
    //一直签签名区宽
    public float single_width = DEFAULT_SINGLE_WIDTH;
    //一直签签名取高
    public float single_height = DEFAULT_SINGLE_HEIGHT;
    //抗锯齿,默认关闭
    public boolean antialias = false;
    //签名颜色
    public int penColor = Color.BLACK;
    //画笔宽度
    public int penSize = 0;

    public int Cid = 0;
    /**
     * These two defaults are static but not final, so changing them affects only instances created
     * afterwards.
     */
    private static int DEFAULT_MASS_WORD_WIDTH = 50;
    private static int DEFAULT_MASS_WORD_HEIGHT = 75;
    //超级签签名区每个宫格的宽
    public int mass_word_width = DEFAULT_MASS_WORD_WIDTH;
    //超级签签名区每个宫格的高
    public int mass_word_height = DEFAULT_MASS_WORD_HEIGHT;
    public String commitment;
    //超级签显示字数，配置多少字或中文自动换行，默认25
    public int mass_words_in_single_line = 25;
    //超级签显示行数，配置多少行文字则显示多少格子
    public int lines = 2;
    //超级签描边开启状态，默认关闭
    public boolean isdistinguish = false;
    //超级签底字开启状态，默认开启
    public boolean isShowBgText = true;
    //写字板标题，默认无标题
    public String writeBoardTitle = "";
    /**
     * Starts null, unlike writeBoardTitle, which starts empty.
     */
    public String title;
    public int titleSpanFromOffset;
    public int titleSpanToOffset;

}

/*
 * Configuration for one signature box, read by SignatureController and SignatureDialogManager:
 * title text and its highlight range, dialog and box sizes, spacing ratios, input type, expected
 * name for recognition, an optional custom input API and whether stroke data is returned with the
 * result.
 */
package cn.org.bjca.anysign.core;

import android.graphics.Color;

import cn.org.bjca.anysign.core.UI.Interface.BJCAAnySignISingleInputApi;
import cn.org.bjca.anysign.core.domain.BJCAAnySignSignInputType;

public class BJCAAnySignSignatureObj extends BJCAAnySignSignature {

	/**
	 * 标题颜色
	 */
	protected int titleColor = Color.parseColor("#A5A5A5");

	/**
	 * 单点签名窗口的宽度
	 */
	private static final int DEFAULT_SINGLE_WIDTH = 150;
	/**
	 * 单点签名窗口的高度
	 */
	private static final int DEFAULT_SINGLE_HEIGHT = 120;

	private static final int DEFAULT_DIALOG_WIDTH = 800;

	private static final int DEFAULT_DIALOG_HEIGHT = 600;

	protected static final int DEFAULT_MASS_WORD_WIDTH = 100;
	protected static final int DEFAULT_MASS_WORD_HEIGHT = 150;

	protected int single_dialog_width = DEFAULT_DIALOG_WIDTH;
	protected int single_dialog_height = DEFAULT_DIALOG_HEIGHT;

	public float single_width = DEFAULT_SINGLE_WIDTH;
	public float single_height = DEFAULT_SINGLE_HEIGHT;

	/**
	 * 任意签单点签名识别结果失败时提示文字
	 */
	public String distinguishErrorText = "识别失败";

	protected BJCAAnySignSignInputType sign_dlg_type = BJCAAnySignSignInputType.Normal;

	/**
	 * 是否显示手写区文字提示
	 */
	protected boolean isShowBgText = true;

	/**
	 * 是否显示手写区删除按钮
	 */
	protected boolean isShowDeleteBtn = true;

	/**
	 * 字间距调整比例 默认100
	 */
	protected int mass_word_width = DEFAULT_MASS_WORD_WIDTH;

	/**
	 * 行高调整比例 默认150
	 */
	protected int mass_word_height = DEFAULT_MASS_WORD_HEIGHT;

	public String title;

	/**
	 * With a non-null title, SignatureController.addSignature needs 0 ≤ titleSpanFromOffset ≤
	 * titleSpanToOffset < title.length(), otherwise showDialog fails with
	 * ERROR_SIGNATURE_CONFIG_WRONG_INDEX; for a title of length 5 the end offset may be at most 4.
	 */
	public int titleSpanFromOffset;

	public int titleSpanToOffset;

	/**
	 * ValidatedRecognitionThread compares each recognised candidate with this text.
	 */
	public String signName;

	/**
	 * 传入字体大小
	 */
	protected int titleSize = -1;

	public String writeBoardTitle = "";
	
	/**
	 * When set, SignatureDialogManager uses it instead of creating a
	 * BJCAAnySignBjcaSingleInputApiNew.
	 */
	public BJCAAnySignISingleInputApi customSignature;
	
	/**
	 * 是否在签名结果中返回笔迹数据,默认不开启
	 */
	public boolean enableSignatureRecording = false;
}

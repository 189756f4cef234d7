/*
 * Comment settings layered on top of the Signature fields: per-character box size (default 50 by
 * 75), input layout, words per line, and edit-bar text size and color.
 */
package cn.org.bjca.anysign.android.api.core;

import cn.org.bjca.anysign.android.api.core.domain.CommentInputType;

public class CommentObj extends Signature {
	protected static final int DEFAULT_MASS_WORD_WIDTH = 50;
	protected static final int DEFAULT_MASS_WORD_HEIGHT = 75;

	public int mass_word_width = DEFAULT_MASS_WORD_WIDTH;
	public int mass_word_height = DEFAULT_MASS_WORD_HEIGHT;
	public CommentInputType mass_dlg_type = CommentInputType.Scrollable;

	public String commitment;
	public boolean isShowBgText = true;
	public int editBarTextSize = -1;
	public int editBarTextColor = -1;
	public float currentEditBarTextSize = -1;
	public int currentEditBarTextColor = -1;
	public String distinguishErrorText = "";
	
	
	/**
	 * 多行签名一行输入文字个数
	 */
	public int mass_words_in_single_line = 10;

	/**
	 * Sets the inherited Cid, SignRule and Signer; all other fields keep the defaults above.
	 */
	public CommentObj(int cid, SignRule rule, Signer signer) {
		this.Cid = cid;
		this.SignRule = rule;
		this.Signer = signer;
	}
}

package cn.org.bjca.anysign.android.R3.api.core;

/**
 * 输入框类型标识
 \n Normal 普通文本框。\n
 \n Scrollable 接受滚动的输入框。\n
 \n TwoScreen 平铺输入框。\n
 \n WhiteBoard 部分区域可用的输入框。\n
 */
public enum MassInputType{
	/**
	 * Declaration order sets each ordinal, with Scrollable as 0; reordering shifts them.
	 */
	Scrollable,
	Normal,
	TwoScreen,
	WhiteBoard,
}

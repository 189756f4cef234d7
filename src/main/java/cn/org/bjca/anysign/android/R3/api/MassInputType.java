/*
 * Enumerates four input modes for capturing a delegated signature.
 */
package cn.org.bjca.anysign.android.R3.api;

/**
 * 委托签名输入种类枚举。
 *
 */
public enum MassInputType {
	Scrollable,
	Normal,
	TwoScreen,
	WhiteBoard
}

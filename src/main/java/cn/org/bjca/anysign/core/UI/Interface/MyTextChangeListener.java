/*
 * Callback that the custom edit text calls after each edit of its content.
 */
package cn.org.bjca.anysign.core.UI.Interface;

public interface MyTextChangeListener {
	void onMyTextChange(); // 文字改变事件
}

/*
 * Callback contract with one no-argument method, onAction, that implementers run when triggered.
 */
package cn.org.bjca.anysign.android.R3.api.view;

public interface Callback {
	void onAction();
}

/*
 * Declares a single completion hook, onComplete, taking and returning nothing.
 */
package cn.org.bjca.anysign.android.R3.api.exceptions;

/**
 * 
 * 回调接口
 *
 */
public interface Callback {
	
	
	public void onComplete();
}

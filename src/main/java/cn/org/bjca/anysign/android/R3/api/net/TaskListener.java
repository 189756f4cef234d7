/*
 * Callback interface with a single no-argument onComplete notification.
 */
package cn.org.bjca.anysign.android.R3.api.net;

public interface TaskListener {
	void onComplete();
}

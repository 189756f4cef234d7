package cn.org.bjca.anysign.android.R3.api.view;

/**
 * Implemented by classes that can be reset to an initial state.
 */
public interface Resettable {

	/**
	 * Resets the instance to an initial state.
	 */
	void reset();

}

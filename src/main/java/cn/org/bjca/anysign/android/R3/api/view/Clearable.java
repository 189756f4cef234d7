package cn.org.bjca.anysign.android.R3.api.view;

/**
 * This class defines the interface which must be implemented by any clearable
 * class.
 */
public interface Clearable {

	/**
	 * Clear.
	 */
	void clear();

}

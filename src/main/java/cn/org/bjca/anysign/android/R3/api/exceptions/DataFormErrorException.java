package cn.org.bjca.anysign.android.R3.api.exceptions;

public class DataFormErrorException extends Exception {

	private   Exception cause;

	/**
	 * Construct the exception with given message and cause. 
	 * 
	 * @param msg
	 *            The message
	 * @param e
	 *            The cause
	 */
	public DataFormErrorException(String msg, Exception e) {
		super(msg);
		this.cause = e;
	}
	
	
	
	/** Construct the exception with given message. 
	 * @param string The message
	 */

	public DataFormErrorException(String string) {
		super(string);
	}



	/**
	 * Returns only the cause passed to the two-argument constructor. Otherwise the result is null.
	 */
	@Override
	public Throwable getCause() {
		return cause;
	}

	

}

package cn.org.bjca.anysign.android.R3.api.exceptions;

public class ApiNotInitializedException extends Exception {

	private static final long serialVersionUID = 1821489228465111181L;
	private   Exception cause;

	/**
	 * Construct the exception with given message and cause.
	 * 
	 * @param msg
	 *            The message
	 * @param e
	 *            The cause
	 */
	public ApiNotInitializedException(String msg, Exception e) {
		super(msg);
		this.cause = e;
	}

	/**
	 * Construct the exception with given message.
	 * 
	 * @param string
	 *            The message
	 */

	public ApiNotInitializedException(String string) {
		super(string);
	}

	/**
	 * Returns only the cause passed to the two-argument constructor. With the one-argument
	 * constructor the cause stays null.
	 */
	@Override
	public Throwable getCause() {
		return cause;
	}

}

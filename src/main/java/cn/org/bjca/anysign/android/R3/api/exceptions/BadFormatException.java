package cn.org.bjca.anysign.android.R3.api.exceptions;

public class BadFormatException extends Exception  {

	private static final long serialVersionUID = 4745632768684342000L;
	private   Exception cause;

	/**
	 * Construct the exception with given message and cause.
	 * 
	 * @param msg
	 *            The message
	 * @param e
	 *            The cause
	 */
	public BadFormatException(String msg, Exception e) {
		super(msg);
		this.cause = e;
	}
	
	
	
	/** Construct the exception with given message. 
	 * @param string The message
	 */

	public BadFormatException(String string) {
		super(string);
	}



	/**
	 * Returns only the cause passed to the two-argument constructor. After the message-only
	 * constructor it is null.
	 */
	@Override
	public Throwable getCause() {
		return cause;
	}

	

}

package cn.org.bjca.anysign.android.R3.api.exceptions;

public class ParticularPermissionNotGrantedException extends Exception {

	private static final long serialVersionUID = -7034130800510045129L;
	private   Exception cause;

	/**
	 * Construct the exception with given message and cause.
	 * 
	 * @param msg
	 *            The message
	 * @param e
	 *            The cause
	 */
	public ParticularPermissionNotGrantedException(String msg, Exception e) {
		super(msg);
		this.cause = e;
	}
	
	
	
	/** Construct the exception with given message. 
	 * @param string The message
	 */

	public ParticularPermissionNotGrantedException(String string) {
		super(string);
	}



	/**
	 * Returns only the cause passed to the two-argument constructor. When built with a message
	 * alone, this returns null.
	 */
	@Override
	public Throwable getCause() {
		return cause;
	}

	

}

package cn.org.bjca.anysign.android.R3.api.exceptions;

public class DocumentNotSpecifiedException extends Exception {

	private static final long serialVersionUID = -3029603762352743423L;
	private   Exception cause;

	/**
	 * Construct the exception with given message and cause.
	 * 
	 * @param msg
	 *            The message
	 * @param e
	 *            The cause
	 */
	public DocumentNotSpecifiedException(String msg, Exception e) {
		super(msg);
		this.cause = e;
	}
	
	
	
	/** Construct the exception with given message. 
	 * @param string The message
	 */

	public DocumentNotSpecifiedException(String string) {
		super(string);
	}



	/**
	 * Returns only the cause passed to the two-argument constructor. The one-argument constructor
	 * leaves this null.
	 */
	@Override
	public Throwable getCause() {
		return cause;
	}

	

}

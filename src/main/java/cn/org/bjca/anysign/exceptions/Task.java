/*
 * Declares a no-argument unit of work that is run through execute.
 */
package cn.org.bjca.anysign.exceptions;

public interface Task {

	public void execute();
}

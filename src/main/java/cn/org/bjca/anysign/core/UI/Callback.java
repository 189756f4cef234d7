/*
 * Declares a single no-argument callback, onEvent, that returns nothing.
 */
package cn.org.bjca.anysign.core.UI;

public interface Callback {

    void onEvent();
}

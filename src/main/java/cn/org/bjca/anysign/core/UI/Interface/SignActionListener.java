/*
 * Callback with one method for a confirmed signing and one for a cancelled signing.
 */
package cn.org.bjca.anysign.core.UI.Interface;

public interface SignActionListener {
    void onConfirm();
    void onCancel();
}

/*
 * Callbacks a confirmation dialog invokes on cancel, confirm, dismiss and camera results.
 */
package cn.org.bjca.anysign.Interface;

public interface BJCAAnySignOnConfirmListener {
	
	public void onCancel();
	public void onConfirm();
	public void onDismiss();
	public void onCameraConfirm(int type, byte[] idNumber);
	
}

package cn.org.bjca.anysign.android.R3.api.Interface;

/**<p>电子签名用户交互结果监听器。
 *  <p>电子签名交互结果处理接口，返回对签写字板的操作结果。
 */
public interface OnConfirmListener {
    /**
     * 用户在写字板界面点击确认
     */
    public void onConfirm();
    
    /**
     * 用户在写字板界面点击“取消”按钮
     */
    public void onCancel();
    
    /**
     * 写字板窗口被关闭
     */
    public void onDismiss();
}

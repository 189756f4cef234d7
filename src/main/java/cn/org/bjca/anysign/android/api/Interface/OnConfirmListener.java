package cn.org.bjca.anysign.android.api.Interface;

import cn.org.bjca.anysign.Interface.BJCAAnySignOnConfirmListener;

/**
 * 签名框确认、取消回调
 */
public interface OnConfirmListener extends BJCAAnySignOnConfirmListener {
}

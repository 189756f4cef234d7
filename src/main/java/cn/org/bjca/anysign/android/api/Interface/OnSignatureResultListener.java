/*
 * Callback set through setOnSignatureResultListener; the example host keeps the SignResult from
 * onSignResult and prints the index given to onCancel.
 */
package cn.org.bjca.anysign.android.api.Interface;

import cn.org.bjca.anysign.android.api.core.domain.SignResult;
import cn.org.bjca.anysign.android.api.core.domain.SignatureType;

/**
 * 签名结果回调
 */
public interface OnSignatureResultListener {

    void onSignResult(SignResult signResult);

    void onCancel(int index, SignatureType signType);

    void onDismiss(int index, SignatureType signType);
}

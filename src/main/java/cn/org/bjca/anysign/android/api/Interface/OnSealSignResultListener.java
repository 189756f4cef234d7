/*
 * Callback set through ISealSignAPI.setSealSignResultListener: onSignResult receives a
 * SealSignResult, while onCancel and onDismiss get the index and SignatureType.
 */
package cn.org.bjca.anysign.android.api.Interface;

import cn.org.bjca.anysign.android.api.core.domain.SealSignResult;
import cn.org.bjca.anysign.android.api.core.domain.SignatureType;

/**
 * 印章签名结果回调
 */
public interface OnSealSignResultListener {

    void onSignResult(SealSignResult signResult);

    void onCancel(int index, SignatureType signType);

    void onDismiss(int index, SignatureType signType);
}

package cn.org.bjca.anysign.android.api.core.UI.Interface;

import cn.org.bjca.anysign.core.UI.Interface.BJCAAnySignISingleInputApi;

/**
 * 第三方单字签名控件
 */
public interface ISingleInputApi extends BJCAAnySignISingleInputApi {
}

package cn.org.bjca.anysign.android.api.core.UI.Interface;

import cn.org.bjca.anysign.core.UI.Interface.BJCAAnySignISingleInputApi;

/**
 * 单一签名框接口，即BJCAAnySignISingleInputApi
 */
public interface ISingleInputApi extends BJCAAnySignISingleInputApi {
}

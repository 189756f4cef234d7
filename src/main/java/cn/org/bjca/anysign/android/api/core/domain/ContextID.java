package cn.org.bjca.anysign.android.api.core.domain;

import cn.org.bjca.anysign.core.domain.BJCAAnySignContextID;

/**
 * 数据Cid的取值范围
 */
public class ContextID extends BJCAAnySignContextID {
}

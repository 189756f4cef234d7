package cn.org.bjca.anysign.android.api.core.UI.Interface;

import cn.org.bjca.anysign.core.UI.Interface.ViewLifecycle;

/**
 * 控件的尺寸适配与销毁
 */
public interface DipAdjustable extends ViewLifecycle {
}

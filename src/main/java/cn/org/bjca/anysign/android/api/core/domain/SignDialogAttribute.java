/*
 * Adds the comment input box style to BJCAAnySignSignDialogAttribute, Scrollable unless a caller
 * changes it.
 */
package cn.org.bjca.anysign.android.api.core.domain;

import cn.org.bjca.anysign.core.domain.BJCAAnySignSignDialogAttribute;

/**
 * 签名框属性，带批注框类型
 */
public class SignDialogAttribute extends BJCAAnySignSignDialogAttribute {

    public CommentInputType mass_dlg_type = CommentInputType.Scrollable;
}

/*
 * Comment input box styles; SignDialogAttribute defaults to Scrollable.
 */
package cn.org.bjca.anysign.android.api.core.domain;

/**
 * 批注输入框类型
 */
public enum CommentInputType {
    Scrollable,
    Normal,
    WhiteBoard
}

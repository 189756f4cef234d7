package cn.org.bjca.anysign.android.api.exceptions;

/**
 * 日志工具，即R3的AnySignLogger
 */
public class AnySignLogger extends cn.org.bjca.anysign.android.R3.api.exceptions.AnySignLogger {
}

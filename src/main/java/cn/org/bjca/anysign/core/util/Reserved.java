/*
 * A final class with no fields or methods.
 */
package cn.org.bjca.anysign.core.util;

public final class Reserved {
}

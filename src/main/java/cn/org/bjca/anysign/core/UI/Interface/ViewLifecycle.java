/*
 * Hooks, destroy and adjustViewDip, that every concrete DoodleView subclass must implement.
 */
package cn.org.bjca.anysign.core.UI.Interface;

public interface ViewLifecycle {
    void destroy();

    void adjustViewDip();
}

/*
 * Stand-in for the hybrid web-app runtime's web app (see io.dcloud.EntryProxy).
 */
package io.dcloud.DHInterface;

public interface IApp {
    void registerSysEventListener(ISysEventListener listener, ISysEventListener.SysEventType type);

    void unregisterSysEventListener(ISysEventListener listener, ISysEventListener.SysEventType type);
}

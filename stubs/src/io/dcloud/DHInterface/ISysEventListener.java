/*
 * Stand-in for the hybrid web-app runtime's system-event listener (see io.dcloud.EntryProxy).
 */
package io.dcloud.DHInterface;

public interface ISysEventListener {
    enum SysEventType {
        OnActivityResult, OnCreateOptionMenu, OnKeyDown, OnKeyUp, onKeyLongPress
    }

    boolean onExecute(SysEventType eventType, Object args);
}

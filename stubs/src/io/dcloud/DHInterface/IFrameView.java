/*
 * Stand-in for the hybrid web-app runtime's frame view, which holds a web view (see io.dcloud.EntryProxy).
 */
package io.dcloud.DHInterface;

public interface IFrameView {
    IApp obtainApp();
}

/*
 * Stand-in for the hybrid web-app runtime's core (see io.dcloud.EntryProxy).
 */
package io.dcloud.DHInterface;

public interface ICore {
    interface ICoreStatusListener {
        void onCoreInitEnd(ICore pCore);

        void onCoreReady(ICore pCore);

        boolean onCoreStop();
    }
}

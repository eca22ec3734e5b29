/*
 * Stand-in for the hybrid web-app runtime's web view, the page a feature answers (see io.dcloud.EntryProxy).
 */
package io.dcloud.DHInterface;

import android.app.Activity;
import android.content.Context;

public interface IWebview {
    IFrameView obtainFrameView();

    Activity getActivity();

    Context getContext();
}

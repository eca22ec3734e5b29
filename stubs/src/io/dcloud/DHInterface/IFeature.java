/*
 * Stand-in for the hybrid web-app runtime's feature type: the class a JS API's service name is
 * registered to (see io.dcloud.EntryProxy).
 */
package io.dcloud.DHInterface;

public interface IFeature {
    void init(AbsMgr mgr, String name);

    String execute(IWebview webview, String action, String[] args);

    void dispose(String appid);
}

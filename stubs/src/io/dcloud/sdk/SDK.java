/*
 * Stand-in for the hybrid web-app runtime's SDK entry (see io.dcloud.EntryProxy): it keeps the JS
 * APIs that the app registers, by name, in sJsApis; a page can call only those.
 */
package io.dcloud.sdk;

import io.dcloud.DHInterface.ICore;

import java.util.HashMap;
import java.util.Map;

public class SDK {
    public static final Map<String, String> sJsApis = new HashMap<>();
    private static ICore sCore;

    public static void initSDK(ICore core) {
        sCore = core;
        sJsApis.clear();
    }

    /**
     * className is ignored here; the runtime binds the name to that class.
     */
    public static void registerJsApi(String name, String className, String js) {
        if (sCore == null) {
            throw new IllegalStateException("SDK not initialised");
        }
        sJsApis.put(name, js);
    }
}

/*
 * Stand-in for the hybrid web-app runtime's JS helpers (see io.dcloud.EntryProxy). A callback that
 * would reach the page's JavaScript is printed and kept in sCallbacks, as {callback id, message, status}.
 */
package io.dcloud.util;

import io.dcloud.DHInterface.IWebview;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class JSUtil {
    public static final int OK = 1;
    public static final int ERROR = 2;
    public static final List<String[]> sCallbacks = Collections.synchronizedList(new ArrayList<String[]>());

    /**
     * The web view, isJson and keepCallback are ignored and no JavaScript runs, unlike the
     * runtime, which delivers the message to the page's callback.
     */
    public static void execCallback(IWebview webview, String callbackId, String message, int status,
            boolean isJson, boolean keepCallback) {
        System.out.println("callback " + callbackId + " (status " + status + "): " + message);
        sCallbacks.add(new String[]{callbackId, message, String.valueOf(status)});
    }

    /** The JS literal of a string. */
    public static String wrapJsVar(String value) {
        if (value == null) {
            return "null";
        }
        StringBuilder js = new StringBuilder("\"");
        for (char c : value.toCharArray()) {
            if (c == '"' || c == '\\') {
                js.append('\\').append(c);
            } else if (c < ' ') {
                js.append(String.format("\\u%04x", (int) c));
            } else {
                js.append(c);
            }
        }
        return js.append('"').toString();
    }
}

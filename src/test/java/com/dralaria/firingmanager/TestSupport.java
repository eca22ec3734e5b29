/*
 * Robolectric helpers shared by the tests: startApp builds MainActivity through setup() and drains
 * the main looper, waitFor polls a condition while draining that looper, and callback waits
 * through waitFor until JSUtil.sCallbacks holds an entry with the given id.
 */
package com.dralaria.firingmanager;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import com.dralaria.firingmanager.activity.MainActivity;

import io.dcloud.util.JSUtil;

import org.robolectric.Robolectric;

import java.util.function.BooleanSupplier;

/** What the tests share: the app started as Android starts it, and waiting for work off the main thread. */
public class TestSupport {
    public static MainActivity startApp() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Drains work that setup() left queued, so the activity is fully started when it is
        // returned.
        shadowOf(getMainLooper()).idle();
        return activity;
    }

    /** Runs the main looper until the condition holds, failing after twenty seconds. */
    public static void waitFor(String what, BooleanSupplier condition) {
        for (long end = System.currentTimeMillis() + 20000; System.currentTimeMillis() < end; ) {
            // Idling on each pass runs results posted back to the main thread, which the condition
            // may be waiting on.
            shadowOf(getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        fail("timed out waiting for " + what);
    }

    /** The message of the page's callback with this id, once it has come. */
    public static String callback(String callbackId) {
        waitFor("callback " + callbackId, () -> find(callbackId) != null);
        return find(callbackId);
    }

    private static String find(String callbackId) {
        // Iterating a synchronizedList needs its lock held, else a concurrent add can throw
        // ConcurrentModificationException.
        synchronized (JSUtil.sCallbacks) {
            for (String[] c : JSUtil.sCallbacks) {
                if (c[0].equals(callbackId)) {
                    return c[1];
                }
            }
        }
        return null;
    }
}

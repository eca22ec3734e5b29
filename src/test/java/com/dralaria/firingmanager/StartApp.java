/*
 * Replays bridge calls from the file named by the calls system property against the app started in
 * Robolectric. After each call it prints the returned value, the screen on top and that screen's
 * visible texts. Each call runs, then the looper and other threads get about a second. If
 * MainActivity started an activity meanwhile, that activity is built and stays the top screen
 * until another is started. Blank lines and lines starting with # are skipped.
 */
package com.dralaria.firingmanager;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.dralaria.firingmanager.activity.MainActivity;

import io.dcloud.EntryProxy;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;

/**
 * The start: the app in its host, Robolectric, with the page's part played from a file.
 * mvn -q test -Dtest=StartApp -Dcalls=FILE
 * Each line of FILE is one bridge call as the page's B.exec / B.execSync makes it: service|action|arg|...
 * For each it prints the value returned, each callback (printed by the runtime), and the screen on top.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void run() throws Exception {
        MainActivity main = TestSupport.startApp();
        Activity top = main;
        for (String line : Files.readAllLines(Paths.get(System.getProperty("calls")), StandardCharsets.UTF_8)) {
            if (line.trim().isEmpty() || line.startsWith("#")) {
                continue;
            }
            // Limit -1 keeps trailing empty fields, so "channelId|x|" passes one empty argument.
            // "photoYasuo|a.jpg!90|yasuo1" gives service photoYasuo, action a.jpg!90 and argument
            // yasuo1.
            String[] call = line.split("\\|", -1);
            System.out.println("> " + line);
            System.out.println("returned: " + EntryProxy.exec(call[0], call[1], Arrays.copyOfRange(call, 2, call.length)));
            settle();
            // Taking the next started intent consumes it, so each started screen is built once.
            Intent started = shadowOf(main).getNextStartedActivity();
            if (started != null) {
                top = Robolectric.buildActivity(Class.forName(started.getComponent().getClassName())
                        .asSubclass(Activity.class), started).setup().get();
                settle();
            }
            System.out.println("on top: " + top.getClass().getSimpleName());
            print(top.getWindow().getDecorView(), "  ");
        }
    }

    /** Lets threads, the server's answers and the main looper run for a second. */
    private static void settle() throws InterruptedException {
        // 50 rounds of 20 ms make about a second.
        for (int i = 0; i < 50; i++) {
            shadowOf(getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    private static void print(View view, String indent) {
        // Hidden views and everything inside them are skipped.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof ListView && ((ListView) view).getAdapter() != null) {
            // List rows come from the adapter, each indented with '| ', not from the list's child
            // views.
            ListView list = (ListView) view;
            for (int i = 0; i < list.getAdapter().getCount(); i++) {
                print(list.getAdapter().getView(i, null, list), indent + "| ");
            }
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), indent);
            }
        } else if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            // Only views with text are printed, Buttons included, since they are TextViews.
            System.out.println(indent + ((TextView) view).getText());
        }
    }
}

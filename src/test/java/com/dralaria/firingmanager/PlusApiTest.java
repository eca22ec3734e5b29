/*
 * Checks the JS APIs that startApp registers, calling each through EntryProxy as the page would.
 * It covers the set of API names, channelId returning the id the push bind saved, fileroot
 * creating the upload folder, and simnum. It also covers photoYasuo's scaled copy and its error
 * callback, and getPushMsg after a tapped notification. Synchronous APIs return strings quoted as
 * JS values, and assertJpegQuality is shared with CameraTest.
 */
package com.dralaria.firingmanager;

import static android.os.Looper.getMainLooper;
import static com.dralaria.firingmanager.TestSupport.callback;
import static com.dralaria.firingmanager.TestSupport.startApp;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Environment;
import android.telephony.TelephonyManager;

import com.baidu.android.pushservice.PushMessageReceiver;
import com.dralaria.firingmanager.activity.MainActivity;

import io.dcloud.EntryProxy;
import io.dcloud.sdk.SDK;
import io.dcloud.util.JSUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashSet;

/** The JS APIs as the page calls them through the runtime MainActivity starts. */
@RunWith(RobolectricTestRunner.class)
public class PlusApiTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Ends in a slash, exactly as fileroot returns it.
     */
    private final String small = Environment.getExternalStorageDirectory().getPath() + "/firingManager/upload/small/";

    @Test
    public void startRegistersTheApisAndChannelIdGivesTheBoundId() {
        startApp();
        assertEquals(new HashSet<>(Arrays.asList("defaultBarcode", "simnum", "fileroot", "defaultCarme",
                "toEqualCode", "channelId", "photoYasuo", "getPushMsg")), SDK.sJsApis.keySet());
        // startApp's push bind must already have stored this id.
        String bound = app.getSharedPreferences("channelId", Context.MODE_PRIVATE).getString("channelId", null);
        assertNotNull(bound);
        assertEquals("\"" + bound + "\"", EntryProxy.exec("channelId", "[null]"));
    }

    @Test
    public void filerootCreatesTheUploadFolder() {
        startApp();
        assertEquals("\"" + small + "\"", EntryProxy.exec("fileroot", "[null]"));
        assertTrue(new File(small).isDirectory());
    }

    @Test
    public void simnumGivesTheSimSerial() {
        startApp();
        // Set after start, so simnum must read the serial at call time.
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setSimSerialNumber("89860318740220251234");
        assertEquals("\"89860318740220251234\"", EntryProxy.exec("simnum", "simnumFunction", "null"));
    }

    @Test
    public void photoYasuoScalesACopyAtQualityAtMostEightyAndTellsAFailure() throws Exception {
        startApp();
        File photo = new File(Environment.getExternalStorageDirectory(), "DCIM/kiln.jpg");
        photo.getParentFile().mkdirs();
        Bitmap bitmap = Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.rgb(200, 90, 30));
        try (FileOutputStream out = new FileOutputStream(photo)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
        }
        // The text after '!' is 90; the 200x100 source comes back as a 180x90 copy under the same
        // name in the upload folder, at JPEG quality 80.
        EntryProxy.exec("photoYasuo", photo.getPath() + "!90", "yasuo1");
        assertEquals(small + "kiln.jpg", callback("yasuo1"));
        byte[] copy = Files.readAllBytes(new File(small + "kiln.jpg").toPath());
        Bitmap scaled = BitmapFactory.decodeByteArray(copy, 0, copy.length);
        assertEquals(180, scaled.getWidth());
        assertEquals(90, scaled.getHeight());
        assertJpegQuality(80, new File(small + "kiln.jpg"));

        EntryProxy.exec("photoYasuo", small + "none.jpg!90", "yasuo2");
        callback("yasuo2");
        // A missing source still calls back, with the ERROR status in the third field of the
        // callback record.
        assertTrue(JSUtil.sCallbacks.stream().anyMatch(c -> c[0].equals("yasuo2") && c[2].equals(String.valueOf(JSUtil.ERROR))));
    }

    @Test
    public void aTappedNotificationOpensTheAppWithItsTitle() {
        startApp();
        // A notification_clicked broadcast reaches PushReceiver, which starts MainActivity
        // carrying the title; building that activity from the intent lets getPushMsg read it.
        app.sendBroadcast(new Intent(PushMessageReceiver.ACTION).setPackage(app.getPackageName())
                .putExtra("method", "notification_clicked").putExtra("title", "3号窑温度报警"));
        shadowOf(getMainLooper()).idle();
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), opened.getComponent().getClassName());
        Robolectric.buildActivity(MainActivity.class, opened).setup();
        assertEquals("\"3号窑温度报警\"", EntryProxy.exec("getPushMsg", "[null]"));
    }

    /** Checks a JPEG's first luminance quantiser against the one libjpeg scales for a quality of 50 to 100. */
    public static void assertJpegQuality(int quality, File jpeg) throws Exception {
        byte[] b = Files.readAllBytes(jpeg.toPath());
        // Starts past the two-byte start-of-image marker and looks for the first DQT marker, FF
        // DB.
        for (int i = 2; i + 5 < b.length; i++) {
            if ((b[i] & 0xff) == 0xff && (b[i + 1] & 0xff) == 0xdb) {
                // The marker and its two length bytes are followed by one precision-and-id byte,
                // so i+5 is the table's first entry. For quality 50 to 100, libjpeg scales the
                // base value 16 by (200-2q)/100 with rounding: quality 80 gives (16*40+50)/100 =
                // 6, and quality 50 gives 16.
                assertEquals((16 * (200 - 2 * quality) + 50) / 100, b[i + 5] & 0xff);
                return;
            }
        }
        throw new AssertionError("no quantisation table in " + jpeg);
    }
}

/*
 * Runs the two camera screens as the page starts them. A JS call through EntryProxy makes
 * MainActivity start the screen for a result, and the test builds that screen from the recorded
 * intent. It then fires the surface callbacks by hand, feeds frames or clicks, and passes the
 * finished screen's result back to MainActivity to read what the page's callback got. The barcode
 * test feeds a blank frame, which must not finish the screen, then a frame holding a QR code; the
 * photo test takes, cancels and retakes a picture and checks the saved file's folder, size and
 * JPEG quality.
 */
package com.dralaria.firingmanager;

import static android.os.Looper.getMainLooper;
import static com.dralaria.firingmanager.PlusApiTest.assertJpegQuality;
import static com.dralaria.firingmanager.TestSupport.callback;
import static com.dralaria.firingmanager.TestSupport.startApp;
import static com.dralaria.firingmanager.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.os.Environment;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import com.dralaria.firingmanager.activity.CaptureActivity;
import com.dralaria.firingmanager.activity.DefaultCarmeActivity;
import com.dralaria.firingmanager.activity.MainActivity;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import io.dcloud.EntryProxy;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

/** The camera screens as the page starts them, answering through MainActivity's result relay. */
@RunWith(RobolectricTestRunner.class)
public class CameraTest {

    @Test
    public void defaultBarcodeGivesThePageTheCodeInAPreviewFrame() throws Exception {
        MainActivity main = startApp();
        // The last argument is the callback id that result later waits on.
        EntryProxy.exec("defaultBarcode", "defaultBarcodeFunction", "scan1");
        CaptureActivity capture = opened(main, CaptureActivity.class);
        surface((SurfaceView) capture.findViewById(R.id.preview_view), true);
        // The camera is private and opened only when the surface is created, so it is read by
        // reflection after that.
        Camera camera = ReflectionHelpers.getField(capture, "camera");

        shadowOf(camera).invokePreviewCallback(frame(null));
        // Decoding runs on its own thread, so the test waits for the failure message and then lets
        // the main looper handle it.
        Thread.sleep(300);
        shadowOf(getMainLooper()).idle();
        assertFalse(capture.isFinishing());

        // A 300x300 QR code drawn into the middle of the frame; this time the screen finishes with
        // RESULT_OK.
        shadowOf(camera).invokePreviewCallback(frame(new QRCodeWriter().encode("FM-KILN-0042", BarcodeFormat.QR_CODE, 300, 300)));
        waitFor("a decoded frame", capture::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(capture).getResultCode());
        assertEquals("FM-KILN-0042", result(main, capture, "scan1"));
    }

    @Test
    public void defaultCarmeTakesRetakesAndSavesTheScaledPhoto() throws Exception {
        MainActivity main = startApp();
        // The middle argument is the JPEG quality checked at the end.
        EntryProxy.exec("defaultCarme", "50", "photo1");
        DefaultCarmeActivity screen = opened(main, DefaultCarmeActivity.class);
        SurfaceView surface = (SurfaceView) screen.findViewById(R.id.surfaceView);
        View preview = screen.findViewById(R.id.preview);
        surface(surface, true);

        screen.findViewById(R.id.takeCarme).performClick();
        assertEquals(View.VISIBLE, preview.getVisibility());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.bottom_lin).getVisibility());
        surface(surface, false); // the hidden surface view loses its surface
        screen.findViewById(R.id.cancle).performClick();
        assertEquals(View.VISIBLE, surface.getVisibility());
        assertEquals(View.GONE, preview.getVisibility());
        // Cancel shows the surface view again, so its surface is recreated before the second
        // picture.
        surface(surface, true);

        screen.findViewById(R.id.takeCarme).performClick();
        shadowOf(getMainLooper()).idle();
        screen.findViewById(R.id.sure_back).performClick();
        waitFor("the saved photo", screen::isFinishing);
        File photo = new File(result(main, screen, "photo1"));
        assertEquals(new File(Environment.getExternalStorageDirectory(), "firingManager/upload/small"), photo.getParentFile());
        byte[] jpeg = Files.readAllBytes(photo.toPath());
        Bitmap saved = BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
        // The saved photo is half the preview view's width and height.
        assertEquals(preview.getWidth() / 2, saved.getWidth());
        assertEquals(preview.getHeight() / 2, saved.getHeight());
        assertJpegQuality(50, photo);
    }

    /** The screen that the page's call started from MainActivity. */
    private static <T extends Activity> T opened(MainActivity main, Class<T> type) {
        // setup runs the screen through create, start and resume.
        return Robolectric.buildActivity(type, shadowOf(main).getNextStartedActivityForResult().intent).setup().get();
    }

    /** Hands the finished screen's result to MainActivity, as Android does, and waits for the page's callback. */
    private static String result(MainActivity main, Activity screen, String callbackId) {
        // Passing the screen's own intent lets MainActivity match the result to its pending
        // request.
        shadowOf(main).receiveResult(screen.getIntent(), shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        return callback(callbackId);
    }

    private static void surface(SurfaceView view, boolean created) {
        ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(view).getFakeSurfaceHolder();
        for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
            if (created) {
                callback.surfaceCreated(holder);
            } else {
                callback.surfaceDestroyed(holder);
            }
        }
    }

    /** A 640x480 NV21 preview frame, grey, with the code in black and white at its middle. */
    private static byte[] frame(BitMatrix code) {
        // NV21 is a 640x480 luminance plane followed by half as many bytes of interleaved chroma,
        // 460800 bytes in all; 128 makes it mid grey with neutral colour.
        byte[] nv21 = new byte[640 * 480 * 3 / 2];
        Arrays.fill(nv21, (byte) 128);
        for (int y = 0; code != null && y < code.getHeight(); y++) {
            for (int x = 0; x < code.getWidth(); x++) {
                // Only luminance is written. The 300x300 code's top-left lands at column 170, row
                // 90, which centres it, since (640-300)/2 is 170 and (480-300)/2 is 90; black
                // modules are 0 and white ones 255.
                nv21[(y + 90) * 640 + x + 170] = (byte) (code.get(x, y) ? 0 : 255);
            }
        }
        return nv21;
    }
}

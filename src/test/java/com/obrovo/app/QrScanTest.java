/*
 * Checks the QR scan round trip: a page link carrying scanqrcode makes HomeActivity start
 * qrcodescan for a result, a made-up camera frame fed to the scanner's preview callback is
 * decoded, and the decoded text, handed back to HomeActivity, loads the store's qrlink page. A
 * second test opens the scanner without the camera permission and expects it to cancel.
 */
package com.obrovo.app;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.view.ViewGroup;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class QrScanTest extends StoreTestSupport {
    /** A camera preview frame (NV21) of the given size showing the text as a QR code. */
    private static byte[] frameShowing(String text, int width, int height) throws Exception {
        int side = Math.min(width, height);
        BitMatrix code = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, side, side);
        // NV21 holds a full-size luma plane followed by a half-size chroma plane, hence 3/2: a
        // 640x480 preview gives 460800 bytes, all starting white (0xFF).
        byte[] frame = new byte[width * height * 3 / 2];
        Arrays.fill(frame, (byte) 0xFF);
        for (int y = 0; y < side; y++) {
            for (int x = 0; x < side; x++) {
                if (code.get(x, y)) {
                    // Only luma bytes are drawn: dark modules become 0, and the square sits at the
                    // top, centred across, e.g. shifted 80 pixels right when the width is 640 and
                    // the side 480.
                    frame[y * width + x + (width - side) / 2] = 0;
                }
            }
        }
        return frame;
    }

    @Test
    public void aScannedCodeOpensItsStorePage() throws Exception {
        HomeActivity home = startHome();
        started(home);
        assertTrue(follow(home, server.url() + "vhome.cfm?x=1&scanqrcode"));
        Intent scan = shadowOf(home).getNextStartedActivityForResult().intent;
        assertEquals(qrcodescan.class.getName(), scan.getComponent().getClassName());

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        qrcodescan scanner = Robolectric.buildActivity(qrcodescan.class, scan).setup().get();
        Object view = ((ViewGroup) scanner.findViewById(android.R.id.content)).getChildAt(0);
        // The camera is read from the content view's first child through its field named camera,
        // so renaming that field breaks this test.
        Camera camera = ReflectionHelpers.getField(view, "camera");
        Camera.Size size = camera.getParameters().getPreviewSize();
        shadowOf(camera).invokePreviewCallback(frameShowing("SKU 1001", size.width, size.height));

        assertTrue(scanner.isFinishing());
        assertTrue(shadowOf(camera).isReleased());
        assertEquals(Activity.RESULT_OK, shadowOf(scanner).getResultCode());
        // The two activities are built apart, so the scanner's result is passed back to home by
        // hand.
        shadowOf(home).receiveResult(scan, Activity.RESULT_OK, shadowOf(scanner).getResultIntent());
        // The decoded text is form-encoded into the query, its space becoming +.
        assertEquals(server.url() + "qrlink.cfm?resultText=SKU+1001", lastUrl(home.mainWebView));
    }

    @Test
    public void withoutTheCameraPermissionTheScanIsCancelled() {
        qrcodescan scanner = Robolectric.buildActivity(qrcodescan.class).create().get();
        assertEquals(scanner.getString(R.string.giveCamPermission), ShadowToast.getTextOfLatestToast());
        assertEquals(Manifest.permission.CAMERA, shadowOf(scanner).getLastRequestedPermission().requestedPermissions[0]);
        assertEquals(Activity.RESULT_CANCELED, shadowOf(scanner).getResultCode());
        assertTrue(scanner.isFinishing());
    }
}

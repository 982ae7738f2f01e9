/*
 * Tests the head photo flow and the QR-code scanner. pickHead logs in, opens the mine tab, waits
 * for the fragment's token, sets https.proxyPort and picks tea.png in the picker. headPhoto then
 * checks that QiniuStandin holds the same bytes and that both the user's HeadImg and the head view
 * point at the stored path. The scanner tests feed generated NV21 frames, with or without a QR
 * code, to the camera's preview callback.
 */
package cn.ralrizo.user;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.hardware.Camera;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.awt.image.BufferedImage;
import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;

import javax.imageio.ImageIO;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import cn.ralrizo.user.zxing.android.CaptureActivity;
import standin.Backend;
import standin.QiniuStandin;

/** J17 head photo (picker, Qiniu upload, SetUserHeadImg) and J19 QR-code scanner. */
public class PhotoScanTest extends AppTestBase {

    static Object field(Object o, String name) {
        try {
            // getDeclaredField looks only at the object's own class, not its superclasses;
            // reflective failures come back as a RuntimeException.
            Field f = o.getClass().getDeclaredField(name);
            f.setAccessible(true);
            return f.get(o);
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
    }

    /** The view under v showing that text. */
    static View find(View v, String text) {
        // Depth-first search that returns the first view, in child order, whose whole text equals
        // text, or null when none does.
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
            return v;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View found = find(((ViewGroup) v).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    static JSONObject u1() {
        // The opt calls give null instead of throwing when the users array or its first entry is
        // missing.
        return Backend.data().optJSONArray("users").optJSONObject(0);
    }

    /** u1 with tea.png in the pictures folder picks it from the mine tab's head; returns the mine tab. */
    static View pickHead(int proxyPort) throws Exception {
        login("u1", "13800000001");
        MainActivity main = start(MainActivity.class, null);
        View f = AccountTest.mine(main);
        // The upload depends on the fragment's token, so the test waits for it before the click.
        waitUntil(() -> field(main.fragmentUser, "token") != null);
        // The caller chooses the port: headPhoto passes the QiniuStandin port, and
        // headPhotoUploadFails passes 1, where the upload is expected to fail.
        System.setProperty("https.proxyPort", String.valueOf(proxyPort));
        f.findViewById(R.id.head).performClick();
        View pick = follow().getWindow().getDecorView();
        find(pick, "tea.png").performClick();
        find(pick, "确定").performClick();
        return f;
    }

    static File png() throws Exception {
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        dir.mkdirs();
        File png = new File(dir, "tea.png");
        // Writes an 8x8 black PNG; its bytes are later compared with the stored upload.
        ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "png", png);
        return png;
    }

    @Test
    public void headPhoto() throws Exception {
        File png = png();
        View f = pickHead(QiniuStandin.start());
        waitUntil(() -> !u1().isNull("HeadImg"));
        String path = u1().getString("HeadImg");
        // The stored file is looked up by the last segment of HeadImg after '/'.
        byte[] stored = QiniuStandin.file(path.substring(path.lastIndexOf('/') + 1));
        assertArrayEquals(Files.readAllBytes(png.toPath()), stored);
        SimpleDraweeView head = (SimpleDraweeView) f.findViewById(R.id.head);
        // The Drawee controller's string form names the uri it is loading.
        waitUntil(() -> String.valueOf(head.getController()).contains("uri=" + path + ","));
    }

    @Test
    public void headPhotoUploadFails() throws Exception {
        png();
        QiniuStandin.start();
        pickHead(1);
        waitUntil(() -> "网络异常".equals(ShadowToast.getTextOfLatestToast()));
        // A failed upload leaves HeadImg unset.
        assertTrue(u1().isNull("HeadImg"));
    }

    /** An NV21 640x480 frame, white, with the QR code of text (if any) in black. */
    static byte[] frame(String text) throws Exception {
        // An NV21 frame is a 640x480 Y plane (307200 bytes) plus interleaved chroma at half that
        // size (153600), 460800 in all; filling with 128 gives neutral chroma, and the loop below
        // rewrites only the Y plane.
        byte[] f = new byte[640 * 480 * 3 / 2];
        Arrays.fill(f, (byte) 128);
        BitMatrix m = text == null ? null : new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 400, 400,
                Collections.singletonMap(EncodeHintType.CHARACTER_SET, "UTF-8"));
        for (int y = 0; y < 480; y++) {
            for (int x = 0; x < 640; x++) {
                // The 400x400 code is centred: (640-400)/2 = 120 across and (480-400)/2 = 40 down.
                // A set module is written as 0 (black); everything else is 255 (white).
                f[y * 640 + x] = (byte) (m != null && x >= 120 && x < 520 && y >= 40 && y < 440 && m.get(x - 120, y - 40) ? 0 : 255);
            }
        }
        return f;
    }

    static CaptureActivity scanner() throws Exception {
        login("u1", "13800000001");
        View f = AccountTest.mine(start(MainActivity.class, null));
        f.findViewById(R.id.er_code).performClick();
        return (CaptureActivity) follow();
    }

    @Test
    public void scanLinkAndText() throws Exception {
        // The camera permission is granted here; scanWithoutCamera leaves it out and expects the
        // 无法打开相机 toast and a finished scanner.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        CaptureActivity c = scanner();
        assertEquals("扫一扫", ((TextView) c.findViewById(R.id.title)).getText().toString());
        Camera camera = (Camera) field(c, "camera");
        // A blank frame decodes nothing, and the scanner stays open.
        shadowOf(camera).invokePreviewCallback(frame(null));
        assertFalse(c.isFinishing());
        String link = "http://api.teahouse.example/Share/Join?orderid=o2";
        // A decoded link finishes the scanner and opens WebActivity, which loads that URL.
        shadowOf(camera).invokePreviewCallback(frame(link));
        assertTrue(c.isFinishing());
        Activity web = follow();
        assertTrue(web instanceof WebActivity);
        assertEquals(link, shadowOf((WebView) web.findViewById(R.id.web_view)).getLastLoadedUrl());

        c = scanner();
        // Clears the queue so the final null check sees only what the text scan starts.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        // Plain text that is not a link is shown as a toast, and no activity is started.
        shadowOf((Camera) field(c, "camera")).invokePreviewCallback(frame("约茶 2号包间"));
        assertEquals("约茶 2号包间", ShadowToast.getTextOfLatestToast());
        assertTrue(c.isFinishing());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void scanWithoutCamera() throws Exception {
        CaptureActivity c = scanner();
        assertEquals("无法打开相机", ShadowToast.getTextOfLatestToast());
        assertTrue(c.isFinishing());
    }
}

/*
 * QR scanner screen: while resumed it holds the camera, shows the preview in a SurfaceView and
 * runs ZXing's QR reader on each preview frame. onResume opens the camera only when the CAMERA
 * permission is granted and closes the screen with a toast if none is obtained; onPause releases
 * it. The first frame that decodes releases the camera at once, then opens an http or https result
 * in WebActivity or shows any other text as a toast, and finishes.
 */
package cn.ralrizo.user.zxing.android;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.ralrizo.user.R;
import cn.ralrizo.user.WebActivity;
import cn.ralrizo.user.base.YueChaBaseActivity;
import cn.ralrizo.user.util.ToastUtil;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import java.io.IOException;

/**
 * 扫一扫：相机预览的每一帧用ZXing识别二维码，链接用网页打开，其它内容提示出来
 */
public class CaptureActivity extends YueChaBaseActivity implements Camera.PreviewCallback {
    ImageView back;
    TextView title;
    SurfaceView preview;
    Camera camera;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_capture);
        initView();
    }

    @Override
    protected void initView() {
        back = (ImageView) findViewById(R.id.back);
        title = (TextView) findViewById(R.id.title);
        preview = (SurfaceView) findViewById(R.id.preview);
        setView();
    }

    @Override
    protected void setView() {
        title.setText("扫一扫");
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A missing permission is not requested here; the camera simply stays unset and the check
        // below closes the screen.
        if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
            try {
                // Camera.open throws when the camera is busy or unavailable and returns null when
                // there is no back-facing camera; both cases end in the null check below.
                camera = Camera.open();
            } catch (RuntimeException e) {
                camera = null;
            }
        }
        if (camera == null) {
            ToastUtil.show(this, "无法打开相机");
            finish();
            // finish does not leave the method, so the return is what keeps a null camera from
            // being used.
            return;
        }
        try {
            camera.setPreviewDisplay(preview.getHolder());
        } catch (IOException e) {
            e.printStackTrace();
        }
        camera.setPreviewCallback(this);
        camera.startPreview();
    }

    @Override
    protected void onPause() {
        super.onPause();
        releaseCamera();
    }

    /**
     * Clearing the callback first keeps further frames from reaching onPreviewFrame; nulling the
     * field makes a second call, such as the onPause that follows a decode's finish, do nothing.
     */
    private void releaseCamera() {
        if (camera != null) {
            camera.setPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        Camera.Size size = camera.getParameters().getPreviewSize();
        String text = decode(data, size.width, size.height);
        if (text == null) {
            return;
        }
        // Releasing before acting stops later frames from decoding the same code again while the
        // screen finishes.
        releaseCamera();
        if (text.startsWith("http://") || text.startsWith("https://")) {
            Intent intent = new Intent(this, WebActivity.class);
            intent.putExtra("url", text);
            intent.putExtra("title", "扫描结果");
            startActivity(intent);
        } else {
            ToastUtil.show(this, text);
        }
        finish();
    }

    /**
     * 识别NV21帧（只用亮度部分）里的二维码，没有则返回null
     */
    public static String decode(byte[] data, int width, int height) {
        try {
            PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, width, height, 0, 0, width, height, false);
            return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(source))).getText();
        } catch (Exception e) {
            return null;
        }
    }
}

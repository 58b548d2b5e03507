/*
 * Scans a QR code from either the live camera preview or a picked gallery image, and finishes with
 * the decoded text. Camera frames are taken one at a time through a one-shot preview callback and
 * decoded on a HandlerThread. The outcome is posted back to the main thread, which either returns
 * the text or asks for the next frame. The camera opens once the surface exists and is released in
 * onPause and surfaceDestroyed. A fresh decode thread starts in each onResume and quits in each
 * onPause, and mFinished lets only the first decoded result finish the activity.
 */
package com.neusoft.snap.activities.qrcode;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.neusoft.libuicustom.SnapTitleBar;
import com.neusoft.nmaf.base.NmafFragmentActivity;
import com.neusoft.nmaf.utils.MyImageUtils;
import com.neusoft.snap.R;
import com.neusoft.snap.utils.SnapToast;

import java.io.InputStream;
import java.util.List;

/**
 * 扫描二维码：从相机预览或相册图片中识别，识别出的文字放在"result"中以RESULT_OK返回
 */
public class QrcodeCaptureActivity extends NmafFragmentActivity implements SurfaceHolder.Callback {

    private static final int REQUEST_CODE_PICK_IMAGE = 1;
    /** 相册图片解码时长边的最大像素 */
    private static final int MAX_PICK_SIDE = 1024;

    private Camera mCamera;
    private SurfaceHolder mHolder;
    private HandlerThread mDecodeThread;
    private Handler mDecodeHandler;
    /**
     * Built on the main thread, so posted runnables run there; results and the next frame request
     * go through it.
     */
    private final Handler mMainHandler = new Handler();
    /**
     * A single reader is shared by every frame decode on the decode thread and is reset after each
     * attempt.
     */
    private final QRCodeReader mReader = new QRCodeReader();
    /**
     * Set when a result is returned. It stops further frame requests and stops a second path from
     * returning again.
     */
    private boolean mFinished = false;
    /**
     * Tells onResume whether the surface survived the pause, so it can reopen the camera itself
     * instead of waiting for surfaceCreated.
     */
    private boolean mHasSurface = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_qrcode_capture);
        SnapTitleBar titleBar = (SnapTitleBar) findViewById(R.id.title_bar);
        titleBar.setTitle("扫一扫");
        titleBar.setRightLayoutText("相册");
        titleBar.setLeftLayoutClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        titleBar.setRightLayoutClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                intent.setType("image/*");
                startActivityForResult(intent, REQUEST_CODE_PICK_IMAGE);
            }
        });
        mHolder = ((SurfaceView) findViewById(R.id.qrcode_preview)).getHolder();
    }

    @Override
    protected void onResume() {
        super.onResume();
        mDecodeThread = new HandlerThread("qrcode-decode");
        mDecodeThread.start();
        mDecodeHandler = new Handler(mDecodeThread.getLooper());
        if (mHasSurface) {
            // 暂停时界面未销毁，surfaceCreated不会再来
            openCamera(mHolder);
            startPreview();
        } else {
            // On a first resume, or after the surface was destroyed, the callback is registered.
            // surfaceCreated then opens the camera and surfaceChanged starts the preview.
            mHolder.addCallback(this);
        }
    }

    @Override
    protected void onPause() {
        // The camera is closed first, which also clears the one-shot callback, so no new frames
        // are produced.
        closeCamera();
        // quit drops decode work still queued on the thread. A new thread is created on the next
        // resume.
        mDecodeThread.quit();
        super.onPause();
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        mHasSurface = true;
        openCamera(holder);
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        startPreview();
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        mHasSurface = false;
        closeCamera();
    }

    private void openCamera(SurfaceHolder holder) {
        // Ignores a second open while a camera is already held.
        if (mCamera != null) {
            return;
        }
        try {
            // Camera.open returns null when there is no back-facing camera. Both null and an
            // exception end in the same permission toast.
            mCamera = Camera.open();
            if (mCamera == null) {
                SnapToast.showToast(this, getString(R.string.permission_qrcode));
                return;
            }
            // Rotates only the on-screen preview for portrait. Frame bytes given to the preview
            // callback keep the sensor orientation.
            mCamera.setDisplayOrientation(90);
            Camera.Parameters parameters = mCamera.getParameters();
            List<String> focusModes = parameters.getSupportedFocusModes();
            // Continuous focus is applied only when the device lists it, since setting an
            // unsupported mode makes setParameters fail.
            if (focusModes != null && focusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
                parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
                mCamera.setParameters(parameters);
            }
            mCamera.setPreviewDisplay(holder);
        } catch (Exception e) {
            e.printStackTrace();
            closeCamera();
            SnapToast.showToast(this, getString(R.string.permission_qrcode));
        }
    }

    private void startPreview() {
        if (mCamera != null) {
            mCamera.startPreview();
            // Starts the first frame request. Later requests come only from a failed decode.
            requestFrame();
        }
    }

    private void closeCamera() {
        if (mCamera != null) {
            mCamera.setOneShotPreviewCallback(null);
            mCamera.stopPreview();
            mCamera.release();
            mCamera = null;
        }
    }

    /** 取下一帧预览交给解码线程 */
    private void requestFrame() {
        // Each call registers a callback for exactly one frame, and the next request happens only
        // after that frame fails to decode. So at most one frame is in flight at a time, and
        // nothing is requested once mFinished is set or the camera is gone.
        if (mCamera != null && !mFinished) {
            mCamera.setOneShotPreviewCallback(new Camera.PreviewCallback() {
                @Override
                public void onPreviewFrame(final byte[] data, Camera camera) {
                    // The preview size is read here and captured for the decode runnable, which
                    // needs it on the other thread.
                    final Camera.Size size = camera.getParameters().getPreviewSize();
                    mDecodeHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            // Decoding runs off the main thread. Its result is posted back, so the
                            // camera and the activity are only touched on the main thread.
                            final String text = decodeFrame(data, size.width, size.height);
                            mMainHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    if (text != null) {
                                        returnResult(text);
                                    } else {
                                        requestFrame();
                                    }
                                }
                            });
                        }
                    });
                }
            });
        }
    }

    /** 预览帧（NV21）的亮度平面解码，未识别时返回null */
    private String decodeFrame(byte[] data, int width, int height) {
        // Uses the whole frame as the crop with no mirroring. Only the first width*height bytes of
        // NV21 are read as luminance; for example, 1280x720 gives 921600 bytes.
        PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, width, height, 0, 0,
                width, height, false);
        try {
            Result result = mReader.decode(new BinaryBitmap(new HybridBinarizer(source)));
            return result.getText();
        } catch (Exception e) {
            return null;
        } finally {
            // Reset in finally so the shared reader starts clean for the next frame, whether
            // decoding succeeded or not.
            mReader.reset();
        }
    }

    private void returnResult(String text) {
        // Guards against a second result, for example when a frame and a gallery image both
        // decode.
        if (mFinished) {
            return;
        }
        mFinished = true;
        Intent intent = new Intent();
        intent.putExtra("result", text);
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Handles only a successful pick that carries a content URI. A cancelled pick does
        // nothing.
        if (requestCode == REQUEST_CODE_PICK_IMAGE && resultCode == RESULT_OK && data != null && data.getData() != null) {
            Bitmap bitmap = loadBitmap(data.getData());
            Result result = null;
            if (bitmap != null) {
                try {
                    result = MyImageUtils.scanQRBitmap(bitmap);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            if (result != null) {
                returnResult(result.getText());
            } else {
                // A bitmap that fails to load and an image with no code both end in this toast,
                // and scanning carries on.
                SnapToast.showToast(this, getString(R.string.chat_qrcode_error));
            }
        }
    }

    /** 按长边不超过MAX_PICK_SIDE缩小读入相册图片 */
    private Bitmap loadBitmap(Uri uri) {
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            // The first pass reads only the image size, without allocating pixels. The stream is
            // then reopened because this pass consumed it.
            options.inJustDecodeBounds = true;
            InputStream in = getContentResolver().openInputStream(uri);
            BitmapFactory.decodeStream(in, null, options);
            in.close();
            int sample = 1;
            // Doubles the sample size until the long side is at most 1024. For 4000x3000,
            // 4000/2=2000 is too big and 4000/4=1000 fits, so sample is 4 and the image is about
            // 1000x750.
            while (Math.max(options.outWidth, options.outHeight) / sample > MAX_PICK_SIDE) {
                sample *= 2;
            }
            options.inJustDecodeBounds = false;
            options.inSampleSize = sample;
            in = getContentResolver().openInputStream(uri);
            Bitmap bitmap = BitmapFactory.decodeStream(in, null, options);
            in.close();
            return bitmap;
        } catch (Exception e) {
            e.printStackTrace();
            // Any open or decode error returns null, which the caller reports with the
            // unreadable-code toast.
            return null;
        }
    }
}

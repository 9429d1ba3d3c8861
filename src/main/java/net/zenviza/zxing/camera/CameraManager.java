/*
 * Owns the single camera used for scanning through a static instance that init creates and get
 * returns. openDriver opens the camera once and starts a portrait preview, stopPreview and
 * closeDriver undo this, and requestPreviewFrame hands one frame to a Handler. getFramingRect
 * places the square scan box on the screen, and buildLuminanceSource maps that same box into
 * preview-frame coordinates to crop each frame for decoding.
 */
package net.zenviza.zxing.camera;

import android.content.Context;
import android.graphics.Rect;
import android.hardware.Camera;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.SurfaceHolder;

import com.google.zxing.PlanarYUVLuminanceSource;

import java.io.IOException;

/**
 * 相机：打开/关闭、预览帧，以及扫描框（取景框与解码裁剪共用同一个框）
 */
public final class CameraManager {

    /**
     * 扫描框宽度占屏幕宽度的十分之几，0 为默认值
     */
    public static int scanBoxScale = 0;

    /**
     * Used when scanBoxScale is not positive: the box is 7 tenths of the screen width.
     */
    private static final int DEFAULT_SCAN_BOX_SCALE = 7;

    private static CameraManager cameraManager;

    private final Context context;
    private Camera camera;
    private boolean previewing;
    private int previewWidth;
    private int previewHeight;

    private CameraManager(Context context) {
        this.context = context;
    }

    /**
     * Only the first call creates the instance; later calls keep the first context. get returns
     * null until init has been called.
     */
    public static void init(Context context) {
        if (cameraManager == null) {
            cameraManager = new CameraManager(context);
        }
    }

    public static CameraManager get() {
        return cameraManager;
    }

    /**
     * 打开相机并开始预览（竖屏显示）
     */
    public void openDriver(SurfaceHolder holder) throws IOException {
        // The camera is opened only once, so calling this again only restarts a stopped preview.
        if (camera == null) {
            // Camera.open() gives the first back-facing camera, or null when there is none.
            camera = Camera.open();
            if (camera == null) {
                throw new IOException("No camera");
            }
            camera.setPreviewDisplay(holder);
            camera.setDisplayOrientation(90);
            // The preview size is read once, at open time, and is later sent with every frame.
            Camera.Size size = camera.getParameters().getPreviewSize();
            previewWidth = size.width;
            previewHeight = size.height;
        }
        if (!previewing) {
            camera.startPreview();
            previewing = true;
        }
    }

    public void stopPreview() {
        if (camera != null && previewing) {
            // Clears any pending one-shot callback so that no frame is delivered after the preview
            // stops.
            camera.setOneShotPreviewCallback(null);
            camera.stopPreview();
            previewing = false;
        }
    }

    public void closeDriver() {
        if (camera != null) {
            stopPreview();
            camera.release();
            camera = null;
        }
    }

    /**
     * 下一帧预览交给 handler：what = message，arg1/arg2 = 帧宽高，obj = NV21 数据
     */
    public void requestPreviewFrame(final Handler handler, final int message) {
        if (camera != null && previewing) {
            // A one-shot callback delivers at most one frame per call, so the caller has to ask
            // again for each further frame.
            camera.setOneShotPreviewCallback(new Camera.PreviewCallback() {
                @Override
                public void onPreviewFrame(byte[] data, Camera camera) {
                    handler.obtainMessage(message, previewWidth, previewHeight, data).sendToTarget();
                }
            });
        }
    }

    /**
     * 屏幕上的扫描框：居中的正方形
     */
    public Rect getFramingRect() {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        int scale = scanBoxScale > 0 ? scanBoxScale : DEFAULT_SCAN_BOX_SCALE;
        // For example, on a 1080 by 1920 screen with scale 7, the side is 756, left is 162 and top
        // is 582.
        int side = metrics.widthPixels * scale / 10;
        int left = (metrics.widthPixels - side) / 2;
        int top = (metrics.heightPixels - side) / 2;
        return new Rect(left, top, left + side, top + side);
    }

    /**
     * 扫描框在预览帧中的位置：预览帧横向，屏幕竖向，帧的 x 轴沿屏幕的 y 轴
     */
    Rect getFramingRectInPreview(int frameWidth, int frameHeight) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        Rect frame = getFramingRect();
        // The frame's x axis follows the screen's y axis; for a 1280 by 720 frame, the box above
        // maps to left 388, top 108, right 892 and bottom 612.
        Rect rect = new Rect(frame.top * frameWidth / metrics.heightPixels,
                frame.left * frameHeight / metrics.widthPixels,
                frame.bottom * frameWidth / metrics.heightPixels,
                frame.right * frameHeight / metrics.widthPixels);
        // Clips the box to the frame, so the crop never reaches outside the image data.
        rect.intersect(0, 0, frameWidth, frameHeight);
        return rect;
    }

    /**
     * 把预览帧裁剪到扫描框
     */
    public PlanarYUVLuminanceSource buildLuminanceSource(byte[] data, int width, int height) {
        Rect rect = getFramingRectInPreview(width, height);
        // The crop is not mirrored (false), and decoding only looks at the part inside the scan
        // box.
        return new PlanarYUVLuminanceSource(data, width, height, rect.left, rect.top,
                rect.width(), rect.height(), false);
    }
}

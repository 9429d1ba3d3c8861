/*
 * Runs the scan loop. It asks the camera for one preview frame, decodes it on a background thread,
 * and posts the result back to the main thread. A failed decode asks for the next frame; a success
 * stops the loop and calls handleDecode. quit stops the preview and the decode thread, and after
 * that any late results are dropped.
 */
package net.zenviza.zxing.decoding;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

import java.util.EnumMap;
import java.util.Map;
import java.util.Vector;

import net.zenviza.zxing.CaptureActivity;
import net.zenviza.zxing.camera.CameraManager;

/**
 * 取预览帧，在后台线程解码；未识别则再取一帧，识别成功后在主线程回调 handleDecode
 */
public final class CaptureActivityHandler extends Handler {

    /**
     * DECODE goes to the decode thread; the other two codes come back to this main-thread handler.
     */
    private static final int DECODE = 1;
    private static final int DECODE_SUCCEEDED = 2;
    private static final int DECODE_FAILED = 3;

    private final CaptureActivity activity;
    private final MultiFormatReader reader = new MultiFormatReader();
    private final HandlerThread decodeThread = new HandlerThread("decode");
    private final Handler decodeHandler;
    /**
     * Read and written only on the main thread, in handleMessage and quit, so it needs no locking.
     */
    private boolean running = true;

    public CaptureActivityHandler(CaptureActivity activity, Vector<BarcodeFormat> decodeFormats,
                                  String characterSet) {
        // Tied to the main looper, so handleDecode and drawViewfinder run on the UI thread.
        super(Looper.getMainLooper());
        this.activity = activity;
        Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
        // With no formats given, no POSSIBLE_FORMATS hint is set and the reader uses its own
        // default set.
        if (decodeFormats != null && !decodeFormats.isEmpty()) {
            hints.put(DecodeHintType.POSSIBLE_FORMATS, decodeFormats);
        }
        if (characterSet != null) {
            hints.put(DecodeHintType.CHARACTER_SET, characterSet);
        }
        reader.setHints(hints);
        // The thread must be started before getLooper, which waits until the thread's looper
        // exists.
        decodeThread.start();
        decodeHandler = new Handler(decodeThread.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == DECODE) {
                    decode((byte[]) msg.obj, msg.arg1, msg.arg2);
                }
            }
        };
        // The loop begins as soon as the handler is built, so the camera must already be open and
        // previewing.
        requestFrame();
    }

    private void requestFrame() {
        CameraManager.get().requestPreviewFrame(decodeHandler, DECODE);
        // The viewfinder is redrawn each time a frame is requested.
        activity.drawViewfinder();
    }

    private void decode(byte[] data, int width, int height) {
        Result result = null;
        try {
            BinaryBitmap bitmap = new BinaryBitmap(new HybridBinarizer(
                    CameraManager.get().buildLuminanceSource(data, width, height)));
            // decodeWithState reuses the hints set in the constructor rather than setting them
            // again for each frame.
            result = reader.decodeWithState(bitmap);
        } catch (ReaderException e) {
            // 本帧没有可识别的码
        } finally {
            // The reader is reset after every frame, whether the decode succeeded or not.
            reader.reset();
        }
        // A null result means failure, which leads handleMessage to request another frame.
        obtainMessage(result != null ? DECODE_SUCCEEDED : DECODE_FAILED, result).sendToTarget();
    }

    @Override
    public void handleMessage(Message msg) {
        // After a success or after quit, any message that arrives late is ignored.
        if (!running) {
            return;
        }
        if (msg.what == DECODE_SUCCEEDED) {
            // The loop stops before the callback, and scanning does not restart here.
            running = false;
            activity.handleDecode((Result) msg.obj);
        } else if (msg.what == DECODE_FAILED) {
            requestFrame();
        }
    }

    public void quit() {
        running = false;
        // Stopping the preview also clears any pending frame callback.
        CameraManager.get().stopPreview();
        decodeThread.quit();
        try {
            // Waits up to 500ms for the decode thread to finish its current frame.
            decodeThread.join(500);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        // Drops results that the decode thread has already posted but that have not yet been
        // handled.
        removeMessages(DECODE_SUCCEEDED);
        removeMessages(DECODE_FAILED);
    }
}

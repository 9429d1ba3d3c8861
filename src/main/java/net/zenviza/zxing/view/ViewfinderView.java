/*
 * Draws the scan overlay over the camera preview. It dims everything outside the framing rectangle
 * that CameraManager reports, outlines that rectangle, and centres up to three white prompt lines,
 * two above it and one below. The prompt texts, sizes and gaps are static, so a value set before a
 * draw applies to every instance, and drawViewfinder only asks for a redraw. One Paint object is
 * reused, so each drawing step sets the style, colour and size it needs.
 */
package net.zenviza.zxing.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import net.zenviza.zxing.camera.CameraManager;

/**
 * 取景框：扫描框外变暗，画出扫描框及上下提示文字（文字大小单位 sp，间距单位 dp）
 */
public final class ViewfinderView extends View {

    /**
     * Shared by every instance and read again on each draw; a null or empty text draws nothing for
     * that line.
     */
    public static String promptText;
    public static int promptTextSize = 14;
    public static int promptPaddingTop = 30;
    public static String topPromptText;
    public static int topPromptTextSize = 18;
    public static int topPromptPaddingBottom = 30;
    public static String topPromptText2;
    public static int topPromptTextSize2 = 14;
    public static int topPromptPaddingBottom2 = 30;
    /**
     * 扫描框颜色资源，0 为默认颜色
     */
    public static int scanBoxColor = 0;

    /**
     * Translucent black laid over the preview outside the frame.
     */
    private static final int MASK_COLOR = 0x60000000;
    private static final int DEFAULT_SCAN_BOX_COLOR = 0xff00cc00;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public ViewfinderView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void drawViewfinder() {
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        CameraManager cameraManager = CameraManager.get();
        // Without a camera manager there is no frame to draw around, so nothing is drawn.
        if (cameraManager == null) {
            return;
        }
        Rect frame = cameraManager.getFramingRect();
        int width = getWidth();
        int height = getHeight();
        float density = getResources().getDisplayMetrics().density;

        paint.setStyle(Paint.Style.FILL);
        paint.setColor(MASK_COLOR);
        // The four rectangles tile the view around the frame: full-width bands above and below,
        // and side strips only as tall as the frame, so the frame stays undimmed and no area is
        // dimmed twice.
        canvas.drawRect(0, 0, width, frame.top, paint);
        canvas.drawRect(0, frame.top, frame.left, frame.bottom, paint);
        canvas.drawRect(frame.right, frame.top, width, frame.bottom, paint);
        canvas.drawRect(0, frame.bottom, width, height, paint);

        paint.setStyle(Paint.Style.STROKE);
        // Border width is 2 dp in pixels, e.g. 4 px at density 2.
        paint.setStrokeWidth(2 * density);
        // A nonzero scanBoxColor is a colour resource id resolved here; 0 selects the built-in
        // default.
        paint.setColor(scanBoxColor != 0 ? getResources().getColor(scanBoxColor) : DEFAULT_SCAN_BOX_COLOR);
        canvas.drawRect(frame, paint);

        // Top prompts sit above the frame with the gap in dp below their baseline, e.g. frame.top
        // 400, padding 30 and density 2 give a baseline at 340.
        drawPrompt(canvas, topPromptText, topPromptTextSize, frame.top - topPromptPaddingBottom * density);
        drawPrompt(canvas, topPromptText2, topPromptTextSize2, frame.top - topPromptPaddingBottom2 * density);
        drawPrompt(canvas, promptText, promptTextSize, frame.bottom + promptPaddingTop * density);
    }

    private void drawPrompt(Canvas canvas, String text, int textSizeSp, float baseline) {
        if (text == null || text.isEmpty()) {
            return;
        }
        // The border step left the paint in STROKE mode, so fill is set again before text is
        // drawn.
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.WHITE);
        paint.setTextAlign(Paint.Align.CENTER);
        // scaledDensity also follows the user's font scale, so sp sizes grow with it.
        paint.setTextSize(textSizeSp * getResources().getDisplayMetrics().scaledDensity);
        canvas.drawText(text, getWidth() / 2f, baseline, paint);
    }
}

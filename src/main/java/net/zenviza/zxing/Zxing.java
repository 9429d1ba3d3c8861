/*
 * Gives the caller a builder-style entry point to the scanner: each setter writes a static field
 * of CaptureActivity, ViewfinderView or CameraManager and returns this, so settings must be
 * applied before to() launches the scan screen. to() checks the camera permission first; if it had
 * to be requested, the caller forwards the outcome to toOnGrantPermissions, which starts the scan
 * when granted. The scanned text comes back through getScanInfoOnActivityResult. The static
 * helpers createQRCode and readQrContent encode and decode QR images with the ZXing library, apart
 * from the camera flow.
 */
package net.zenviza.zxing;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.ChecksumException;
import com.google.zxing.EncodeHintType;
import com.google.zxing.FormatException;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.NotFoundException;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.support.annotation.ColorRes;
import android.support.annotation.DrawableRes;
import android.support.annotation.FloatRange;
import android.support.annotation.IntRange;
import android.support.annotation.NonNull;
import android.support.v4.util.ArrayMap;

import java.util.Map;

import net.zenviza.zxing.camera.CameraManager;
import net.zenviza.zxing.view.ViewfinderView;

public class Zxing {

    private Activity activity;
    /**
     * Shared with ScanHelper.start and checked in getScanInfoOnActivityResult; as a public static
     * field, a change affects every instance.
     */
    public static int requestCode = 1103 ;

    public Zxing(Activity activity){
        this.activity = activity ;
    }

    public void to(){
        // Starts the scan only when the permission is already granted; otherwise the request is
        // pending and the scan starts from toOnGrantPermissions.
        if(PermissionType.SCAN_QR.checkAndRequest(activity)){
            ScanHelper.ScanCommands.start(activity);
        }
    }

    public boolean toOnGrantPermissions(int requestCode, @NonNull int[] grantResults){
        // Only the first entry is checked, which covers SCAN_QR because that group asks for the
        // camera alone; an empty array counts as denied.
        boolean granted = grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED ;
        if(granted){
            // Returns the grant state for any request code, but launches the scan only for the
            // SCAN_QR code 1100004.
            if(requestCode == PermissionType.SCAN_QR.getRequestCode()){
                ScanHelper.ScanCommands.start(activity);
            }
        }
        return granted;
    }

    public String getScanInfoOnActivityResult(int requestCode, int resultCode, Intent data){
        // Any other request, or a cancelled or empty scan, yields null, so null means no code.
        if(requestCode == Zxing.requestCode && resultCode == Activity.RESULT_OK) {
            return ScanHelper.ScanCommands.getScanResult(data);
        }
        return null ;
    }

    /**
     * Colour setters take resource ids, not colour values; CaptureActivity resolves them in
     * onCreate.
     */
    public Zxing setToolBarAndStatusBarColor(@ColorRes int colorId) {
        CaptureActivity.toolBarColor = colorId;
        CaptureActivity.statusBarColor = colorId;
        return this;
    }

    public Zxing setStatusBarColor(@ColorRes int colorId , @IntRange(from = 0, to = 255) int alpha) {
        CaptureActivity.statusBarColor = colorId;
        CaptureActivity.statusBarAlpha = alpha ;
        return this;
    }

    public Zxing setToolBarColor(@ColorRes int colorId) {
        CaptureActivity.toolBarColor = colorId;
        return this;
    }

    public Zxing setStatusBarColor(@ColorRes int colorId) {
        CaptureActivity.statusBarColor = colorId;
        return this;
    }

    public Zxing setTitle(@NonNull String title){
        CaptureActivity.title = title ;
        return this ;
    }

    public Zxing setTitleColor(@ColorRes int colorId){
        CaptureActivity.titleColor = colorId ;
        return this ;
    }

    public Zxing setTitleTextSize(@NonNull int titleTextSize){
        CaptureActivity.titleTextSize = titleTextSize ;
        return this ;
    }

    /**
     * Takes View.VISIBLE, View.INVISIBLE or View.GONE, since the value goes to setVisibility
     * unchanged.
     */
    public Zxing setMoreBtnVisibility(int visibility){
        CaptureActivity.moreBtnVisibility = visibility ;
        return this ;
    }

    public Zxing setMoreBtnOnclickListener(OnMoreBtnClickListener onMoreBtnListener){
        CaptureActivity.moreBtnListener = onMoreBtnListener ;
        return this ;
    }

    //没权限时，申请权限的回调
    public Zxing setRequestPermissionsResultListener(OnRequestPermissionsResultListener listener){
        CaptureActivity.requestPermissionsListener = listener ;
        return this ;
    }

    //设置activity的返回结果回调（onActivityResult）
    public Zxing setOnActivityResultListener(OnActivityResultListener listener){
        CaptureActivity.onActivityResultListener = listener ;
        return this ;
    }

    public Zxing setBackBtnBackground(@DrawableRes int id){
        CaptureActivity.backBtnBackground = id ;
        return this ;
    }

    public Zxing setInputEtBackground(@DrawableRes int id){
        CaptureActivity.inputEtBackground = id ;
        return this ;
    }

    public Zxing setInputBtnBackground(@DrawableRes int id){
        CaptureActivity.inputBtnBackground = id ;
        return this ;
    }

    public Zxing setPromptText(@NonNull String promptText){
        ViewfinderView.promptText = promptText ;
        return this ;
    }

    public Zxing setPromptTextSize(@NonNull int promptTextSize){
        ViewfinderView.promptTextSize = promptTextSize ;
        return this ;
    }

   //setPromptPaddingTop 方法，设置下方提示文字的y轴坐标值
    public Zxing setPromptPaddingTop(@IntRange(from = 0, to = 100)int paddingTop){
        // Adds a base of 15, so the allowed 0 to 100 becomes 15 to 115; the reset default of 30
        // matches an input of 15.
        ViewfinderView.promptPaddingTop = 15 + paddingTop ;
        return this ;
    }

    public Zxing setTopPromptText(@NonNull String promptText){
        ViewfinderView.topPromptText = promptText ;
        return this ;
    }

    public Zxing setTopPromptTextSize(@NonNull int promptTextSize){
        ViewfinderView.topPromptTextSize = promptTextSize ;
        return this ;
    }

    public Zxing setTopPromptPaddingbottom(@IntRange(from = 0, to = 100) int topPromptPaddingbottom){
        // Same base of 15 as the bottom prompt: an input of 20 stores 35.
        ViewfinderView.topPromptPaddingBottom = topPromptPaddingbottom + 15 ;
        return this ;
    }

    public Zxing setTopPromptText2(@NonNull String promptText){
        ViewfinderView.topPromptText2 = promptText ;
        return this ;
    }

    public Zxing setTopPromptTextSize2(@NonNull int promptTextSize){
        ViewfinderView.topPromptTextSize2 = promptTextSize ;
        return this ;
    }

    public Zxing setTopPromptPaddingbottom2(@IntRange(from = 0, to = 100) int topPromptPaddingbottom){
        // Same base of 15 for the second top prompt line.
        ViewfinderView.topPromptPaddingBottom2 = topPromptPaddingbottom + 15 ;
        return this ;
    }

    public Zxing setScanBoxColor(@ColorRes int colorId){
        ViewfinderView.scanBoxColor = colorId ;
        return this ;
    }

    public Zxing setScanBoxScale(@FloatRange(from = 0.3,to = 0.9) float scale){
        // Stores the fraction as tenths, cut toward zero: 0.75 becomes 7.5 and then 7;
        // clearOnDestroy sets it back to 0.
        CameraManager.scanBoxScale = (int)(10*scale) ;
        return this ;
    }

    public Zxing enableVibrate(boolean enable) {
        CaptureActivity.vibrateEnabled = enable;
        return this;
    }

    /**
     * onResume still turns the beep off when the ringer is not in normal mode, whatever is set
     * here.
     */
    public Zxing enableBeep(boolean enable) {
        CaptureActivity.beepEnabled = enable;
        return this;
    }

    /**
     * @param enable 显示输入框，默认为false
     */
    public Zxing enableInput(boolean enable) {
        CaptureActivity.inputEnabled = enable;
        return this;
    }

    /**
     * Called from CaptureActivity.onDestroy. Restores colours, back button background, scan box
     * settings, prompt paddings and texts, prompt text size, title and the beep and vibrate flags,
     * and clears all four listeners; untouched fields such as inputEnabled, statusBarAlpha,
     * titleTextSize and the top prompt text sizes keep their last values.
     */
    static void clearOnDestroy(){
        CaptureActivity.toolBarColor = 0x00000000 ;
        CaptureActivity.statusBarColor = 0x00000000 ;
        CaptureActivity.titleColor = 0x00000000;
        CaptureActivity.backBtnBackground = 0x00000000;
        CameraManager.scanBoxScale = 0 ;
        ViewfinderView.scanBoxColor = 0;
        CaptureActivity.beepEnabled = true ;
        CaptureActivity.vibrateEnabled = true ;
        ViewfinderView.promptPaddingTop = 30;
        ViewfinderView.topPromptPaddingBottom = 30;
        ViewfinderView.topPromptPaddingBottom2 = 30;
        ViewfinderView.promptTextSize = 14;
        ViewfinderView.promptText = null;
        ViewfinderView.topPromptText = null;
        ViewfinderView.topPromptText2 = null;
        CaptureActivity.title = null;
        CaptureActivity.onGetCodeFinishListener = null;
        CaptureActivity.moreBtnListener = null;
        CaptureActivity.requestPermissionsListener = null;
        CaptureActivity.onActivityResultListener = null;
    }

    /**
     * The listener gets every decoded or typed text, empty input included, before the scan screen
     * finishes.
     */
    public Zxing setonGetCodeFinishListener(OnGetCodeFinishListener onGetCodeFinishListener) {
        CaptureActivity.onGetCodeFinishListener = onGetCodeFinishListener;
        return this;
    }

    public static Bitmap createQRCode(String content, int width, int height) {
        Bitmap bitmap = null ;
        // Asks the writer to encode the content as UTF-8 so non-ASCII text survives.
        Map<EncodeHintType, Object> hints = new ArrayMap<>();
        hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
        try {
            BitMatrix matrix = new MultiFormatWriter().encode(content, BarcodeFormat.QR_CODE, width, height, hints);
            int[] pixels = new int[width * height];
            // The loop reads width by height bits of the matrix, one pixel each.
            for (int y = 0; y < height; y++) {
                for (int x = 0; x < width; x++) {
                    if (matrix.get(x, y)) {
                        // Row-major layout: for width 200, the bit at x 3, y 2 lands at index
                        // 2*200+3 = 403; set bits become opaque black, clear bits opaque white.
                        pixels[y * width + x] = 0xff000000;
                    } else {
                        pixels[y * width + x] = 0xffffffff;
                    }
                }
            }
            bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
        } catch (WriterException e) {
            // On a writer error the stack trace is printed and null is returned.
            e.printStackTrace();
        }
        return bitmap ;
    }

    public static String readQrContent(Bitmap bitmap)
            throws NotFoundException, ChecksumException, FormatException {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int[] pixels = new int[width * height];
        // Copies the bitmap's pixels row by row as ARGB ints for the luminance source.
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);

        RGBLuminanceSource source= new RGBLuminanceSource(width, height, pixels);
        // HybridBinarizer turns luminance into black and white with local thresholds before the QR
        // reader searches.
        BinaryBitmap binaryBitmap = new BinaryBitmap(new HybridBinarizer(source));
        QRCodeReader reader = new QRCodeReader();
        // Throws NotFoundException when no code is found, and ChecksumException or FormatException
        // when one is found but cannot be read; the caller handles these.
        Result qrresult = reader.decode(binaryBitmap);
        return qrresult.getText();
    }

}

/*
 * Renders a payment card around a QR bitmap, writes it as a JPEG under the public Pictures
 * directory, then announces it to the media scanner and MediaStore. Drawing and writing happen in
 * drawAndSave on the background thread. onPostExecute shows a toast with the outcome, notifies the
 * listener on success and clears the static guard that keeps two saves from overlapping.
 */
package io.brabevel.onecodepay.task;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.Toast;

import io.brabevel.onecodepay.R;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

import net.zenviza.android.util.ImageUtils;
import net.zenviza.android.util.ColorUtils;
import net.zenviza.util.StringUtils;

public class SavePosterTask extends BaseTask {

    private String cardNo;
    private Bitmap cardImage;
    /**
     * Static, so it is shared by every instance. drawAndSave clears it on entry and onPostExecute
     * sets it back, so a second task started before the first finishes returns false without
     * drawing.
     */
    private static boolean canSave = true;

    @Override
    protected Object doInBackground(Object[] objects) {
        return saveInBackground(objects);
    }

    public SavePosterTask(Activity context, Bitmap cardImage, String cardNo) {
        super(context);
        this.cardImage = cardImage;
        this.cardNo = cardNo;
    }

    @Override
    protected void onPreExecute() {
        logger.debug("存储台卡图片-ing");
        super.onPreExecute();
        showProgress("保存中，请稍候！", true);
    }

    protected Boolean saveInBackground(Object... params) {
        // The base result is discarded, so the save proceeds whether or not a network is
        // connected.
        super.doInBackground(params);
        return drawAndSave((Activity) context, cardImage, cardNo);
    }

    @Override
    protected void onPostExecute(Object o) {
        super.onPostExecute(o);
        boolean result = (Boolean) o;
        String resultHint = result ?
                "台卡已保存到" + getSaveDir().getAbsolutePath() : "台卡保存失败，请重试";
        // Reset before the branch, so the guard clears on success and failure alike, including the
        // early returns in drawAndSave.
        canSave = true;
        Toast.makeText(context, resultHint, Toast.LENGTH_LONG).show();
        if (result) {
            if (listener != null) {
                listener.onTaskFinished(context, true);
            }
            logger.debug("存储台卡图片-success");
            // The broadcast targets the directory. insertImage then registers the saved file with
            // MediaStore under its name, using savedFile set during drawAndSave.
            context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri
                    .parse("file://" + getSaveDir())));
            try {
                MediaStore.Images.Media.insertImage(context.getContentResolver(), savedFile.getAbsolutePath(), savedFile.getName(), null);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
        } else {
            logger.debug("存储台卡图片-fail");
        }
    }

    private File getSaveDir() {
        final File pictures = Environment
                .getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        return new File(pictures.getAbsolutePath() + "/oneCodePay/");
    }

    /**
     * Set by drawAndSave on the background thread and read by onPostExecute afterwards.
     */
    File savedFile;

    private boolean drawAndSave(Activity activity,
                                              Bitmap qrCodeBmp, String cardNo) {
        if(!canSave) {
            return false;
        }
        canSave = false;
        final File pictures = getSaveDir();
        if (!pictures.exists() && !pictures.mkdirs()) {
            return false;
        }
        // The name depends only on cardNo, so the same card maps to the same file and an existing
        // file is reused; an empty cardNo gives 台卡-.jpg.
        String fileName = "台卡-" + cardNo + ".jpg";
        savedFile = new File(pictures, fileName);
        if (!savedFile.exists()) {
            try {
                if (!savedFile.createNewFile()) {
                    return false;
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        int qrCodeSize = qrCodeBmp.getScaledWidth(new Canvas());

        // 以二维码宽度210为基准的缩放比例
        int baseLen  = 210;
        // Layout constants below assume a 210-wide QR. For a 420 px QR the ratio is 2.0, giving a
        // 750 by 1057 card (528.5 × 2 truncated) with a 180 px title band.
        float zoomRatio = qrCodeSize/(float)baseLen;

        int    HEIGHT           =   (int) (528.5 * zoomRatio);	//边框h
        float  WIDTH            =   375     *   zoomRatio;			//边框w
        float  TITLE_HEIGHT     =   90      *   zoomRatio;			//标题高（白色区域顶点）
        float  LOGO_SIZE        =   48      *   zoomRatio;
        float  LOGO_X           =   120     *   zoomRatio;
        float  LOGO_Y           =   26      *   zoomRatio;
        float  TITLE_SIZE       =   28      *   zoomRatio;
        float  TITLE_X          =   183     *   zoomRatio;
        float  TITLE_Y          =   60      *   zoomRatio;
        float  QRCODE_IMG_Y     =   117     *   zoomRatio;
        float  QRCODE_Y         =   168     *   zoomRatio;
        float  NOTE_SIZE        =   30      *   zoomRatio;
        // Truncated before halving, so a width of 750 gives 375; NOTE_X also centres the card
        // number.
        float  NOTE_X           =   (int) WIDTH / 2;
        float  NOTE_Y           =   134     *   zoomRatio;
        float  NUM_SIZE         =   30      *   zoomRatio;
        float  NUM_Y            =   452     *   zoomRatio;
        float  WECHAT_SIZE      =   20      *   zoomRatio;
        float  WECHAT_Y         =   504     *   zoomRatio;
        float  WECHAT_X         =   133     *   zoomRatio;
        float  ALIPAY_X         =   266     *   zoomRatio;
        float  ALIPAY_Y         =   504     *   zoomRatio;
        float  VERTICAL_SIZE    =   15      *   zoomRatio;
        float  VERTICAL_X       =   (int) WIDTH / 2;
        float  VERTICAL_Y       =   504     *   zoomRatio;
        float  LOGO_BTM_X       =   55      *   zoomRatio;
        float  LOGO_BTM_Y       =   485     *   zoomRatio;
        float  ALIPAY_LOGO_X    =   205     *   zoomRatio;
        float  ALIPAY_LOGO_Y    =   485     *   zoomRatio;

        // 背景大小
        Bitmap tempBmp = Bitmap.createBitmap(
                (int) WIDTH,
                HEIGHT,
                Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas();
        canvas.setBitmap(tempBmp);
        Paint paint = new Paint();
        paint.setColor(Color.rgb(255, 98, 68));
        // Orange fills the whole card, then white covers everything below TITLE_HEIGHT, leaving an
        // orange band at the top.
        canvas.drawRect(0, 0, WIDTH, HEIGHT, paint);
        paint.setColor(Color.WHITE);
        canvas.drawRect(0, TITLE_HEIGHT, WIDTH, HEIGHT, paint);
        paint.setColor(ColorUtils.getColor(activity, R.color.orange));

        // 画logo
        Bitmap logo = BitmapFactory.decodeResource(activity.getResources(), R.drawable.i_logo2);
        int logoW = logo.getScaledWidth(new Canvas());
        int logoH = logoW;
        // Scaling by the inverse of logoW / LOGO_SIZE brings the logo to LOGO_SIZE. A 96 px logo
        // at ratio 1.0 gets factor 0.5 and ends 48 px wide. The height is taken as equal to the
        // width.
        float scaleX = (logoW / LOGO_SIZE);
        float scaleY = (logoH / LOGO_SIZE);
        Matrix matrix = new Matrix();
        matrix.postScale(1 / scaleX, 1 / scaleY);//长和宽放大缩小的比例
        Bitmap resizeBmp = Bitmap
                .createBitmap(logo, 0, 0, logoW, logoH, matrix,
                        true);
        canvas.drawBitmap(resizeBmp, LOGO_X, LOGO_Y, paint);

        // 标题
        paint.setColor(Color.WHITE);
        paint.setTextSize(TITLE_SIZE);
        canvas.drawText("壹收银", TITLE_X, TITLE_Y, paint);

        // 二维码
        Matrix m = new Matrix();
        // The QR is enlarged by a fixed 1.6 regardless of zoomRatio, and its size is re-read. A
        // 420 px QR becomes 672 px, centred at x = (750 - 672) / 2 = 39.
        m.postScale(1.6f, 1.6f);//长和宽放大缩小的比例
        resizeBmp = Bitmap.createBitmap(qrCodeBmp, 0, 0, qrCodeSize, qrCodeSize, m, true);
        qrCodeSize = resizeBmp.getScaledWidth(new Canvas());
        int oneCodeX = ((int) WIDTH - qrCodeSize) / 2;
        paint.setColor(Color.WHITE);
        // The white square is placed at QRCODE_Y, while the QR bitmap itself is drawn at
        // QRCODE_IMG_Y.
        canvas.drawRect(oneCodeX, QRCODE_Y, oneCodeX + qrCodeSize, QRCODE_Y + qrCodeSize, paint);
        paint.setColor(Color.BLACK);
        canvas.drawBitmap(resizeBmp, oneCodeX, QRCODE_IMG_Y, paint);

        // 支付宝、微信扫一扫
        paint.setColor(Color.BLACK);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(NOTE_SIZE);
        canvas.drawText("支付宝、微信扫一扫", NOTE_X, NOTE_Y, paint);

        // 编号
        if (!StringUtils.isEmpty(cardNo)) {
            paint.setColor(ColorUtils.getColor(activity, R.color.orange));
            paint.setTextAlign(Paint.Align.CENTER);
            paint.setTextSize(NUM_SIZE);
            canvas.drawText(cardNo, NOTE_X, NUM_Y, paint);
        }

        // 微信支付logo
        Bitmap weChatLogo = BitmapFactory.decodeResource(activity.getResources(), R.drawable.i_wechat_logo_blue);
        // These logos are drawn at their decoded size, so only their positions follow zoomRatio.
        canvas.drawBitmap(weChatLogo, LOGO_BTM_X, LOGO_BTM_Y, paint);

        // 微信 支付宝 文字
        paint.setColor(Color.BLACK);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(WECHAT_SIZE);
        canvas.drawText("微信支付", WECHAT_X, WECHAT_Y, paint);
        Bitmap alipayLogo = BitmapFactory.decodeResource(activity.getResources(), R.drawable.i_alipay);
        canvas.drawBitmap(alipayLogo, ALIPAY_LOGO_X, ALIPAY_LOGO_Y, paint);
        paint.setColor(Color.BLACK);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(WECHAT_SIZE);
        canvas.drawText("支付宝", ALIPAY_X, ALIPAY_Y, paint);

        // 竖线
        paint.setColor(Color.BLACK);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(VERTICAL_SIZE);
        canvas.drawText("|", VERTICAL_X, VERTICAL_Y, paint);

        canvas.save(Canvas.ALL_SAVE_FLAG);
        canvas.restore();
        // tempBmp is the canvas's target, so everything drawn above is in the saved image.
        boolean isDrawSuccess = ImageUtils.saveBitmap(tempBmp, savedFile);
        // The canvas is pointed at a throwaway 1×1 bitmap so it no longer references tempBmp when
        // that bitmap is recycled.
        Bitmap emptyBmp = Bitmap.createBitmap(1,1, Bitmap.Config.RGB_565);
        canvas.setBitmap(emptyBmp);
        emptyBmp.recycle();
        alipayLogo.recycle();
        tempBmp.recycle();
        System.gc();
        return isDrawSuccess;
    }

}

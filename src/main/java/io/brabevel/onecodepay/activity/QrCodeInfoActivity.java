/*
 * Shows a merchant's name and phone number and turns two collect codes plus the merchant details
 * into one combined QR code. onCreate reads everything from the "bundle" extra, fills the info
 * rows, and starts a QrCodeTask with the WeChat code, the Alipay code and the merchant JSON. When
 * the task succeeds, showQrCode stores the returned QrCode and its rendered bitmap in two fields
 * and enables the save button. onClick then reads both fields to save a poster, so it depends on
 * showQrCode having run first.
 */
package io.brabevel.onecodepay.activity;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import io.brabevel.onecodepay.R;
import io.brabevel.onecodepay.model.QrCode;
import io.brabevel.onecodepay.task.BaseTask;
import io.brabevel.onecodepay.task.QrCodeTask;
import io.brabevel.onecodepay.task.SavePosterTask;
import io.brabevel.onecodepay.view.InfoItem;

import java.util.LinkedHashMap;
import java.util.Map;

import net.zenviza.android.util.DensityUtil;
import net.zenviza.android.util.Permission;
import net.zenviza.util.JsonUtils;
import net.zenviza.zxing.Zxing;

/**
 * 壹码付二维码页面：由两个收款码和商家信息生成，可保存为台卡
 */
public class QrCodeInfoActivity extends BaseActivity implements View.OnClickListener {

  private QrCode qrCode;
  private Bitmap qrCodeBitmap;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_qrcode_info);
    ((TextView) findViewById(R.id.toolbar_title)).setText("壹码付收款码");
    findViewById(R.id.toolbar_back).setVisibility(View.VISIBLE);

    // The starting intent must carry a Bundle extra named "bundle" holding merchantName,
    // merchantPhone, wxCollectCode and alipayCollectCode.
    Bundle bundle = getIntent().getBundleExtra("bundle");
    ((InfoItem) findViewById(R.id.qrcode_merchant_name)).setValue(bundle.getString("merchantName"));
    ((InfoItem) findViewById(R.id.qrcode_merchant_phone)).setValue(bundle.getString("merchantPhone"));

    // leShouCode：微信收款码，profileId：支付宝收款码，content：商家信息
    Map<String, String> merchant = new LinkedHashMap<>();
    // A LinkedHashMap keeps insertion order, so the map iterates name first and phone second when
    // it is turned into JSON.
    merchant.put("merchantName", bundle.getString("merchantName"));
    merchant.put("merchantPhone", bundle.getString("merchantPhone"));
    QrCodeTask task = new QrCodeTask(this);
    task.setOnTaskFinishedListener(new BaseTask.OnTaskFinishedListener() {
      @Override
      public void onTaskFinished(Context context, boolean success, Object... args) {
        // On failure nothing is done here, so no QR code is shown and the save button stays as the
        // layout left it.
        if (success) {
          showQrCode((QrCode) args[0]);
        }
      }
    });
    task.execute(bundle.getString("wxCollectCode"), bundle.getString("alipayCollectCode"),
        JsonUtils.toJson(merchant));
  }

  private void showQrCode(QrCode qrCode) {
    this.qrCode = qrCode;
    // A 210dp square in pixels; at density 3 this is 630 by 630.
    int size = DensityUtil.dip2px(this, 210);
    qrCodeBitmap = Zxing.createQRCode(qrCode.getOneCodeUrl(), size, size);
    ((ImageView) findViewById(R.id.qrcode_image)).setImageBitmap(qrCodeBitmap);
    // The save button is enabled only after qrCode and qrCodeBitmap are set, which keeps onClick
    // from reading them while they are still null.
    findViewById(R.id.qrcode_save).setEnabled(true);
  }

  @Override
  public void onClick(View v) {
    // When requestPermission returns false, a permission prompt is shown and nothing is saved on
    // this tap.
    if (v.getId() == R.id.qrcode_save && Permission.WRITE_EXTERNAL_STORAGE.requestPermission(this)) {
      new SavePosterTask(this, qrCodeBitmap, qrCode.getQrcodeId()).execute();
    }
  }
}

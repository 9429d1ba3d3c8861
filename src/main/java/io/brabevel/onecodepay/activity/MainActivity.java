/*
 * Merchant setup screen. The user scans a WeChat and an Alipay payment QR code with a configured
 * Zxing scanner, either live or from an album image. The user then enters a merchant name and an
 * optional phone and opens QrCodeInfoActivity with all values in a bundle. The scanningWx flag,
 * set before each scan, decides which code a result fills. handleScanResult checks each result's
 * prefix and updates the stored code and its status checkbox, whose listener keeps the label and
 * colour in step.
 */
package io.brabevel.onecodepay.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import io.brabevel.onecodepay.AppHelper;
import io.brabevel.onecodepay.R;

import java.io.File;

import zenviza.net.tencentmta.MtaStarter;
import zenviza.net.tencentmta.NetworkUtil;

import net.zenviza.android.util.Permission;
import net.zenviza.android.helper.PhotoSource;
import net.zenviza.android.util.ColorUtils;
import net.zenviza.android.util.exit.ExitHelper;
import net.zenviza.android.util.validation.PhoneValidator;
import net.zenviza.util.StringUtils;
import net.zenviza.zxing.OnActivityResultListener;
import net.zenviza.zxing.OnGetCodeFinishListener;
import net.zenviza.zxing.OnMoreBtnClickListener;
import net.zenviza.zxing.OnRequestPermissionsResultListener;
import net.zenviza.zxing.Zxing;

public class MainActivity extends BaseActivity implements View.OnClickListener {

  /**
   * Accepted scan contents. Empty means not yet scanned, and both must be non-empty before the
   * code can be built.
   */
  private String wxCollectCode, alipayCollectCode;//微信和支付宝收款码
  private CheckBox wxStatusCheck, alipayStatusCheck;
  private EditText nameInput, phoneInput;

  /**
   * Set by the scan buttons. createScanner reads it for the title and prompt, and handleScanResult
   * reads it to pick which code the result fills.
   */
  boolean scanningWx = false;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    setContentBackground(ColorUtils.getColor(this, R.color.bg_gray_layout));
    setContentView(R.layout.activity_main);
    MtaStarter.start("YOUR_MTA_APP_KEY", this);
    initMainViews();
    Permission.PHONE.requestPermission(this);
  }

  @Override
  protected void onResume() {
    super.onResume();

    // Unchecks a box whose code is empty, so the screen cannot show success without a stored code.
    // A non-empty code leaves the box as it is.
    if (StringUtils.isEmpty(wxCollectCode)) {
      wxStatusCheck.setChecked(false);
    }

    if (StringUtils.isEmpty(alipayCollectCode)) {
      alipayStatusCheck.setChecked(false);
    }
  }

  @Override
  public void onClick(View v) {
    switch (v.getId()) {
      case R.id.main_scan_wx:
        // The flag must be set before createScanner, which fixes the title and prompt into the new
        // scanner.
        scanningWx = true;
        createScanner().to();
        break;

      case R.id.main_scan_alipay:
        scanningWx = false;
        createScanner().to();
        break;

      // Checks run in order: WeChat code, Alipay code, phone format, name, and only the first
      // failure is shown. An empty phone passes; a non-empty one must satisfy PhoneValidator.
      case R.id.main_build_code:
        String name = nameInput.getText().toString();
        String phone = phoneInput.getText().toString();
        if (StringUtils.isEmpty(wxCollectCode)) {
          Toast.makeText(this, "微信-收款码 未扫描", Toast.LENGTH_SHORT).show();

        } else if (StringUtils.isEmpty(alipayCollectCode)) {
          Toast.makeText(this, "支付宝-收款码 未扫描", Toast.LENGTH_SHORT).show();

        } else if (!StringUtils.isEmpty(phone) && !PhoneValidator.isValidPhone(phone)) {
          Toast.makeText(this, "电话号码格式不正确", Toast.LENGTH_SHORT).show();

        } else if (StringUtils.isEmpty(name)) {
          Toast.makeText(this, "收款商家名称未填写", Toast.LENGTH_SHORT).show();

        } else {
          logger.info("name = {}", name);
          logger.info("wxCollectCode = {}", wxCollectCode);
          logger.info("alipayCollectCode = {}", alipayCollectCode);

          // The values travel as one Bundle under the "bundle" extra, with the phone stored under
          // both "merchantPhone" and "mobile".
          Intent intent = new Intent(MainActivity.this, QrCodeInfoActivity.class);
          Bundle bundle = new Bundle();
          bundle.putString("merchantPhone", phone);
          bundle.putString("merchantName", name);
          bundle.putString("wxCollectCode", wxCollectCode);
          bundle.putString("alipayCollectCode", alipayCollectCode);
          bundle.putString("mobile", phone);
          intent.putExtra("bundle", bundle);
          startActivity(intent);
        }
        break;

      default:
        break;
    }
  }

  @Override
  public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
    super.onRequestPermissionsResult(requestCode, permissions, grantResults);

    // A fresh scanner is built only to hand over the grant result. When toOnGrantPermissions
    // returns false, the camera-denied toast is shown.
    if (!createScanner().toOnGrantPermissions(requestCode, grantResults))
        Toast.makeText(this, "您拒绝了相机权限，本次扫码无法打开", Toast.LENGTH_SHORT).show();
  }

  @Override
  public void onBackPressed() {
    // Back presses go to ExitHelper instead of the default finish.
    ExitHelper.handleBackPress(this);
  }

  private void initMainViews() {
    findViewById(R.id.toolbar_back).setVisibility(View.GONE);
    TextView title = (TextView) findViewById(R.id.toolbar_title);
    ImageButton moreBtn = ((ImageButton) findViewById(R.id.toolbar_more_btn));
    moreBtn.setVisibility(View.VISIBLE);
    moreBtn.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        startActivity(new Intent(MainActivity.this, AboutActivity.class));
      }
    });
    title.setText("壹码付");

    wxStatusCheck = (CheckBox) findViewById(R.id.main_scan_wx_status);
    alipayStatusCheck = (CheckBox) findViewById(R.id.main_scan_alipay_status);

    // 微信收款码是否识别成功
    wxStatusCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Checked shows the success label in black; unchecked shows the not-scanned label in the
        // hint gray. The Alipay listener below does the same for its box.
        String hint = isChecked ? "扫描成功" : "未扫描";
        wxStatusCheck.setText(hint);
        int textColorResId = isChecked ? R.color.black : R.color.text_color_hint_gray;
        wxStatusCheck.setTextColor(ColorUtils.getColor(MainActivity.this, textColorResId));
      }
    });

    // 支付宝收款码是否识别成功
    alipayStatusCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        String hint = isChecked ? "扫描成功" : "未扫描";
        alipayStatusCheck.setText(hint);
        int textColorResId = isChecked ? R.color.black : R.color.text_color_hint_gray;
        alipayStatusCheck.setTextColor(ColorUtils.getColor(MainActivity.this, textColorResId));
      }
    });

    // The listeners are attached first so that a state change here updates the label. setChecked
    // on a box already unchecked does not call its listener.
    wxStatusCheck.setChecked(false);
    alipayStatusCheck.setChecked(false);

    // Empty strings, not null, mark unscanned codes, matching the StringUtils.isEmpty checks.
    wxCollectCode = "";
    alipayCollectCode = "";

    nameInput = (EditText) findViewById(R.id.main_name);
    phoneInput = (EditText) findViewById(R.id.main_phone);
  }

  /*扫描*/
  private Zxing createScanner() {
    // Each call builds a new, fully configured scanner; callers open it with to() or pass it
    // permission results. The title and prompt follow scanningWx at build time.
    String title = scanningWx ? "扫微信收款码" : "扫支付宝收款码";
    String prompt = scanningWx ? "请将用户出示的微信收款码放置框中" : "请将用户出示的支付宝收款码放置框中";

    Zxing zxing = new Zxing(this);
    zxing
        .setToolBarAndStatusBarColor(R.color.black)
        .setTitle(title)
        .setTitleTextSize(17)
        .setTitleColor(R.color.white)
        .setBackBtnBackground(R.drawable.i_back_normal)
        .setScanBoxColor(R.color.white)
        .setScanBoxScale(0.80f)
        .setTopPromptPaddingbottom(64)
        .setTopPromptTextSize(48)
        .setTopPromptText2("")
        .setTopPromptPaddingbottom2(42)
        .setTopPromptTextSize2(13)
        .setPromptText(prompt)
        .setPromptTextSize(14)
        .setPromptPaddingTop(12)
        .enableVibrate(true)
        .enableBeep(true)
        .setonGetCodeFinishListener(new OnGetCodeFinishListener() {
          @Override
          public void onGetCodeFinish(Context context, String codeFinishResult) {
            // Live scan results go straight to handleScanResult.
            logger.debug("onGetCodeFinish = {}", codeFinishResult);
            handleScanResult(codeFinishResult);
          }
        })
        .setMoreBtnVisibility(View.VISIBLE)
        .setMoreBtnOnclickListener(new OnMoreBtnClickListener() {
          @Override
          public void onMoreClick(Activity activity) {
            // The photo sheet opens on the activity passed to onMoreClick, not on MainActivity.
            AppHelper.showPhotoPickDialog(activity);
          }
        })
        .setRequestPermissionsResultListener(new OnRequestPermissionsResultListener() {
          @Override
          public void onRequestPermissionsResult(Activity activity, int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
            // Only request code 1102 is handled. enableAlbum needs at least one result and the
            // first one granted.
            boolean enableAlbum = grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED;
            if (requestCode == 1102) {
              if (enableAlbum) {
                PhotoSource.PickImage.pick(activity);
              } else {
                Toast.makeText(activity, "相册权限被禁", Toast.LENGTH_SHORT).show();
              }
            }
          }
        })
        .setOnActivityResultListener(new OnActivityResultListener() {
          @Override
          public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
            // Album result: the picked file is decoded, its QR content read and handled like a
            // live scan. The activity passed in is then finished, even if handleScanResult rejects
            // the content.
            if (resultCode == RESULT_OK) {
              if (requestCode == PhotoSource.PickImage.REQUEST_CODE) {
                String path;
                try {
                  path = PhotoSource.PickImage.getPickedPath(activity, data);
                  // A path whose file no longer exists gets its own message. Any exception while
                  // getting the path, decoding or reading the QR content falls to the catch, which
                  // reports that no QR code was found.
                  if ( !new File(path).exists()) {
                    Toast.makeText(activity, "图片失效，请选择其它", Toast.LENGTH_SHORT).show();
                  } else {
                    Bitmap bitmap = BitmapFactory.decodeFile(path);
                    String codeContent = Zxing.readQrContent(bitmap);
                    AppHelper.vibrateBriefly(activity);

                    handleScanResult(codeContent);
                    activity.finish();
                  }
                } catch (Exception e) {
                  e.printStackTrace();
                  Toast.makeText(activity, "图片中未识别到二维码，请选择其它", Toast.LENGTH_SHORT).show();
                }
              }
            }
          }
        });
    return zxing;
  }

  private void handleScanResult(String result) {
    if (scanningWx) {
      if (StringUtils.isEmpty(result) || !result.startsWith("wxp://")) {
        Toast.makeText(this, "请扫描 微信-收款码", Toast.LENGTH_LONG).show();
        wxStatusCheck.setChecked(false);
        this.wxCollectCode = "";
      } else if (NetworkUtil.isNetworkConnected(MainActivity.this)) {
        this.wxCollectCode = result;
        wxStatusCheck.setChecked(true);
      }
    } else {
      if (StringUtils.isEmpty(result) || !result.toUpperCase().startsWith("HTTPS://QR.ALIPAY.COM/")) {
        Toast.makeText(this, "请扫描 支付宝-收款码", Toast.LENGTH_LONG).show();
        alipayStatusCheck.setChecked(false);
        this.alipayCollectCode = "";
      } else if (NetworkUtil.isNetworkConnected(MainActivity.this)) {
        this.alipayCollectCode = result;
        alipayStatusCheck.setChecked(true);
      }
    }
  }
}

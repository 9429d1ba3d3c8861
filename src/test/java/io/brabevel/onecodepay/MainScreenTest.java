/*
 * Robolectric tests of the main screen and what it opens, driven through AppDriver as a user
 * would. They cover the start-up labels and permission request, the order in which the build
 * button rejects missing or bad input, the two-press exit, and the about screen reached from the
 * toolbar. Toasts and started intents are read back from Robolectric shadows instead of a display.
 */
package io.brabevel.onecodepay;

import static io.brabevel.onecodepay.AppDriver.click;
import static io.brabevel.onecodepay.AppDriver.nextStarted;
import static io.brabevel.onecodepay.AppDriver.startMain;
import static io.brabevel.onecodepay.AppDriver.text;
import static io.brabevel.onecodepay.AppDriver.type;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import io.brabevel.onecodepay.activity.AboutActivity;
import io.brabevel.onecodepay.activity.MainActivity;
import io.brabevel.onecodepay.activity.QrCodeInfoActivity;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

  @Test
  public void appStartsOnTheMainScreenAndAsksForThePhonePermission() {
    MainActivity main = startMain();

    // The activity's Application must be the same object MyApplication hands out as its instance.
    assertSame(main.getApplication(), MyApplication.getInstance());
    assertEquals("壹码付", text(main, R.id.toolbar_title));
    assertEquals("收款商家名称", ((EditText) main.findViewById(R.id.main_name)).getHint().toString());
    assertEquals("联系电话（选填）", ((EditText) main.findViewById(R.id.main_phone)).getHint().toString());
    assertEquals("扫微信收款码", text(main, R.id.main_scan_wx));
    assertEquals("未扫描", text(main, R.id.main_scan_wx_status));
    assertEquals("扫支付宝收款码", text(main, R.id.main_scan_alipay));
    assertEquals("未扫描", text(main, R.id.main_scan_alipay_status));
    assertEquals("生成壹码付", text(main, R.id.main_build_code));
    assertTrue(main.findViewById(R.id.main_build_code).isShown());
    // The last permission request made on start must hold exactly READ_PHONE_STATE.
    assertArrayEquals(new String[]{Manifest.permission.READ_PHONE_STATE},
        shadowOf(main).getLastRequestedPermission().requestedPermissions);
  }

  @Test
  public void buildButtonChecksItsInputsInOrder() {
    // Camera permission is granted before start so the scan buttons open the scanner instead of
    // asking for it.
    AppDriver.grant(Manifest.permission.CAMERA);
    MainActivity main = startMain();

    // Each click shows the toast of the first check that fails: the WX code, then the other code,
    // then the phone format, then the merchant name; each step below fixes one input to reach the
    // next check.
    click(main, R.id.main_build_code);
    assertEquals("微信-收款码 未扫描", ShadowToast.getTextOfLatestToast());
    AppDriver.scanByHand(main, R.id.main_scan_wx, AppDriver.WX_CODE);
    click(main, R.id.main_build_code);
    assertEquals("支付宝-收款码 未扫描", ShadowToast.getTextOfLatestToast());
    AppDriver.scanByHand(main, R.id.main_scan_alipay, AppDriver.ALIPAY_CODE);
    // Five digits fail the phone check even though the field is marked optional.
    type(main, R.id.main_phone, "12345");
    click(main, R.id.main_build_code);
    assertEquals("电话号码格式不正确", ShadowToast.getTextOfLatestToast());
    type(main, R.id.main_phone, "13800138000");
    click(main, R.id.main_build_code);
    assertEquals("收款商家名称未填写", ShadowToast.getTextOfLatestToast());

    // None of the failed checks may have started the one-code screen.
    assertNull(nextStarted(main, QrCodeInfoActivity.class));
  }

  @Test
  public void backPressedTwiceInAShortTimeCloses() {
    MainActivity main = startMain();

    main.onBackPressed();
    assertEquals("再按一次退出", ShadowToast.getTextOfLatestToast());
    // After three seconds the next press counts as a first press again, so only the press right
    // after it finishes the activity.
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
    main.onBackPressed();
    assertFalse(main.isFinishing());
    main.onBackPressed();
    assertTrue(main.isFinishing());
  }

  @Test
  public void moreButtonOpensAboutWithTheManifestVersionAndBackClosesIt() {
    MainActivity main = startMain();

    click(main, R.id.toolbar_more_btn);
    Intent intent = nextStarted(main, AboutActivity.class);
    // Robolectric does not start activities itself, so the intent the click produced is used to
    // build the about screen.
    AboutActivity about = Robolectric.buildActivity(AboutActivity.class, intent).setup().get();
    assertEquals("关于壹码付", text(about, R.id.toolbar_title));
    assertEquals("版本号 1.0（build 2)", text(about, R.id.about_app_name));

    click(about, R.id.toolbar_back);
    // The toolbar back button finishes the about screen.
    assertTrue(about.isFinishing());
  }
}

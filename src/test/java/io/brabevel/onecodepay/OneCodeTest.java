/*
 * End-to-end tests that run the app against a local OneCodeServer on its default port. They build
 * a one-code from two hand-scanned collect codes, decode it back from the drawn image, follow its
 * redirects as each payment app's user agent would, save the counter card, check for updates, and
 * show each error the server or network can cause. Each test starts its own server and the @After
 * method stops whatever is left, so the port is free for the next test. Background work is awaited
 * with AppDriver.waitFor, and native graphics mode lets the code image be rendered and decoded.
 */
package io.brabevel.onecodepay;

import static io.brabevel.onecodepay.AppDriver.click;
import static io.brabevel.onecodepay.AppDriver.nextStarted;
import static io.brabevel.onecodepay.AppDriver.type;
import static io.brabevel.onecodepay.AppDriver.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.widget.ImageView;

import com.sun.net.httpserver.HttpServer;

import io.brabevel.onecodepay.activity.AboutActivity;
import io.brabevel.onecodepay.activity.MainActivity;
import io.brabevel.onecodepay.activity.QrCodeInfoActivity;

import java.io.File;
import java.io.FileWriter;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;

import net.zenviza.zxing.Zxing;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import server.OneCodeServer;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class OneCodeTest {

  /**
   * Null when no server is running; stopServer relies on this, so a test that stops the server
   * itself sets it to null.
   */
  private OneCodeServer server;

  @After
  public void stopServer() {
    if (server != null) {
      server.stop();
    }
  }

  private void startServer(String versionFile) throws Exception {
    server = OneCodeServer.start(OneCodeServer.DEFAULT_PORT, versionFile);
  }

  /** Scans both codes, types the merchant and opens the one-code screen from the build button. */
  private QrCodeInfoActivity buildOneCode() {
    // Both permissions are granted before start so that neither scanning nor saving stops at a
    // permission request.
    AppDriver.grant(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    MainActivity main = AppDriver.startMain();
    AppDriver.scanByHand(main, R.id.main_scan_wx, AppDriver.WX_CODE);
    AppDriver.scanByHand(main, R.id.main_scan_alipay, AppDriver.ALIPAY_CODE);
    type(main, R.id.main_name, "老王小卖部");
    type(main, R.id.main_phone, "13800138000");
    click(main, R.id.main_build_code);
    Intent intent = nextStarted(main, QrCodeInfoActivity.class);
    QrCodeInfoActivity screen = Robolectric.buildActivity(QrCodeInfoActivity.class, intent).setup().get();
    // The code image is set only after background work finishes, so the looper is run until the
    // ImageView has a drawable.
    waitFor(() -> ((ImageView) screen.findViewById(R.id.qrcode_image)).getDrawable() != null);
    return screen;
  }

  private static Bitmap codeImage(QrCodeInfoActivity screen) {
    return ((BitmapDrawable) ((ImageView) screen.findViewById(R.id.qrcode_image)).getDrawable()).getBitmap();
  }

  /** The content of the code as the screen shows it, on the white screen. */
  private static String shownCode(QrCodeInfoActivity screen) throws Exception {
    Bitmap code = codeImage(screen);
    // Drawing onto an opaque white bitmap gives the decoder the same contrast the screen shows,
    // without relying on the code bitmap's own background.
    Bitmap shown = Bitmap.createBitmap(code.getWidth(), code.getHeight(), Bitmap.Config.ARGB_8888);
    Canvas canvas = new Canvas(shown);
    canvas.drawColor(Color.WHITE);
    canvas.drawBitmap(code, 0, 0, null);
    return Zxing.readQrContent(shown);
  }

  private static String redirectFor(String url, String userAgent) throws Exception {
    HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
    // Redirects are not followed so the 302 status and its Location header can be read instead of
    // the target page.
    connection.setInstanceFollowRedirects(false);
    // The server picks the redirect target from the User-Agent, so each app's agent string is
    // sent.
    connection.setRequestProperty("User-Agent", userAgent);
    assertEquals(302, connection.getResponseCode());
    return connection.getHeaderField("Location");
  }

  @Test
  public void buildButtonShowsOneCodeThatSendsEachAppToItsOwnCollectCode() throws Exception {
    startServer(OneCodeServer.DEFAULT_VERSION_FILE);
    QrCodeInfoActivity screen = buildOneCode();

    assertTrue(AppDriver.shows(screen.findViewById(R.id.qrcode_merchant_name), "老王小卖部"));
    assertTrue(AppDriver.shows(screen.findViewById(R.id.qrcode_merchant_phone), "13800138000"));
    String url = shownCode(screen);
    assertTrue(url, url.startsWith("http://localhost:8089/pay/"));
    // Each app's agent must lead back to exactly the code scanned for that app.
    assertEquals(AppDriver.WX_CODE, redirectFor(url, "Mozilla/5.0 MicroMessenger/8.0.40"));
    assertEquals(AppDriver.ALIPAY_CODE, redirectFor(url, "Mozilla/5.0 AlipayClient/10.5.0"));
    // A request with the default agent is not redirected and gets a page asking the user to scan
    // with one of the apps.
    HttpURLConnection browser = (HttpURLConnection) new URL(url).openConnection();
    assertEquals(200, browser.getResponseCode());
    assertTrue(new String(browser.getInputStream().readAllBytes(), "UTF-8").contains("请使用微信或支付宝扫一扫付款"));
  }

  @Test
  public void saveButtonWritesTheCounterCard() throws Exception {
    startServer(OneCodeServer.DEFAULT_VERSION_FILE);
    QrCodeInfoActivity screen = buildOneCode();
    // The code number is whatever follows the last slash of the decoded URL; the saved file is
    // named after it.
    String number = shownCode(screen).replaceAll(".*/", "");
    // The card size scales with the code image's width over 210, so the expected size is 375 by
    // 528.5 times that zoom, truncated; e.g. a 420-pixel code gives zoom 2 and a 750 by 1057 card.
    float zoom = codeImage(screen).getWidth() / 210f;

    click(screen, R.id.qrcode_save);
    File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "oneCodePay");
    // Saving runs in the background and the toast naming the folder marks its end.
    waitFor(() -> ("台卡已保存到" + dir.getAbsolutePath()).equals(ShadowToast.getTextOfLatestToast()));
    BitmapFactory.Options bounds = new BitmapFactory.Options();
    // Bounds-only decoding reads the type and size without loading the pixels.
    bounds.inJustDecodeBounds = true;
    BitmapFactory.decodeFile(new File(dir, "台卡-" + number + ".jpg").getPath(), bounds);
    assertEquals("image/jpeg", bounds.outMimeType);
    assertEquals((int) (375 * zoom), bounds.outWidth);
    assertEquals((int) (528.5 * zoom), bounds.outHeight);
  }

  @Test
  public void aboutFindsANewerVersionOrSaysItIsTheNewest() throws Exception {
    startServer(OneCodeServer.DEFAULT_VERSION_FILE);
    AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
    click(about, R.id.about_update);
    waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
    AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
    // The default version file offers a newer version, so a dialog asks to update and its positive
    // button starts a view intent for the download address.
    assertEquals("发现新版本1.1 build3，立即前往更新？", shadowOf(dialog).getMessage().toString());
    dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    shadowOf(Looper.getMainLooper()).idle();
    Intent download = shadowOf(about).getNextStartedActivity();
    assertEquals(Intent.ACTION_VIEW, download.getAction());
    assertEquals("http://localhost:8089/download/onecodepay-1.1.apk", download.getDataString());

    // The server is restarted on the same port with a version equal to the app's own, code 2 and
    // name 1.0, so the same click now reports the newest version.
    server.stop();
    File sameVersion = File.createTempFile("version", ".properties");
    try (FileWriter out = new FileWriter(sameVersion)) {
      out.write("versionCode=2\nversionName=1.0\ndownloadUrl=http://localhost/a.apk\n");
    }
    startServer(sameVersion.getPath());
    click(about, R.id.about_update);
    waitFor(() -> "当前已是最新版本！".equals(ShadowToast.getTextOfLatestToast()));
  }

  @Test
  public void failingServerShowsTheErrorDescription() throws Exception {
    startServer(OneCodeServer.DEFAULT_VERSION_FILE);
    Bundle bundle = new Bundle();
    // An invalid first code makes the server reject the request, and its error description becomes
    // the dialog message.
    bundle.putString("wxCollectCode", "not a code");
    bundle.putString("alipayCollectCode", AppDriver.ALIPAY_CODE);
    bundle.putString("merchantName", "老王小卖部");
    Intent intent = new Intent().putExtra("bundle", bundle);
    Robolectric.buildActivity(QrCodeInfoActivity.class, intent).setup();
    waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
    assertEquals("微信收款码无效", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

    server.stop();
    // Cleared so stopServer does not stop it a second time.
    server = null;
    // Reset so waitFor sees the next dialog, not the one already shown.
    ShadowAlertDialog.reset();
    AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
    click(about, R.id.about_update);
    waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
    // With nothing listening on the port, the update check fails to connect.
    assertEquals("网络连接失败，请稍后重试", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

    // A plain HTTP server on the same port answers every path with an HTML page, so the code
    // request gets a reply it cannot use.
    HttpServer pageServer = HttpServer.create(new InetSocketAddress(OneCodeServer.DEFAULT_PORT), 0);
    pageServer.createContext("/", exchange -> {
      byte[] page = "<html>busy</html>".getBytes("UTF-8");
      exchange.sendResponseHeaders(200, page.length);
      exchange.getResponseBody().write(page);
      exchange.close();
    });
    pageServer.start();
    try {
      ShadowAlertDialog.reset();
      bundle.putString("wxCollectCode", AppDriver.WX_CODE);
      Robolectric.buildActivity(QrCodeInfoActivity.class, intent).setup();
      waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
      assertEquals("获取二维码失败，请稍后重试", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    } finally {
      // Stopped with no delay in finally so the port is free even if the assertion fails.
      pageServer.stop(0);
    }
  }
}

package net.zenviza.zxing;

import static io.brabevel.onecodepay.AppDriver.click;
import static io.brabevel.onecodepay.AppDriver.nextStarted;
import static io.brabevel.onecodepay.AppDriver.openScanner;
import static io.brabevel.onecodepay.AppDriver.startMain;
import static io.brabevel.onecodepay.AppDriver.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import io.brabevel.onecodepay.AppDriver;
import io.brabevel.onecodepay.R;
import io.brabevel.onecodepay.activity.MainActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Arrays;

import net.zenviza.zxing.camera.CameraManager;
import net.zenviza.zxing.view.ViewfinderView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ScannerTest {

  /** An NV21 preview frame of the camera's preview size with a QR code of content in its middle. */
  private static byte[] previewFrame(String content, int width, int height) throws Exception {
    BitMatrix code = new QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, 240, 240);
    byte[] frame = new byte[width * height * 3 / 2];
    Arrays.fill(frame, (byte) 128);
    int left = (width - code.getWidth()) / 2;
    int top = (height - code.getHeight()) / 2;
    for (int y = 0; y < height; y++) {
      for (int x = 0; x < width; x++) {
        boolean inCode = x >= left && x < left + code.getWidth() && y >= top && y < top + code.getHeight();
        frame[y * width + x] = (byte) (inCode && code.get(x - left, y - top) ? 0 : 255);
      }
    }
    return frame;
  }

  /** Opens the scan screen, lets its surface come up and shows the camera a code. */
  private static ActivityController<CaptureActivity> scanWithCamera(MainActivity main, int buttonId, String content)
      throws Exception {
    ActivityController<CaptureActivity> scanner = openScanner(main, buttonId);
    SurfaceView preview = scanner.get().findViewById(R.id.preview_view);
    SurfaceHolder holder = shadowOf(preview).getFakeSurfaceHolder();
    for (SurfaceHolder.Callback callback : shadowOf(preview).getFakeSurfaceHolder().getCallbacks()) {
      callback.surfaceCreated(holder);
    }
    Field field = CameraManager.class.getDeclaredField("camera");
    field.setAccessible(true);
    Camera camera = (Camera) field.get(CameraManager.get());
    Camera.Size size = camera.getParameters().getPreviewSize();
    shadowOf(camera).invokePreviewCallback(previewFrame(content, size.width, size.height));
    AppDriver.waitFor(() -> scanner.get().isFinishing());
    return scanner;
  }

  @Test
  public void cameraFrameWithTheWeChatCodeEndsTheScan() throws Exception {
    AppDriver.grant(Manifest.permission.CAMERA);
    MainActivity main = startMain();

    ActivityController<CaptureActivity> scanner = openScanner(main, R.id.main_scan_wx);
    assertEquals("扫微信收款码", text(scanner.get(), R.id.toolbar_title));
    assertEquals("请将用户出示的微信收款码放置框中", ViewfinderView.promptText);
    AppDriver.close(scanner);

    scanner = scanWithCamera(main, R.id.main_scan_wx, AppDriver.WX_CODE);
    assertEquals(AppDriver.WX_CODE, shadowOf(scanner.get()).getResultIntent().getStringExtra("result"));
    AppDriver.close(scanner);
    assertEquals("扫描成功", text(main, R.id.main_scan_wx_status));
  }

  @Test
  public void alipayButtonTakesOnlyTheAlipayCode() throws Exception {
    AppDriver.grant(Manifest.permission.CAMERA);
    MainActivity main = startMain();

    for (String wrong : new String[]{"hello", AppDriver.WX_CODE}) {
      AppDriver.close(scanWithCamera(main, R.id.main_scan_alipay, wrong));
      assertEquals("请扫描 支付宝-收款码", ShadowToast.getTextOfLatestToast());
      assertEquals("未扫描", text(main, R.id.main_scan_alipay_status));
    }
    AppDriver.close(scanWithCamera(main, R.id.main_scan_alipay, AppDriver.ALIPAY_CODE.toLowerCase()));
    assertEquals("扫描成功", text(main, R.id.main_scan_alipay_status));
    assertEquals("未扫描", text(main, R.id.main_scan_wx_status));
  }

  @Test
  public void albumPictureIsDecodedAndAMissingFileIsRefused() throws Exception {
    AppDriver.grant(Manifest.permission.CAMERA);
    MainActivity main = startMain();
    ActivityController<CaptureActivity> scanner = openScanner(main, R.id.main_scan_wx);
    CaptureActivity capture = scanner.get();

    click(capture, R.id.toolbar_more);
    Dialog dialog = ShadowDialog.getLatestDialog();
    dialog.findViewById(R.id.open_album).performClick();
    ShadowActivity.PermissionsRequest request = shadowOf(capture).getLastRequestedPermission();
    assertEquals(1102, request.requestCode);
    AppDriver.grant(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    capture.onRequestPermissionsResult(1102, request.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
    ShadowActivity.IntentForResult pick = shadowOf(capture).getNextStartedActivityForResult();
    assertEquals(1102, pick.requestCode);
    assertEquals(Intent.ACTION_PICK, pick.intent.getAction());

    File missing = new File(capture.getCacheDir(), "gone.png");
    shadowOf(capture).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(missing)));
    assertEquals("图片失效，请选择其它", ShadowToast.getTextOfLatestToast());
    assertFalse(capture.isFinishing());

    BitMatrix code = new QRCodeWriter().encode(AppDriver.WX_CODE, BarcodeFormat.QR_CODE, 300, 300);
    int[] pixels = new int[300 * 300];
    for (int i = 0; i < pixels.length; i++) {
      pixels[i] = code.get(i % 300, i / 300) ? Color.BLACK : Color.WHITE;
    }
    File picture = new File(capture.getCacheDir(), "code.png");
    try (FileOutputStream out = new FileOutputStream(picture)) {
      Bitmap.createBitmap(pixels, 300, 300, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
    }
    shadowOf(capture).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
    assertTrue(capture.isFinishing());
    AppDriver.close(scanner);
    assertEquals("扫描成功", text(main, R.id.main_scan_wx_status));
  }

  @Test
  public void scanAsksForTheCameraPermissionAndHonoursTheAnswer() {
    AppDriver.grant(Manifest.permission.READ_PHONE_STATE);
    MainActivity main = startMain();

    click(main, R.id.main_scan_wx);
    ShadowActivity.PermissionsRequest request = shadowOf(main).getLastRequestedPermission();
    assertEquals(Manifest.permission.CAMERA, request.requestedPermissions[0]);
    assertNull(nextStarted(main, CaptureActivity.class));

    main.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
        new int[]{PackageManager.PERMISSION_DENIED});
    assertEquals("您拒绝了相机权限，本次扫码无法打开", ShadowToast.getTextOfLatestToast());
    assertNull(nextStarted(main, CaptureActivity.class));

    main.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
        new int[]{PackageManager.PERMISSION_GRANTED});
    assertNotNull(nextStarted(main, CaptureActivity.class));
  }

  @Test
  public void scanScreenClosesAfterFiveMinutesWithoutActivity() {
    AppDriver.grant(Manifest.permission.CAMERA);
    ActivityController<CaptureActivity> scanner = openScanner(startMain(), R.id.main_scan_wx);
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(4));
    assertFalse(scanner.get().isFinishing());
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1));
    assertTrue(scanner.get().isFinishing());
    AppDriver.close(scanner);
  }

  @Test
  public void codeTypedByHandIsHandedOnLikeAScannedOne() {
    AppDriver.grant(Manifest.permission.CAMERA);
    MainActivity main = startMain();
    new Zxing(main).enableInput(true);
    ActivityController<CaptureActivity> scanner = openScanner(main, R.id.main_scan_wx);
    assertEquals(View.VISIBLE, scanner.get().findViewById(R.id.zxing_input_layout).getVisibility());

    AppDriver.type(scanner.get(), R.id.zxing_input_et, AppDriver.WX_CODE);
    click(scanner.get(), R.id.zxing_input_ok);
    assertTrue(scanner.get().isFinishing());
    assertEquals(AppDriver.WX_CODE, shadowOf(scanner.get()).getResultIntent().getStringExtra("result"));
    AppDriver.close(scanner);
    new Zxing(main).enableInput(false);
    assertEquals("扫描成功", text(main, R.id.main_scan_wx_status));
  }
}

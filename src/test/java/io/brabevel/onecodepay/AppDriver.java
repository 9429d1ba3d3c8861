package io.brabevel.onecodepay;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import io.brabevel.onecodepay.activity.MainActivity;

import java.util.function.BooleanSupplier;

import net.zenviza.zxing.CaptureActivity;
import net.zenviza.zxing.Zxing;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;

/** Drives the app as a user does: start, click, type, scan by hand, wait for background work. */
public final class AppDriver {

  public static final String WX_CODE = "wxp://f2f0Ab3xYz";
  public static final String ALIPAY_CODE = "HTTPS://QR.ALIPAY.COM/FKX01234ABCD";

  private AppDriver() {
  }

  /** The scan screen's beep needs a media length before MediaPlayer.prepare() works here. */
  public static MainActivity startMain() {
    ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(200, 0));
    return Robolectric.buildActivity(MainActivity.class).setup().get();
  }

  public static void grant(String... permissions) {
    shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(permissions);
  }

  public static String text(Activity activity, int id) {
    return ((TextView) activity.findViewById(id)).getText().toString();
  }

  public static void type(Activity activity, int id, String text) {
    ((EditText) activity.findViewById(id)).setText(text);
  }

  public static void click(Activity activity, int id) {
    activity.findViewById(id).performClick();
  }

  /** Clicks a scan button (camera permission granted) and opens the scan screen it starts. */
  public static ActivityController<CaptureActivity> openScanner(MainActivity main, int scanButtonId) {
    click(main, scanButtonId);
    Intent intent = shadowOf(main).getNextStartedActivityForResult().intent;
    return Robolectric.buildActivity(CaptureActivity.class, intent).setup();
  }

  /** Scans by typing the code on the scan screen's input. */
  public static void scanByHand(MainActivity main, int scanButtonId, String code) {
    new Zxing(main).enableInput(true);
    ActivityController<CaptureActivity> scanner = openScanner(main, scanButtonId);
    type(scanner.get(), R.id.zxing_input_et, code);
    click(scanner.get(), R.id.zxing_input_ok);
    close(scanner);
    new Zxing(main).enableInput(false);
  }

  public static void close(ActivityController<?> controller) {
    controller.pause().stop().destroy();
  }

  /** The next activity started from activity that opens target, or null. */
  public static Intent nextStarted(Activity activity, Class<? extends Activity> target) {
    for (Intent intent = shadowOf(activity).getNextStartedActivity(); intent != null;
        intent = shadowOf(activity).getNextStartedActivity()) {
      if (intent.getComponent() != null && intent.getComponent().getClassName().equals(target.getName())) {
        return intent;
      }
    }
    return null;
  }

  /** Runs the main looper until condition holds, while background threads work. */
  public static void waitFor(BooleanSupplier condition) {
    for (int i = 0; i < 500; i++) {
      shadowOf(Looper.getMainLooper()).idle();
      if (condition.getAsBoolean()) {
        return;
      }
      try {
        Thread.sleep(20);
      } catch (InterruptedException e) {
        throw new AssertionError(e);
      }
    }
    fail("condition not reached");
  }

  /** Whether a TextView under root shows text. */
  public static boolean shows(View root, String text) {
    if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
      return true;
    }
    if (root instanceof ViewGroup) {
      for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
        if (shows(((ViewGroup) root).getChildAt(i), text)) {
          return true;
        }
      }
    }
    return false;
  }
}

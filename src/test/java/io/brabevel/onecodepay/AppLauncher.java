/*
 * Runs as a JUnit test so that Robolectric can start the app. It asks the package manager for the
 * launch intent, builds and shows that activity, prints the visible texts of its window and
 * renders the decor view into a bitmap saved as PNG. printTexts walks the view tree depth first
 * and stops at hidden branches.
 */
package io.brabevel.onecodepay;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * Not a test: the start command (see README). Launches what Android would launch, the manifest's
 * Application and its launcher activity, on Robolectric, prints the screen's visible texts and writes
 * target/main-screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppLauncher {

  @Test
  public void start() throws Exception {
    Context app = RuntimeEnvironment.getApplication();
    Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
    // The class comes from the intent's component, so the manifest decides which activity starts;
    // asSubclass fails at once if it is not an Activity.
    Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
    // visible() attaches the window so the decor view gets a size; createBitmap below needs a
    // nonzero width and height.
    Activity activity = Robolectric.buildActivity(launcher, launch).setup().visible().get();

    View screen = activity.getWindow().getDecorView();
    System.out.println(app.getClass().getSimpleName() + " started " + launcher.getSimpleName() + ":");
    printTexts(screen);
    Bitmap picture = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
    // Native graphics mode lets draw put real pixels into the bitmap.
    screen.draw(new Canvas(picture));
    File file = new File("target/main-screen.png");
    try (FileOutputStream out = new FileOutputStream(file)) {
      picture.compress(Bitmap.CompressFormat.PNG, 100, out);
    }
    System.out.println("screen written to " + file.getAbsolutePath());
  }

  private static void printTexts(View view) {
    // isShown is false when this view or any ancestor is not visible, so a hidden subtree is
    // skipped whole.
    if (!view.isShown()) {
      return;
    }
    if (view instanceof TextView) {
      TextView text = (TextView) view;
      // An empty field prints its hint in parentheses; an empty field without a hint prints
      // nothing because of the check below.
      String shown = text.getText().length() > 0 ? text.getText().toString() : "(" + text.getHint() + ")";
      if (text.getText().length() > 0 || text.getHint() != null) {
        System.out.println("  " + shown);
      }
    }
    if (view instanceof ViewGroup) {
      for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
        printTexts(((ViewGroup) view).getChildAt(i));
      }
    }
  }
}

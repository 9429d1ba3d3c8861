/*
 * Static helpers shared by the activities. Device info is measured in an Activity and cached as
 * JSON in preferences. Two photo dialogs request a permission before PhotoSource picks from the
 * album or captures with the camera. There is also a non-cancelable alert, and vibration that is
 * skipped in silent ringer mode. Non-Activity callers of getDeviceInfo only get measured values
 * after an Activity call has filled the cache; otherwise they get an empty DeviceInfo.
 */
package io.brabevel.onecodepay;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.media.AudioManager;
import android.os.Build;
import android.os.Vibrator;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import net.zenviza.android.util.Permission;
import net.zenviza.android.helper.PhotoSource;
import net.zenviza.android.model.DeviceInfo;
import net.zenviza.android.model.OsType;
import net.zenviza.android.util.DeviceUtils;
import net.zenviza.android.util.PrefsStore;
import net.zenviza.util.JsonUtils;
import net.zenviza.util.StringUtils;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AppHelper {

  private static Logger logger = LoggerFactory.getLogger(AppHelper.class);

  /**
   * Only an Activity can measure its display, so an Activity caller refreshes the "device" entry
   * in the "DeviceInfo" preferences and any other context reads that entry back.
   */
  public static DeviceInfo getDeviceInfo(Context context) {
    DisplayMetrics displayMetrics = new DisplayMetrics();
    DeviceInfo deviceInfo = new DeviceInfo();
    PrefsStore prefsStore = new PrefsStore(context, "DeviceInfo");

    if (!(context instanceof Activity)) {
      String jsonString = prefsStore.get("device");
      // With nothing cached, the freshly constructed DeviceInfo with default field values is
      // returned.
      deviceInfo = StringUtils.isEmpty(jsonString) ? deviceInfo
          : JsonUtils.fromJson(jsonString, DeviceInfo.class);
    } else {
      ((Activity) context).getWindowManager().getDefaultDisplay()
          .getMetrics(displayMetrics);
      int height = displayMetrics.heightPixels;
      int width = displayMetrics.widthPixels;

      deviceInfo.setDeviceId(DeviceUtils.getDeviceId(context));
      deviceInfo.setHeight(height);
      deviceInfo.setWidth(width);
      deviceInfo.setOsVersion(Build.VERSION.RELEASE);
      deviceInfo.setOs(OsType.Android.getOsNo());
      deviceInfo.setDeviceModel(Build.MODEL);
      // The cache is overwritten on every Activity call, so the latest measurement wins.
      prefsStore.put("device", JsonUtils.toJson(deviceInfo));
    }

    return deviceInfo;
  }

  /**
   * Non-cancelable list dialog with album at index 0 and camera at index 1, plus a cancel button.
   * Both the list and the button are routed to handleChooserChoice.
   */
  public static void showPhotoChooser(final Activity activity) {
    View titleView = LayoutInflater.from(activity).inflate(R.layout.view_title, null);
    TextView title = (TextView) titleView.findViewById(R.id.view_title);
    title.setText("选择照片");

    String[] options = new String[]{"相册", "拍照"};

    new AlertDialog.Builder(activity)
        .setCustomTitle(titleView)
        .setCancelable(false)
        .setItems(options, new DialogInterface.OnClickListener() {
          @Override
          public void onClick(DialogInterface dialog, int which) {
            handleChooserChoice(activity, dialog, which);
          }
        })
        .setNegativeButton("取消", new DialogInterface.OnClickListener() {
          // The cancel button reports which as DialogInterface.BUTTON_NEGATIVE (-2). That matches
          // neither branch in handleChooserChoice, so it only dismisses.
          @Override
          public void onClick(DialogInterface dialog, int which) {
            handleChooserChoice(activity, dialog, which);
          }
        })
        .show();
  }

  /**
   * Index 0 needs WRITE_EXTERNAL_STORAGE before album picking, and index 1 needs CAMERA before
   * capture. When requestPermission returns false nothing starts, but the dialog is dismissed in
   * every case.
   */
  private static void handleChooserChoice(Activity activity, DialogInterface dialog, int which) {
    if (which == 0) {
      if (Permission.WRITE_EXTERNAL_STORAGE.requestPermission(activity)) {
        PhotoSource.PickImage.pick(activity);
      }
    } else if (which == 1) {
      if (Permission.CAMERA.requestPermission(activity)) {
        PhotoSource.CaptureImage.capture(activity);
      }
    }
    dialog.dismiss();
  }

  /**
   * Builds a bottom-anchored, full-width dialog from view_photo_pick_up with an album button and a
   * dismiss button. Without a window to style, it falls back to the list chooser.
   */
  public static void showPhotoPickDialog(final Activity activity) {
    View v = LayoutInflater.from(activity).inflate(R.layout.view_photo_pick_up, null);
    Button openAlbum = (Button) v.findViewById(R.id.open_album);
    Button dismiss = (Button) v.findViewById(R.id.dismiss);
    final Dialog dialog = new Dialog(activity);
    dialog.setContentView(v);
    final Window window = dialog.getWindow();
    if (window == null) {
      showPhotoChooser(activity);
      return;
    } else {
      window.setWindowAnimations(R.style.photoChooserStyle);
      window.setBackgroundDrawableResource(android.R.color.transparent);
      // Anchors the dialog to the bottom edge and stretches it to full width before it is shown.
      WindowManager.LayoutParams params = window.getAttributes();
      params.width = window.getWindowManager().getDefaultDisplay().getWidth();
      params.gravity = Gravity.BOTTOM;
      params.width = WindowManager.LayoutParams.MATCH_PARENT;
      window.setAttributes(params);

      openAlbum.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          // The dialog is dismissed only after picking starts; if requestPermission returns false
          // it stays open.
          if (Permission.WRITE_EXTERNAL_STORAGE.requestPermission(activity)) {
            PhotoSource.PickImage.pick(activity);
            dialog.dismiss();
          }
        }
      });

      dismiss.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          dialog.dismiss();
        }
      });

      dialog.show();
    }
  }

  /**
   * Shows a non-cancelable dialog with a custom title view and one confirm button wired to the
   * given listener. Non-Activity contexts only log a warning, since the dialog needs an Activity.
   */
  public static void showAlertDialog(Context context, String title, String message, DialogInterface.OnClickListener onPositiveButtonClick) {
    if (!(context instanceof Activity)) {
      logger.warn("传入的content不是activity对象，无法显示对话框");
      return;
    }

    View titleView = LayoutInflater.from(context).inflate(R.layout.view_title, null);
    TextView titleTv = (TextView) titleView.findViewById(R.id.view_title);
    titleTv.setText(title);

    AlertDialog.Builder builder = new AlertDialog.Builder(context)
        .setCancelable(false)
        .setCustomTitle(titleView)
        .setMessage(message)
        .setPositiveButton("确定", onPositiveButtonClick);
    builder.show();
  }

  /**
   * Android's pattern starts with a delay and then alternates on and off durations. -1 plays it
   * once; 1 would loop from the second entry.
   */
  private static void vibratePattern(Context context, long[] pattern, boolean repeat) {
    Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
    vibrator.vibrate(pattern, repeat ? 1 : -1);
  }

  /**
   * Builds count equal on/off pairs and plays them once. For count 2 and duration 200 the pattern
   * is {200, 200, 200, 200}: wait 200 ms, vibrate 200 ms, pause 200 ms, vibrate 200 ms. A count of
   * 0 gives an empty pattern.
   */
  public static void vibrateRepeat(Context context, int count, long duration) {
    AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
    if (audioManager.getRingerMode() == AudioManager.RINGER_MODE_SILENT) {
      return;
    }

    long[] pattern = new long[count * 2];
    for (int i = 0; i < count * 2; i++) {
      pattern[i] = duration;
    }

    vibratePattern(context, pattern, false);
  }

  public static void vibrateBriefly(Context context) {
    // One pulse: wait 200 ms, then vibrate for 200 ms.
    vibrateRepeat(context, 1, 200);
  }
}

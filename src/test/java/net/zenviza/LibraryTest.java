/*
 * Robolectric tests of the shared utility classes and both InfoItem widgets, each checked only
 * through public calls. They cover JSON date handling, date formatting, file extensions, hashes,
 * phone validation, device info, and item views built from XML attributes. Stamped is a plain
 * holder whose fields give JsonUtils date types to write and read.
 */
package net.zenviza;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ToggleButton;

import com.google.gson.JsonParseException;

import io.brabevel.onecodepay.AppDriver;
import io.brabevel.onecodepay.AppHelper;
import io.brabevel.onecodepay.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import net.zenviza.android.util.validation.PhoneValidator;
import net.zenviza.util.DateUtils;
import net.zenviza.util.FileUtils;
import net.zenviza.util.HashBuilder;
import net.zenviza.util.HashUtils;
import net.zenviza.util.JsonUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
public class LibraryTest {

  /**
   * Field names are the JSON keys the tests use.
   */
  static class Stamped {
    Date date;
    java.sql.Timestamp stamp;
    java.sql.Date day;
  }

  /**
   * Wraps one JSON value as the date field so each call tests a single value; e.g. passing null
   * parses an object whose date is null.
   */
  private static Date dateIn(String json) {
    return JsonUtils.fromJson("{\"date\":" + json + "}", Stamped.class).date;
  }

  @Test
  public void jsonDatesAreEpochSecondsBothWaysAndTheTwoFormatsAreRead() throws Exception {
    Stamped stamped = new Stamped();
    // The 999 ms are dropped on writing, since dates are written as whole epoch seconds.
    stamped.date = new Date(1500000000999L);
    assertEquals("{\"date\":1500000000}", JsonUtils.toJson(stamped));
    assertEquals(new Date(1500000000000L), dateIn("1500000000"));
    // A number given as a string is read the same as a bare number.
    assertEquals(new Date(1500000000000L), dateIn("\"1500000000\""));
    // The Date.toString form is read too; this GMT time is the same instant as 1500000000 seconds.
    assertEquals(new Date(1500000000000L), dateIn("\"Fri Jul 14 02:40:00 GMT 2017\""));
    // The pattern form carries no zone, so it is read in the default zone; the expected value is
    // parsed the same way instead of from epoch seconds.
    Date local = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).parse("2017-07-14 10:40:00");
    assertEquals(local, dateIn("\"2017-07-14 10:40:00\""));
    assertNull(dateIn("null"));
    // Text in neither format, and a JSON array, raise JsonParseException instead of giving a null
    // date.
    assertThrows(JsonParseException.class, () -> dateIn("\"yesterday\""));
    assertThrows(JsonParseException.class, () -> dateIn("[1]"));
    Stamped sql = JsonUtils.fromJson("{\"stamp\":1600000000,\"day\":\"1600000000\"}", Stamped.class);
    assertEquals(new java.sql.Timestamp(1600000000000L), sql.stamp);
    // A java.sql.Date field gets that exact class, not a plain Date, and is read from epoch
    // seconds too.
    assertEquals(java.sql.Date.class, sql.day.getClass());
    assertEquals(1600000000000L, sql.day.getTime());
    // Null in gives null out in both directions.
    assertNull(JsonUtils.fromJson(null, Stamped.class));
    assertNull(JsonUtils.toJson(null));
  }

  @Test
  public void dateFormattingGivesNullForNoDateOrNoPattern() throws Exception {
    Date date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).parse("2017-07-14 10:40:00");
    assertEquals("2017-07-14 10:40:00", DateUtils.formatDefault(date));
    assertEquals("2017/07/14", DateUtils.format(date, "yyyy/MM/dd"));
    assertNull(DateUtils.formatDefault(null));
    // An empty pattern gives null, not an empty string.
    assertNull(DateUtils.format(date, ""));
  }

  @Test
  public void extensionIsAfterTheLastDotOfTheFileName() {
    assertEquals("gz", FileUtils.getExtension("x/f.tar.gz"));
    // Only the last path segment is searched, so a dot in a directory name does not count; no dot
    // gives an empty string and null gives null.
    assertEquals("", FileUtils.getExtension("a.b/c"));
    assertEquals("", FileUtils.getExtension("README"));
    assertNull(FileUtils.getExtension(null));
  }

  @Test
  public void hashes() {
    // The well-known MD5 of "abc" as lowercase hex.
    assertEquals("900150983cd24fb0d6963f7d28e17f72", HashUtils.md5("abc"));
    // the shared digest keeps nothing from the call before
    assertEquals("900150983cd24fb0d6963f7d28e17f72", HashUtils.md5("abc"));
    assertNull(HashUtils.md5(null));
    // Pins the exact result for one appended int, so any change to the builder's arithmetic fails
    // here.
    assertEquals(634, HashBuilder.create().appendHash(5).build());
    // Arrays are hashed by content: two distinct arrays with equal elements give the same result.
    assertEquals(HashBuilder.create().appendObjects(new int[]{1, 2}, "a").build(),
        HashBuilder.create().appendObjects(new int[]{1, 2}, "a").build());
    // Order matters: the same values appended in reverse give a different hash.
    assertNotEquals(HashBuilder.create().appendObjects("a", "b").build(),
        HashBuilder.create().appendObjects("b", "a").build());
  }

  @Test
  public void phoneIsAMobileOrALandlineNumber() {
    // An 11-digit number starting 13 passes, while one starting 12 or one with 10 digits fails;
    // landline numbers pass with or without a dash after the area code.
    assertTrue(PhoneValidator.isValidPhone("13800138000"));
    assertTrue(PhoneValidator.isValidPhone("010-12345678"));
    assertTrue(PhoneValidator.isValidPhone("07551234567"));
    assertFalse(PhoneValidator.isValidPhone("12800138000"));
    assertFalse(PhoneValidator.isValidPhone("1380013800"));
    assertFalse(PhoneValidator.isValidPhone("abc"));
  }

  @Test
  public void deviceInfoIsTakenFromAnActivityAndKeptForAPlainContext() {
    Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    // Measured from an activity, the info holds the display width; asked again with the
    // application context, which has no window, the same JSON comes back, so the first result is
    // kept.
    String measured = JsonUtils.toJson(AppHelper.getDeviceInfo(activity));
    assertTrue(measured, measured.contains("\"width\":" + activity.getResources().getDisplayMetrics().widthPixels));
    assertEquals(measured, JsonUtils.toJson(AppHelper.getDeviceInfo(RuntimeEnvironment.getApplication())));
  }

  @Test
  public void infoItemsAreBuiltFromTheirXmlAttributes() {
    Context context = RuntimeEnvironment.getApplication();
    List<Object> toggled = new ArrayList<>();

    // The app's InfoItem with type icon_key shows its key text.
    io.brabevel.onecodepay.view.InfoItem appItem = new io.brabevel.onecodepay.view.InfoItem(context,
        Robolectric.buildAttributeSet().addAttribute(R.attr.type, "icon_key").addAttribute(R.attr.keyText, "声音").build());
    assertTrue(AppDriver.shows(appItem, "声音"));
    appItem.setOnToggleBtnClickListener((c, isChecked, item) -> toggled.add(item));
    // setCheck fires the toggle listener without a click, passing the item itself.
    appItem.setCheck(true);
    assertSame(appItem, toggled.get(0));

    io.brabevel.onecodepay.view.InfoItem valueItem = new io.brabevel.onecodepay.view.InfoItem(context,
        Robolectric.buildAttributeSet().addAttribute(R.attr.type, "text").addAttribute(R.attr.valueText, "@null").build());
    valueItem.setValue("老王");
    assertTrue(AppDriver.shows(valueItem, "老王"));

    // The library InfoItem uses its own attribute names; itemShowType 1 shows the left text and a
    // toggle that starts checked, so setCheck(false) reports false.
    net.zenviza.android.widget.InfoItem libItem = new net.zenviza.android.widget.InfoItem(context,
        Robolectric.buildAttributeSet().addAttribute(R.attr.itemShowType, "1").addAttribute(R.attr.leftText, "推送")
            .addAttribute(R.attr.checked, "true").build());
    assertTrue(AppDriver.shows(libItem, "推送"));
    libItem.setOnToggleBtnClickListener((c, checked, button) -> toggled.add(checked));
    libItem.setCheck(false);
    assertEquals(false, toggled.get(1));

    net.zenviza.android.widget.InfoItem libValueItem = new net.zenviza.android.widget.InfoItem(context,
        Robolectric.buildAttributeSet().addAttribute(R.attr.itemShowType, "2").addAttribute(R.attr.rightText, "旧").build());
    libValueItem.setValue("新");
    assertTrue(AppDriver.shows(libValueItem, "新"));
  }

  @Test
  @Config(qualifiers = "xhdpi")
  public void infoItemsScaleDpSizesOnceWrapTheirContentAndShowTheDividerDrawable() {
    // At xhdpi one dp is two pixels, so 8dp padding must be 16 px, a 2dp divider 4 px and a 4dp
    // margin 8 px; a value scaled twice would come out at four times the dp.
    Context context = RuntimeEnvironment.getApplication();
    LinearLayout appItem = new io.brabevel.onecodepay.view.InfoItem(context, Robolectric.buildAttributeSet()
        .addAttribute(R.attr.itemPaddingLeft, "8dp").addAttribute(R.attr.divider_height, "2dp")
        .addAttribute(R.attr.dividerMarginLeft, "4dp").addAttribute(R.attr.dividerBackground, "@drawable/i_back_normal").build());
    LinearLayout libItem = new net.zenviza.android.widget.InfoItem(context, Robolectric.buildAttributeSet()
        .addAttribute(R.attr.infoItemPaddingLeft, "8dp").addAttribute(R.attr.splitLineHeight, "2dp")
        .addAttribute(R.attr.splitLinePaddingLeft, "4dp").addAttribute(R.attr.splitLineSrc, "@drawable/i_back_normal").build());
    for (LinearLayout item : new LinearLayout[] {appItem, libItem}) {
      // Both widgets have the same structure: child 0 is the content row and child 1 the divider.
      assertEquals(ViewGroup.LayoutParams.WRAP_CONTENT, item.getLayoutParams().height);
      assertEquals(16, item.getChildAt(0).getPaddingLeft());
      View divider = item.getChildAt(1);
      assertEquals(4, divider.getLayoutParams().height);
      assertEquals(8, ((ViewGroup.MarginLayoutParams) divider.getLayoutParams()).leftMargin);
      // A drawable reference for the divider ends up as its bitmap background.
      assertTrue(divider.getBackground() instanceof BitmapDrawable);
    }
  }
}

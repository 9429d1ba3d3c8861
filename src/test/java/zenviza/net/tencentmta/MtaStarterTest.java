package zenviza.net.tencentmta;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;

import io.brabevel.onecodepay.AppDriver;
import io.brabevel.onecodepay.R;
import io.brabevel.onecodepay.activity.AboutActivity;
import io.brabevel.onecodepay.activity.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class MtaStarterTest {

  @Before
  public void notStartedYet() {
    MtaStarter.started = false;
  }

  private static boolean logged(String message) {
    return ShadowLog.getLogsForTag("MtaSDK").stream().anyMatch(log -> log.msg.equals(message));
  }

  @Test
  public void appStartStartsAnalyticsOnceAndPagesAreRecorded() {
    MainActivity main = AppDriver.startMain();
    assertTrue(MtaStarter.started);
    assertFalse(MtaStarter.start("YOUR_MTA_APP_KEY", main));

    Robolectric.buildActivity(AboutActivity.class).setup();
    assertTrue(logged("onActivityResumed AboutActivity"));
    assertTrue(logged("page shown: AboutActivity"));
  }

  @Test
  public void withoutNetworkNothingStartsAndTheAppStillDoes() {
    ConnectivityManager connectivity = (ConnectivityManager)
        RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
    shadowOf(connectivity).setActiveNetworkInfo(null);

    MainActivity main = AppDriver.startMain();
    assertEquals("壹码付", AppDriver.text(main, R.id.toolbar_title));
    assertFalse(MtaStarter.started);
    assertFalse(MtaStarter.start("YOUR_MTA_APP_KEY", main));
    assertFalse(logged("page shown: MainActivity"));
  }
}

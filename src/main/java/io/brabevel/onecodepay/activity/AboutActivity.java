/*
 * About screen that shows the version name from VersionUtils and lets the user start a version
 * check with CheckVersionTask.
 */
package io.brabevel.onecodepay.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import io.brabevel.onecodepay.R;
import io.brabevel.onecodepay.task.CheckVersionTask;

import net.zenviza.android.util.VersionUtils;

import zenviza.net.tencentmta.NetworkUtil;

/**
 * 关于页面
 */
public class AboutActivity extends BaseActivity implements View.OnClickListener {

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_about);
    initAboutViews();
  }

  @Override
  public void onClick(View v) {
    switch (v.getId()){
      case R.id.about_update:
        // The check starts only when NetworkUtil reports a connection; offline, the tap does
        // nothing.
        if (NetworkUtil.isNetworkConnected(this)){
          new CheckVersionTask(this, true).execute();
        }
        break;
      default:
        break;
    }
  }

  /**
   * Looks up views from activity_about, so it must run after setContentView. Sets the toolbar
   * title and version label and shows the back button.
   */
  public void initAboutViews() {
    ((TextView) findViewById(R.id.toolbar_title)).setText("关于壹码付");
    ((TextView) findViewById(R.id.about_app_name)).setText("版本号 " + VersionUtils.getVersionName(this) + "（build 2)");
    findViewById(R.id.toolbar_back).setVisibility(View.VISIBLE);
  }
}

/*
 * Gives each page a logger named after its concrete class, a way to set the window background
 * color, and a back action that closes the page.
 */
package io.brabevel.onecodepay.activity;

import android.graphics.drawable.ColorDrawable;
import android.support.annotation.ColorInt;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 页面基类：页面背景色、共用标题栏（toolbar_title、toolbar_back、toolbar_more_btn）的返回按钮
 */
public class BaseActivity extends AppCompatActivity {

  /**
   * getClass() resolves to the subclass at run time, so each page logs under its own class name.
   */
  protected Logger logger = LoggerFactory.getLogger(getClass());

  protected void setContentBackground(@ColorInt int color) {
    getWindow().setBackgroundDrawable(new ColorDrawable(color));
  }

  /**
   * Takes the clicked view so it fits the View click-handler signature; the view is unused and the
   * page simply finishes.
   */
  public void onBackClick(View view) {
    finish();
  }
}

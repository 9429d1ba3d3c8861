/*
 * Wraps one lazily created, non-cancelable Dialog that shows a white message beside an
 * indeterminate progress bar. show creates the dialog on first use and afterwards reuses it,
 * updating only the text and visibility. dismiss carries @JavascriptInterface so a WebView script
 * can call it where this object is registered as a bridge.
 */
package io.brabevel.onecodepay.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.webkit.JavascriptInterface;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import io.brabevel.onecodepay.R;

public class LoadingDialog {

    protected Context context;
    private Dialog dialog;

    public LoadingDialog(Context context) {
        this.context = context;
    }

    /**
     * The first call builds the dialog and shows it only if isShow is true. Later calls always
     * replace the message but show only a hidden dialog when isShow is true. For example,
     * show("A", false) then show("B", true) displays "B".
     */
    public void show(String message, boolean isShow) {
        if (dialog == null) {
            createDialog(message, isShow, false);
        } else {
            ((TextView) dialog.findViewById(R.id.alert_dialog_waiting_message)).setText(message);
            if (!dialog.isShowing() && isShow) {
                dialog.show();
            }
        }
    }

    /**
     * show always passes cancelable=false, so only the key listener below closes the dialog on
     * back.
     */
    private void createDialog(String message, boolean isShow, boolean cancelable) {
        dialog = new Dialog(context, R.style.myLoadingViewTheme);

        LayoutInflater inflater = (LayoutInflater)this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        LinearLayout dialogLayout = (LinearLayout) inflater.inflate(R.layout.view_loading_waiting, null);
        TextView progressbarMessage = (TextView) dialogLayout.findViewById(R.id.alert_dialog_waiting_message);
        progressbarMessage.setText(message);
        ProgressBar progressBar = (ProgressBar) dialogLayout.findViewById(R.id.alert_dialog_waiting_ani);
        progressbarMessage.setTextColor(Color.WHITE);
        progressBar.setIndeterminateDrawable(context.getResources().getDrawable(R.drawable.bg_loading_view_progressbar));

        // 设置dialog是否可被取消
        dialog.setCancelable(cancelable);
        dialog.setContentView(dialogLayout);
        if (dialog.getWindow() != null) {
            dialog.getWindow().setGravity(Gravity.CENTER);
        }
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Returning false lets the dialog still process the key after dismissing it.
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    LoadingDialog.this.dialog.dismiss();
                }
                return false;
            }
        });
        if (isShow) {
            dialog.show();
        }
    }

    @JavascriptInterface
    public void dismiss() {
        // Safe to call before show or more than once, because it acts only on a dialog that is
        // showing.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }
}

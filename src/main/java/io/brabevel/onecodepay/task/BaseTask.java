/*
 * Base for the app's background tasks. It owns a loading dialog and uses doInBackground as a
 * connectivity check. It records failures so that onPostExecute can report them. Subclasses show
 * the dialog from onPreExecute through showProgress and call super.doInBackground to learn whether
 * the network is up. On the background thread they call handleError when something fails. They
 * call super.onPostExecute first, which closes the dialog and reports any failure before their own
 * result handling.
 */
package io.brabevel.onecodepay.task;

import android.content.Context;
import android.os.AsyncTask;

import io.brabevel.onecodepay.AppHelper;
import io.brabevel.onecodepay.MyApplication;
import io.brabevel.onecodepay.view.LoadingDialog;

import net.zenviza.AppException;
import net.zenviza.util.StringUtils;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import zenviza.net.tencentmta.NetworkUtil;

/**
 * 任务父类， 主要负责：
 *      显示/关闭进度对话框
 *      请求失败时通知监听器，并按需弹出错误描述
 */
public class BaseTask extends AsyncTask<Object, Object, Object> {

    protected Logger logger = LoggerFactory.getLogger(getClass());

    protected Context context;

    /**
     * Set only by handleError; subclasses check it after super.onPostExecute to skip their success
     * path.
     */
    protected boolean failed = false;

    private long startTime = 0;

    private long endTime = 0;

    private LoadingDialog progressDialog;

    /**
     * Together with showError, this is filled by handleError during doInBackground and read in
     * onPostExecute, which AsyncTask runs after doInBackground returns.
     */
    private AppException error = null;

    private boolean showError = false;

    public BaseTask(Context c) {
        this.context = c;
        progressDialog = new LoadingDialog(context);
    }

    protected OnTaskFinishedListener listener;

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        startTime = System.currentTimeMillis();
    }

    @Override
    protected Object doInBackground(Object... params) {
        // Returns null when offline and the params array otherwise, so callers treat a null result
        // purely as a no-network signal.
        if (!NetworkUtil.isNetworkConnected(MyApplication.getInstance())) {
            return null;
        }
        return params;
    }

    @Override
    protected void onPostExecute(Object o) {
        super.onPostExecute(o);
        progressDialog.dismiss();
        endTime = System.currentTimeMillis();
        if (failed) {
            if (listener != null) {
                listener.onTaskFinished(context, false);
            }
            // The listener has already been told of the failure, so an empty description only
            // suppresses the alert, not the notification.
            String errorDescr = error.getErrorDescr();
            if (StringUtils.isEmpty(errorDescr)) {
                return;
            }
            if (showError) {
                logger.warn("错误描述：" + errorDescr);
                AppHelper.showAlertDialog(context, "错误提示", errorDescr, null);
            }
        }

    }

    protected void showProgress(String msg, boolean isShow) {
        progressDialog.show(msg, isShow);
    }

    protected void handleError(AppException error,
                                             boolean showError) {
        error.printStackTrace();
        failed = true;
        this.error = error;
        this.showError = showError;
    }

    public void setOnTaskFinishedListener(OnTaskFinishedListener l) {
        this.listener = l;
    }

    public interface OnTaskFinishedListener {
        void onTaskFinished(Context context, boolean success, Object... args);
    }
}

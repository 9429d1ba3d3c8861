/*
 * Asks the server for version information in the background and, on the UI thread, offers a
 * download dialog or reports that the app is current. The manual flag given to the constructor
 * decides whether the progress dialog, any error alert and the up-to-date toast are shown. An
 * automatic check therefore stays silent unless version information comes back.
 */
package io.brabevel.onecodepay.task;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import io.brabevel.onecodepay.AppHelper;
import io.brabevel.onecodepay.api.PayApi;
import io.brabevel.onecodepay.model.VersionInfo;

import net.zenviza.AppException;
import net.zenviza.android.util.ToastUtils;

public class CheckVersionTask extends BaseTask {

    private boolean showResult = false;

    @Override
    protected Object doInBackground(Object[] objects) {
        return fetchVersion(objects);
    }

    public CheckVersionTask(Activity context, boolean manual) {
        super(context);
        showResult = manual;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        logger.debug("检查版本更新-ing");
        showProgress("检查版本中..请稍候！", showResult);
    }

    protected VersionInfo fetchVersion(
            Object... objects) {
        // A null from the base means no network; the error is recorded with the same visibility as
        // the rest of the check.
        if (super.doInBackground(objects) == null) {
            handleError(new AppException(-1, "网络连接失败，请稍后重试"), showResult);
            return null;
        }
        VersionInfo versionInfo = null;
        try {
            PayApi api = new PayApi(context);
            versionInfo = api.checkVersion();
        } catch (AppException e) {
            handleError(e, showResult);
            logger.debug("检查版本更新-fail");
        } catch (Exception e) {
            e.printStackTrace();
            handleError(new AppException(-1, "检查版本失败，请稍后重试"), showResult);
        }
        return versionInfo;
    }

    @Override
    protected void onPostExecute(Object o) {
        super.onPostExecute(o);
        if (failed) {
            return;
        }
        // Any VersionInfo returned is offered as an update, while a null result without failure
        // takes the else branch. For example, name 1.2 and code 15 give the text 发现新版本1.2 build15.
        if (o instanceof VersionInfo) {
            logger.debug("检查版本更新-success");
            final VersionInfo versionInfo = (VersionInfo) o;
            String versionName = versionInfo.getVersionName();
            String build = " build" + versionInfo.getVersionCode();
            AppHelper.showAlertDialog(context,
                    "版本更新", "发现新版本" + versionName + build + "，立即前往更新？",
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            Intent intent = new Intent();
                            intent.setAction(Intent.ACTION_VIEW);
                            intent.setData(Uri.parse(versionInfo.getDownloadUrl()));
                            // The click handler hands the download URL to whatever activity
                            // handles ACTION_VIEW for it.
                            context.startActivity(intent);
                        }
                    });
        } else {
            if (showResult) {
                ToastUtils.show("当前已是最新版本！");
            }
        }
    }
}

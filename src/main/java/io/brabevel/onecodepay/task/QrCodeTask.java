/*
 * Requests a one-code QR from the server in the background and passes it to the listener on
 * success. Failures are always recorded with the alert enabled, so the base class both notifies
 * the listener with false and shows the error.
 */
package io.brabevel.onecodepay.task;

import android.app.Activity;

import io.brabevel.onecodepay.api.PayApi;
import io.brabevel.onecodepay.model.QrCode;

import net.zenviza.AppException;

public class QrCodeTask extends BaseTask {

    @Override
    protected Object doInBackground(Object[] objects) {
        return fetchQrCode(objects);
    }

    public QrCodeTask(Activity activity) {
        super(activity);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        logger.debug("获取二维码URL ing");
    }

    protected QrCode fetchQrCode(Object... objects) {
        if (super.doInBackground(objects) == null) {
            handleError(new AppException(-1, "网络连接失败，请稍后重试"), true);
            return null;
        }
        // execute must receive three Strings in this order. The casts and indexing sit outside the
        // try, so a wrong type or a shorter array throws instead of being reported through
        // handleError.
        String leShouCode = (String) objects[0];
        String profileId = (String) objects[1];
        String content = (String) objects[2];
        QrCode qrCode = null;
        try {
            PayApi payApi = new PayApi(context);
            qrCode = payApi.createOneCode(leShouCode, profileId, content);
        } catch (AppException e) {
            handleError(e, true);
            logger.debug("获取二维码URL fail");
        } catch (Exception e) {
            e.printStackTrace();
            handleError(new AppException(-1, "获取二维码失败，请稍后重试"), true);
            logger.debug("获取二维码URL fail");
        }
        return qrCode;
    }


    @Override
    protected void onPostExecute(Object o) {
        super.onPostExecute(o);
        if (failed) {
            return;
        }
        logger.debug("获取二维码URL success");
        if (o instanceof QrCode) {
            QrCode qrCode = (QrCode) o;
            if (listener != null) {
                // The QR code arrives as the first element of the listener's varargs.
                listener.onTaskFinished(context, true, qrCode);
            }
        }
    }
}

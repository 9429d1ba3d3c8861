/*
 * Starts the com.tencent.stat library at most once per process, guarded by the static started flag
 * and a network check from NetworkUtil.
 */
package zenviza.net.tencentmta;

import android.content.Context;

import com.tencent.stat.e;
import com.tencent.stat.m;

import java.util.logging.Logger;

public class MtaStarter {

    private static Logger LOGGER = Logger.getLogger("TencentAnalytics");
    /**
     * Becomes true only after every initialization call completes without the caught exception.
     */
    public static boolean started = false;

    /**
     *  启动MTA，仅在本次调用成功启动时返回true
     */
    public static boolean start(String appkey, Context context) {
        boolean result = false;
        // Returns false when offline or already started. For example, a second call returns false
        // even though the library is running.
        if (NetworkUtil.isNetworkConnected(context) && !started) {
            try {
                // 初始化并启动MTA
                e.c(true);
                e.a(false);
                e.c(context, null);
                m.a(context, appkey, "3.0.0");
                started = true;
            } catch (com.tencent.stat.a_2 exception) {
                // MTA初始化失败
                LOGGER.warning("MTA start failed.");
                exception.printStackTrace();
                started = false;
            }
            result = started;
        }
        return result;
    }

}

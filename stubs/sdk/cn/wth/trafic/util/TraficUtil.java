// Stand-in for the cn.wth.trafic SDK's TraficUtil: each package's traffic from Android's TrafficStats for
// its uid. TrafficStats does not split one uid's traffic by network, so the figure is all of it.
package cn.wth.trafic.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.TrafficStats;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import cn.wth.trafic.bean.TraficResultBean;

public class TraficUtil {

	/** Package name to TraficResultBean; packages not installed are left out. */
	public static Map<String, TraficResultBean> getTraficInfo(Context context, List<String> packageNames) {
		Map<String, TraficResultBean> result = new HashMap<String, TraficResultBean>();
		for (String packageName : packageNames) {
			int uid;
			try {
				uid = context.getPackageManager().getApplicationInfo(packageName, 0).uid;
			} catch (PackageManager.NameNotFoundException e) {
				continue;
			}
			result.put(packageName, new TraficResultBean(bytes(TrafficStats.getUidRxBytes(uid))
					+ bytes(TrafficStats.getUidTxBytes(uid))));
		}
		return result;
	}

	/** TrafficStats answers UNSUPPORTED (-1) where it keeps no count: none counted. */
	private static long bytes(long count) {
		return count == TrafficStats.UNSUPPORTED ? 0 : count;
	}
}

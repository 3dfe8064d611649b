// Stand-in for the cn.wth.trafic SDK's TraficResultBean: one app's network traffic in bytes.
package cn.wth.trafic.bean;

public class TraficResultBean {
	private final float mobileNet;

	public TraficResultBean(float mobileNet) {
		this.mobileNet = mobileNet;
	}

	/** Bytes the app has sent and received since the device started. */
	public float getMobileNet() {
		return mobileNet;
	}
}

// Stand-in for the Easemob chat SDK's EMConnectionListener: told when the on-device chat signs an account in.
package com.easemob;

public interface EMConnectionListener {

	void onConnected();

	void onDisconnected(int error);
}

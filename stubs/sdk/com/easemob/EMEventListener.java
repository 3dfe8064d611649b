// Stand-in for the Easemob chat SDK's EMEventListener: a listener for chat events.
package com.easemob;

public interface EMEventListener {

	void onEvent(EMNotifierEvent event);
}

// Stand-in for the Easemob chat SDK's EMNotifierEvent: the chat event handed to an EMEventListener.
package com.easemob;

public class EMNotifierEvent {
}

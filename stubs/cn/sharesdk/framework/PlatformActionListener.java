/*
 * Stand-in for ShareSDK's callback of a sign-in or share action (the third-party sign-in and
 * share service). The stand-in calls it on the main thread.
 */
package cn.sharesdk.framework;

import java.util.HashMap;

public interface PlatformActionListener {

	public void onComplete(Platform platform, int action, HashMap<String, Object> res);

	public void onError(Platform platform, int action, Throwable t);

	public void onCancel(Platform platform, int action);
}

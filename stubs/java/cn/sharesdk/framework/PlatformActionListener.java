// Stand-in for ShareSDK's framework.PlatformActionListener, which can't be had. The stand-in
// offers no outside platform, so it never calls these.
package cn.sharesdk.framework;

import java.util.HashMap;

public interface PlatformActionListener {
	void onComplete(Platform platform, int action, HashMap<String, Object> res);

	void onError(Platform platform, int action, Throwable t);

	void onCancel(Platform platform, int action);
}

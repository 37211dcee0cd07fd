// Stand-in for ShareSDK's framework.Platform (an outside share platform), which can't be had. The
// stand-in offers no outside platform, so none is ever created or passed to a listener.
package cn.sharesdk.framework;

public abstract class Platform {
}

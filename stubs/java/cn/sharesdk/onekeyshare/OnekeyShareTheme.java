// Stand-in for ShareSDK's onekeyshare.OnekeyShareTheme, which can't be had.
package cn.sharesdk.onekeyshare;

public enum OnekeyShareTheme {
	CLASSIC
}

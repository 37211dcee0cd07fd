/*
 * Holds app-wide constants: a logging switch, the server root (read from the system property
 * juyi.sys_root, with a fixed fallback address), two feature flags, and the limits used to scale
 * and compress images.
 */
package com.welvatro;

/**
 * 配置信息参数
 *
 */
public class JuyiConfig {

	/**日志开关*/
	public static final boolean DEBUG = false;
	/** 系统根路径 **/
	public static final String SYS_ROOT = System.getProperty("juyi.sys_root", "http://203.0.113.10/");
	public static final String UNIONPAY_TESTMODE= "00";

	public static final boolean UMENG_ENABLE = false;


	/**
	 * 宽度最大值，单位px，如果图片宽度超过此值，则按比例缩小至限制宽度
	 */
	public static final int IMAGE_WIDTH = 640;

	/**
	 * 高度最大值，单位px，如果图片高度超过此值，则按比例缩小至限制高度
	 */
	public static final int IMAGE_HEIGHT = 3000;

	/**
	 *  图片压缩输出质量，范围为0~100，数字越小质量越低，取100时原质量输出
	 */
	public static final int IMAGE_QUALITY = 100;

}

package com.welvatro.juyi;

/** Automatically generated file. DO NOT MODIFY */
public final class BuildConfig {
	/**
	 * 日志开关
	 */
	public final static boolean DEBUG =true;
}

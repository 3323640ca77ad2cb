package com.bravenix.audiorecorder.util;

/**
 * 公共定义常数类
 */
public class Common {
	// 定义TAG
	public static final String TAG = "BBToolsFactory";


}

/*
 * Static addresses for the carrier, second carrier, carrier list and login requests, plus an image
 * folder path under external storage.
 */
package com.android.config;

import android.os.Environment;

public class BaseParams {

	public static String url = "http://www.service.example/api/carry";
	public static String url2 = "http://www.service.example/api/carry2";
	public static String cysUrl = "http://www.service.example/api/chengys";
	
	public static String login_url = "http://www.service.example/api/login";
	// 图片保存路径
	public static String pathUrl = Environment.getExternalStorageDirectory()+"/maihuImage/";
	
}

/*
 * Answers connectivity questions by fetching the ConnectivityManager system service afresh from
 * the given context on every call, so no state is kept between calls. Most methods look only at
 * the active network. They return a fixed fallback (false, an empty string or a failure state
 * name) when the context is null or no network is active. isNetworkAvailable instead scans every
 * network the manager reports, and getNetworkName folds the active network's type and mobile
 * subtype into a short label.
 */
package com.mobile.utils;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.telephony.TelephonyManager;

public class NetworkUtil {
	private static final String LOG_TAG = NetworkUtil.class.getSimpleName();

	/**
	 * Reports roaming for the active network only; a null context or no active network gives false
	 * rather than an error.
	 */
	@SuppressLint("NewApi")
	public static boolean isNetworkRoaming(Context inContext) {
		if (null == inContext) {
			return false;
		}

		ConnectivityManager cManager = (ConnectivityManager) inContext.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cManager.getActiveNetworkInfo();
		if (null != info) {
			return info.isRoaming();
		}

		return false;
	}

	/**
	 * Unlike isNetworkConnected, this returns true if any reported network is CONNECTED, even one
	 * that is not the active network; a null manager or array gives false.
	 */
	public static boolean isNetworkAvailable(Context inContext) {
		if (null == inContext) {
			return false;
		}

		ConnectivityManager connectivity = (ConnectivityManager) inContext.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (connectivity != null) {
			NetworkInfo[] info = connectivity.getAllNetworkInfo();
			if (info != null) {
				for (int i = 0; i < info.length; i++) {
					if (info[i].getState() == NetworkInfo.State.CONNECTED) {
						return true;
					}
				}
			}
		}

		return false;
	}
	
	/**
	 * Checks only the active network's type, not whether it is connected, so a WiFi network that
	 * is still connecting already counts as available.
	 */
	public static boolean isWifiAvailable(Context context){
		boolean isWifiAvailable = false;
		ConnectivityManager connectivityManager = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();
		if(activeNetInfo != null && activeNetInfo.getType() == ConnectivityManager.TYPE_WIFI){
			isWifiAvailable = true;
		}
		
		return isWifiAvailable;
	}

	/**
	 * 描 述: 检测网络连接状态的方法
	 * 
	 * @param inContext
	 * @return
	 */
	public static boolean isNetworkConnected(Context inContext) {
		if (null == inContext) {
			return false;
		}

		ConnectivityManager cManager = (ConnectivityManager) inContext.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cManager.getActiveNetworkInfo();
		if (null != info) {
			return info.isConnected();
		}

		return false;
	}

	/**
	 * Matches the active network by its type name string "WIFI" and also requires it to be
	 * connected, which is stricter than isWifiAvailable.
	 */
	public static boolean isWiFiConnected(Context context) {
		ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (connectivity != null) {
			NetworkInfo info = connectivity.getActiveNetworkInfo();
			if (info != null && info.getTypeName().equals("WIFI") && info.isConnected()) {
				return true;
			}
		}
		return false;
	}

	/**
	 * 描 述: 获取网络的连接状态
	 * 
	 * @param inContext
	 * @return
	 */
	public static String getNetworkDetailedState(Context inContext) {
		// A null context and the absence of an active network both yield the FAILED state's name,
		// so callers cannot tell either case from a connection that really failed.
		if (null == inContext) {
			return NetworkInfo.DetailedState.FAILED.toString();
		}

		ConnectivityManager cManager = (ConnectivityManager) inContext.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cManager.getActiveNetworkInfo();
		if (null != info) {
			return info.getDetailedState().toString();
		}

		return NetworkInfo.DetailedState.FAILED.toString();
	}

	/**
	 * 描 述: 获取网络类型
	 * 
	 * @param inContext
	 * @return
	 */
	public static String getNetworkType(Context inContext) {
		if (null == inContext) {
			return "";
		}

		ConnectivityManager cManager = (ConnectivityManager) inContext.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cManager.getActiveNetworkInfo();
		// Returns the platform's type name for the active network; a null context gives an empty
		// string, but no active network gives a fixed non-empty fallback.
		if (null != info) {
			return info.getTypeName();
		}

		return "Unkonwn";
	}

	/**
	 * 描 述: 获取网络类型(APN)信息
	 * 
	 * @param inContext
	 * @return
	 */
	public static String getNetworkExtraInfo(Context inContext) {
		if (null == inContext) {
			return "";
		}

		ConnectivityManager cManager = (ConnectivityManager) inContext.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cManager.getActiveNetworkInfo();
		if (null == info) {
			return "";
		}

		// The extra info string is passed through unchecked, unlike the early exits above, which
		// return empty strings.
		return info.getExtraInfo();
	}
	
	/**
	 * 获取联网网络名
	 * 
	 * @param inContext
	 * @return 2G/3G/wifi/unknown/disconnected
	 */
	@TargetApi(Build.VERSION_CODES.CUPCAKE)
	public static String getNetworkName(Context inContext){
		if(null == inContext){
			return "";
		}

		ConnectivityManager cManager = (ConnectivityManager) inContext.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cManager.getActiveNetworkInfo();
		// Only a connected active network reaches the switch; anything else, including a network
		// still connecting, is reported as disconnected. Example: a connected mobile network with
		// subtype EDGE returns "2G", while subtype LTE falls to the default branch.
		if (info != null && info.isConnected()){
			int type = info.getType();
			switch (type){
			case ConnectivityManager.TYPE_MOBILE:
				int subType = info.getSubtype();
				switch (subType){
				case TelephonyManager.NETWORK_TYPE_CDMA:
				case TelephonyManager.NETWORK_TYPE_GPRS:
				case TelephonyManager.NETWORK_TYPE_EDGE:
				case TelephonyManager.NETWORK_TYPE_1xRTT:
					return "2G";
				default:
					// 其它移动网络类型均视为3G
					return "3G";
				}
			case ConnectivityManager.TYPE_WIFI:
				return "wifi";
			default:
				return "unknown";
			}
		}else{
			return "disconnected";
		}
	}
}

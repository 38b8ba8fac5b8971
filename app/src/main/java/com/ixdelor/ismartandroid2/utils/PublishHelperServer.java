/*
 * Answers the server platform's address and build queries from entries in
 * ConfigUtils.serverConfigMap, so the values follow that configuration and not any setter.
 */
package com.ixdelor.ismartandroid2.utils;

public class PublishHelperServer {

	public static void setBuildType(PublishHelper.BuildType type) {
	}

	public static PublishHelper.BuildType getBuildType() {
		return isRelease() ? PublishHelper.BuildType.Release : PublishHelper.BuildType.Develop;
	}

	// 数据服务器
	public static String getDataServerUrl() {
		return ConfigUtils.serverConfigMap.get("DATA_SERVER_URL");
	}

	// 控制服务器
	public static String getControlServerURL() {
		return ConfigUtils.serverConfigMap.get("CONTROL_SERVER_URL");
	}

	// 控制服务器IP
	public static String getControlServerIP() {
		return ConfigUtils.serverConfigMap.get("CONTROL_SERVER_IP");
	}

	// 控制服务器端口
	public static int getControlServerPort() {
		// A missing entry falls back to 4002; a non-numeric one makes Integer.valueOf throw
		// NumberFormatException.
		String port = ConfigUtils.serverConfigMap.get("CONTROL_SERVER_PORT");
		if(port != null){
			return Integer.valueOf(port);
		}else{
			return 4002;
		}
	}

	// 音乐服务器
	public static String getMusicServerIP() {
		return ConfigUtils.serverConfigMap.get("MUSIC_SERVER_URL");
	}

	/**
	 * 是否发布版本
	 */
	public static boolean isRelease() {
		boolean ret = false;
		String buildValue = ConfigUtils.serverConfigMap.get("BUILD");
		// Only a BUILD entry that parses to 1 means release: "1" gives true, and "0" or no entry
		// gives false.
		if (buildValue != null && Integer.valueOf(buildValue) == 1) {
			ret = true;
		}
		return ret;
	}

	/** 版本名后缀 **/
	public static String getVersionSuffix() {
		return "";
	}
}

/*
 * Routes each build-type and server-address query to one of two backends, chosen once when the
 * class loads. PublishHelperApp derives its values from a build type held in memory, while
 * PublishHelperServer reads them from ConfigUtils.serverConfigMap. The static block asks
 * ConfigUtils.getServerConfig() before any method here can run, and nothing changes platform
 * afterwards. Every getter therefore answers from the same backend for the life of the process,
 * through the same switch on platform.
 */
package com.ixdelor.ismartandroid2.utils;

public class PublishHelper {
	/**
	 * 版本控制
	 */
	public final static int Version = 1;

	public enum BuildType {
		Develop, Test, Release
	}

	public enum PlatformType {
		APP, SERVER
	}
	
	/**
	 * Starts as APP; only the static block below switches it to SERVER.
	 */
	private static PlatformType platform = PlatformType.APP;

	static{
		System.out.println(" init server config ");
		boolean isServer = ConfigUtils.getServerConfig();
		System.out.println(" isServer:"+isServer);
		if(isServer){
			platform = PlatformType.SERVER;
		}
	}
	
	/**
	 * On the server platform this call has no effect: PublishHelperServer.setBuildType is empty,
	 * and the build type there comes from the BUILD config entry.
	 */
	public static void setBuildType(BuildType type) {
		switch (platform) {
		case SERVER:
			PublishHelperServer.setBuildType(type);
			break;
		default:
			PublishHelperApp.setBuildType(type);
			break;
		}
	}

	public static BuildType getBuildType() {
		BuildType buildType;
		switch (platform) {
		case SERVER:
			buildType = PublishHelperServer.getBuildType();
			break;
		default:
			buildType = PublishHelperApp.getBuildType();
			break;
		}
		return buildType;
	}

	// 数据服务器
	public static String getDataServerUrl() {
		String dataServerUrl;
		switch (platform) {
		case SERVER:
			dataServerUrl = PublishHelperServer.getDataServerUrl();
			break;
		default:
			dataServerUrl = PublishHelperApp.getDataServerUrl();
			break;
		}
		return dataServerUrl;
	}

	// 控制服务器
	public static String getControlServerURL() {
		String controlServerURL;
		switch (platform) {
		case SERVER:
			controlServerURL = PublishHelperServer.getControlServerURL();
			break;
		default:
			controlServerURL = PublishHelperApp.getControlServerURL();
			break;
		}
		return controlServerURL;
	}

	// 控制服务器IP
	public static String getControlServerIP() {
		String controlServerIP;
		switch (platform) {
		case SERVER:
			controlServerIP = PublishHelperServer.getControlServerIP();
			break;
		default:
			controlServerIP = PublishHelperApp.getControlServerIP();
			break;
		}
		return controlServerIP;
	}

	// 控制服务器端口
	public static int getControlServerPort() {
		// The server backend uses 4002 only when no port is configured; the app backend returns
		// 4002 for every build type.
		int controlServerPort;
		switch (platform) {
		case SERVER:
			controlServerPort = PublishHelperServer.getControlServerPort();
			break;
		default:
			controlServerPort = PublishHelperApp.getControlServerPort();
			break;
		}
		return controlServerPort;
	}

	// 音乐服务器
	public static String getMusicServerIP() {
		String musicServerIP;
		switch (platform) {
		case SERVER:
			musicServerIP = PublishHelperServer.getMusicServerIP();
			break;
		default:
			musicServerIP = PublishHelperApp.getMusicServerIP();
			break;
		}
		return musicServerIP;
	}

	/**
	 * 是否发布版本
	 */
	public static boolean isRelease() {
		boolean release;
		switch (platform) {
		case SERVER:
			release = PublishHelperServer.isRelease();
			break;
		default:
			release = PublishHelperApp.isRelease();
			break;
		}
		return release;
	}

	/** 版本名后缀 **/
	public static String getVersionSuffix() {
		String versionSuffix;
		switch (platform) {
		case SERVER:
			versionSuffix = PublishHelperServer.getVersionSuffix();
			break;
		default:
			versionSuffix = PublishHelperApp.getVersionSuffix();
			break;
		}
		return versionSuffix;
	}
}

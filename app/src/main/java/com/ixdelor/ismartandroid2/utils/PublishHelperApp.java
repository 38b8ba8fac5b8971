/*
 * Supplies the app platform's server addresses and version details from one in-memory build type,
 * which starts as Release and changes only through setBuildType. Each getter switches on mBuild.
 * Develop and Test return the same development host, and Release falls to the default branch's
 * production host.
 */
package com.ixdelor.ismartandroid2.utils;

public class PublishHelperApp {
	/**
	 * 版本控制
	 */
	public final static int Version = 1;

	private static PublishHelper.BuildType mBuild = PublishHelper.BuildType.Release;

	public static void setBuildType(PublishHelper.BuildType type) {
		mBuild = type;
	}

	public static PublishHelper.BuildType getBuildType() {
		return mBuild;
	}

	// 数据服务器
	public static String getDataServerUrl() {
		String url;
		switch (mBuild) {
		case Develop:
			url = "http://203.0.113.10:86/";
			break;
		case Test:
			url = "http://203.0.113.10:86/";
			break;
		default:
			url = "http://regsrv.example:86/";
			break;
		}
		return url;
	}

	// 控制服务器
	public static String getControlServerURL() {
		String url;
		switch (mBuild) {
		case Develop:
			url = "http://203.0.113.10:4001/";
			break;
		case Test:
			url = "http://203.0.113.10:4001/";
			break;
		default:
			url = "http://regsrv.example:4001/";
			break;
		}
		return url;
	}

	// 控制服务器IP
	public static String getControlServerIP() {
		String ip;
		switch (mBuild) {
		case Develop:
			ip = "203.0.113.10";
			break;
		case Test:
			ip = "203.0.113.10";
			break;
		default:
			ip = "regsrv.example";
			break;
		}
		return ip;
	}

	// 控制服务器端口
	public static int getControlServerPort() {
		// The control port is the same for every build type.
		return 4002;
	}

	// 音乐服务器
	public static String getMusicServerIP() {
		String url;
		switch (mBuild) {
		case Develop:
			url = "http://203.0.113.10:8084/";
			break;
		case Test:
			url = "http://203.0.113.10:8084/";
			break;
		default:
			url = "http://regsrv.example:8084/";
			break;
		}
		return url;
	}

	/**
	 * 是否发布版本
	 */
	public static boolean isRelease() {
		// Only Release counts; Develop and Test both report false.
		return mBuild == PublishHelper.BuildType.Release;
	}

	/** 版本名后缀 **/
	public static String getVersionSuffix() {
		String suffix;
		switch (mBuild) {
		case Develop:
			suffix = "dev";
			break;
		case Test:
			suffix = "test";
			break;
		default:
			// Release builds get an empty suffix, so their version names carry no marker.
			suffix = "";
			break;
		}
		return suffix;
	}
}

/*
 * Turns a numeric device type, and for some types a version, into the matching IDevice object for
 * a device behind the gateway address gwMac. The DeviceInfo overload reads the type, version and
 * address from the record. It passes them to the numeric overload, which does the whole mapping in
 * one switch. It then attaches the record to the result. Any type the switch does not list gives
 * null, and callers must check for it.
 */
package com.ixdelor.ismartandroid2.device;

import com.ixdelor.ismartandroid2.model.DeviceInfo;

public class DeviceFactory {
	/**
	 * setInfo runs only when a device was built. For an unlisted type the record is dropped and
	 * null is returned.
	 */
	public static IDevice buildDevice(DeviceInfo deviceInfo, String gwMac) {
		int deviceType = deviceInfo.getDevicetype();
		int ver = deviceInfo.getVer();
		String mac = deviceInfo.getAddr();
		IDevice device = buildDevice(deviceType, ver, mac, gwMac);
		if (device != null) {
			device.setInfo(deviceInfo);
		}
		return device;
	}

	/**
	 * The outer switch picks by deviceType. Nested switches then pick by ver, and some classes
	 * also receive the raw type and ver. When no case matches, device keeps its initial null.
	 */
	public static IDevice buildDevice(int deviceType, int ver, String mac, String gwMac) {
		IDevice device = null;

		switch (deviceType) {
			case 0xF520:
				device = new Fan(mac, gwMac);
				break;

			case 0xF120:
				device = new Television(mac, gwMac);
				break;

			case 0xF420:
				device = new TVBOX(mac, gwMac);
				break;

			case 0xF220:
				device = new Aircondition(mac, gwMac);
				break;

			case 0x20:
			case 0xF620:
				// The only label here is default, so every ver builds an IRemoteBase that keeps
				// the real type and ver.
				switch (ver) {
					default:
						device = new IRemoteBase(deviceType, ver, mac, gwMac);
						break;
				}
				break;

			case 0x18:
			case 0x19:
			case 0x1A:
			case 0x1B:
			case 0x1C:
			case 0x1D:
			case 0x1E:
			case 0x1F:
				// All eight types from 0x18 to 0x1F share this branch. ver 0x10 gives
				// SmartWallSwitch and any other ver gives WallSwitch, and both keep the actual
				// type value.
				switch (ver) {
					case 0x10:
						device = new SmartWallSwitch(deviceType, ver, mac, gwMac);
						break;
					default:
						device = new WallSwitch(deviceType, ver, mac, gwMac);
						break;
				}
				break;

			case 0x15:
				device = new SmartAirSwitch(deviceType, ver, mac, gwMac);
				break;
			case 0x10:
				// ver 0x10, 0x20 and 0x21 all give YWLight, and 0x81, 0x82 and 0x85 give the
				// control variants. Every other ver, 0 included, falls to RGBLight.
				switch (ver) {
					case 0x20:
					case 0x21:
						device = new YWLight(mac, gwMac);
						break;
					case 0x10:
						device = new YWLight(mac, gwMac);
						break;
					case 0x81:
						device = new WLightControl(mac, gwMac);
						break;
					case 0x82:
						device = new YWLightControl(mac, gwMac);
						break;
					case 0x85:
						device = new RGBYWLightControl(mac, gwMac);
						break;
					default:
						device = new RGBLight(mac, gwMac);
						break;
				}
				break;

			case 0x30:
				switch (ver) {
					case 0x10:
						device = new PIREnvironment(mac, gwMac);
						break;
					default:
						device = new Environment(mac, gwMac);
						break;
				}
				break;

			case 0x41:
				switch (ver) {
					case 0x20:
						device = new PowerControl(mac, gwMac);
						break;
					case 0x10:
						device = new LampHolder(mac, gwMac);
						break;
					default:
						device = new Outlet(mac, gwMac);
						break;
				}
				break;

			case 0x70:
				device = new SmartLock(mac, gwMac);
				break;

			case 0x00:
				// The default case builds a Gateway from the address alone, ignoring gwMac.
				// Gateway's one-argument constructor uses the mac as its own gateway mac.
				switch (ver) {
					case 0x10:
						device = new OutletGateway(mac, gwMac);
						break;
					case 0x30:
						device = new GatewayInterBox(mac);
						break;
					case 0x20:
						device = new GatewayLock(mac, gwMac);
						break;
					default:
						device = new Gateway(mac);
						break;
				}
				break;

			case 0xF320:
				device = new DVD(mac, gwMac);
				break;

			case 0x33:
			case 0x35:
			case 0x36:
			case 0x37:
			case 0x38:
			case 0x39:
			case 0xF231:
			case 0xF331:
			case 0xF372:
				device = new Safety(deviceType, ver, mac, gwMac);
				break;

			case 0x40:
				switch (ver) {
					default:
						device = new PowerControlCaculator(mac, gwMac);
						break;
				}
				break;
			case 0x45:
				device = new PowerControlCaculator(mac, gwMac);
				break;
			case 0x43:
				device = new WindowSliding(deviceType, ver, mac, gwMac);
				break;
			case 0x46:
				device = new OpenDoorMachine(deviceType, ver, mac, gwMac);
				break;

			case 0x63:
				device = new VoiceSceneBox(mac, gwMac);
				break;

			case 0xF880:
				device = new Music(deviceType, ver, mac, gwMac);
				break;

			case 0x62:
				device = new TouchSwitch(mac, gwMac);
				break;

			case 0x50:
				device = new Robot(mac, gwMac);
				break;

			case 0xF920:
				device = new Projector(mac, gwMac);
				break;
			case 0xF221:
				device = new CellingLamp(mac, gwMac);
				break;
			case 0xF222:
				device = new CellingLampMulti(mac, gwMac);
				break;

			case 0xF542:
			case 0xF742:
				// a combined address "mac1&mac2" denotes a double curtain
				if (mac.split("&").length == 2) {
					// The incoming type (0xF542 or 0xF742) and ver are not kept. Both curtain
					// classes get the fixed type 0x42 and ver 0.
					device = new DoubleCurtain(0x42, 0, mac, gwMac);
				} else {
					device = new Curtain(0x42, 0, mac, gwMac);
				}

				break;
			case 0x42:
			case 0xF442:
			case 0xF642:
				// This branch uses the same fixed type 0x42 and ver 0 as the combined-address
				// branch.
				device = new Curtain(0x42, 0, mac, gwMac);
				break;

			case 0x64:
				device = new SmartRoomSenor(mac, gwMac);
				break;
			case 0xFA20:
				device = new IPTV(mac, gwMac);
				break;
		}
		return device;
	}
}

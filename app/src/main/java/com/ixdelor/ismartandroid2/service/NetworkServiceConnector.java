/*
 * Singleton front end that routes outgoing packets to gateways over UDP and passes replies to
 * registered callbacks. Sends run on a cached thread pool, and each one looks up the gateway's
 * status by MAC. From that status it picks the gateway's local address or its control server, or
 * fails the packet at once by setting func to 0x00 and calling back. Packets for a gateway whose
 * status is -1 wait in packetBufferQueue until the status listener sees that gateway get a known
 * status, then they are resent. Callbacks and buffered packets are grouped by the high byte of seq
 * (seqH).
 */
package com.ixdelor.ismartandroid2.service;

import com.ixdelor.ismartandroid2.aidl.GatewayStatus;
import com.ixdelor.ismartandroid2.aidl.ICallback;
import com.ixdelor.ismartandroid2.aidl.Packet;
import com.ixdelor.ismartandroid2.utils.ConvertUtils;
import com.ixdelor.ismartandroid2.utils.GConstant;
import com.ixdelor.ismartandroid2.utils.GLog;
import com.evsabex.ismartandroid2.controlService.CallbackManager;
import com.evsabex.ismartandroid2.controlService.GatewayManager;
import com.evsabex.ismartandroid2.controlService.UDPManager;

import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 网络服务连接器
 */
public class NetworkServiceConnector implements UDPManager.CallBackPacket {
	private static final String TAG = NetworkServiceConnector.class
			.getSimpleName();
	private UDPManager mUDPManager;
	private GatewayManager mGatewayManager;
	// 缓冲队列
	public Map<Integer, Packet> packetBufferQueue = new ConcurrentHashMap<Integer, Packet>();
	private CallbackManager mCallbackManager;
	/**
	 * A cached pool gives each queued send its own thread when none is idle, so sends may run
	 * concurrently and finish out of call order.
	 */
	private ExecutorService mSendService = Executors.newCachedThreadPool();

	/**
	 * Volatile is needed for the double-checked locking in getInstance to publish a fully built
	 * instance.
	 */
	private static volatile NetworkServiceConnector mInstance = null;

	/**
	 * Instance field initializers, including listener, run before this body, so the listener
	 * passed to the gateway manager is never null here.
	 */
	private NetworkServiceConnector() {
		mCallbackManager = CallbackManager.getInstance();
		mUDPManager = UDPManager.getInstance();
		mUDPManager.setListener(this);
		if (mGatewayManager == null) {
			mGatewayManager = GatewayManager.getInstance();
			mGatewayManager.registerGateStatusChangedListner(listener);
		}
	}

	public static NetworkServiceConnector getInstance() {
		if (mInstance == null) {
			synchronized (NetworkServiceConnector.class) {
				if (mInstance == null) {
					mInstance = new NetworkServiceConnector();
				}

			}
		}
		return mInstance;
	}

	public void setNetworkDebug(boolean debug) {
		mUDPManager.setDebug(debug);
	}

	/**
	 * 注册callback
	 */
	public void registerCallback(int seq, ICallback cb) {
		mCallbackManager.registerCallback(seq, cb);

	}

	/**
	 * 取消注册callback
	 */
	public void unregisterCallback(int seq) {
		mCallbackManager.unregisterCallback(seq);
		mUDPManager.clearSameTypePacket(seq);
	}

	/**
	 * 根据头部清除数据
	 */
	public void clearSameTypePacket(final int seqH) {
		// Buffered packets match when seq shifted right by 8 equals seqH, e.g. seq 0x0305 belongs
		// to seqH 3.
		mUDPManager.clearSameTypePacket(seqH);
		mCallbackManager.deleteCallbackBySeqH(seqH);
		for (Iterator<Packet> i = packetBufferQueue.values().iterator(); i
				.hasNext();) {
			Packet packet = i.next();
			if ((packet.getSeq() >> 8) == seqH) {
				i.remove();
			}
		}
	}

	/**
	 * 得到seqh
	 */
	public int getSeqH() {
		// Masking keeps the result in 0..255 whatever sign the head has.
		return mCallbackManager.getSeqHead() & 0xFF;
	}

	/**
	 * 得到seq
	 */
	public int getSeq(int seqH) {
		// The byte cast keeps only the low 8 bits, so seqH 200 is passed as -56.
		return mCallbackManager.getSeq((byte) seqH);
	}

	/**
	 * 返回网关状态
	 */
	public GatewayStatus getGatewayStatus(String mac) {
		return mGatewayManager.getGatewayStatus(mac);
	}

	/**
	 * 删除网关
	 */
	public void deleteGateway(String mac) {
		mGatewayManager.deleteGateway(mac);
	}

	/**
	 * 返回网关列表
	 */
	public List<GatewayStatus> getGatewayList() {
		return mGatewayManager.getBoxesOnlineStatus();
	}

	/**
	 * add gate way
	 */
	public void addGateway(String gwMac) {
		// Status -1 marks the new entry as unknown, and a refresh is requested even when the
		// gateway was already listed.
		GatewayStatus gw = new GatewayStatus(gwMac.toUpperCase(Locale.CHINA),
				-1);
		if (!mGatewayManager.getBoxesOnlineStatus().contains(gw)) {
			mGatewayManager.getBoxesOnlineStatus().add(gw);
		}
		mGatewayManager.RefreshGatewayStatus(gw.getMac());
	}

	/**
	 * clear gate way
	 * 
	 */
	public void clearGateway() {
		mGatewayManager.getBoxesOnlineStatus().clear();
	}

	public void sendPacket(final boolean isLearningState,
			final boolean isRemote, final byte deviceType,
			final byte deviceVersion, final byte fun, final int seq,
			final byte[] deviceMac, final byte[] data,
			final byte[] control_func, final String gw) {
		// The packet is built and the gateway looked up on the worker thread, so the status used
		// is the one current at send time.
		mSendService.execute(new Runnable() {
			@Override
			public void run() {
				Packet dataPacket = new Packet(deviceType, deviceVersion, fun,
						seq, deviceMac, data, control_func);
				dataPacket.setRemote(isRemote);
				dataPacket.setIsLearningState(isLearningState);
				GatewayStatus gs = NetworkServiceConnector.this
						.getGatewayStatus(gw);
				sendPkt(dataPacket, gs);
			}
		});
	}

	public void sendPktFindDevice(final byte deviceType,
			final byte deviceVersion, final byte fun, final int seq,
			final byte[] deviceMac, final String ignoreMac) {
		mSendService.execute(new Runnable() {

			@Override
			public void run() {
				Packet dataPacket = new Packet(deviceType, deviceVersion, fun,
						seq, deviceMac, null, null);
				// An empty or null ignoreMac leaves the packet's ignore MAC unset.
				if (ignoreMac != null && !ignoreMac.isEmpty()) {
					dataPacket.setIgnoreMac(ignoreMac);
				}
				sendPktFindDevice(dataPacket);
			}
		});

	}

	/**
	 * Every failure path uses the same convention: func becomes 0x00 and the packet goes straight
	 * to the callbacks instead of the network.
	 */
	private void sendPkt(Packet pkt, GatewayStatus gw) {
		if (gw != null) {
			GLog.i("   pkt.getDeviceType():" + pkt.getDeviceType()
					+ "   pkt.getFunc():" + pkt.getFunc());
			// 系统类型
			if (pkt.getDeviceType() == 0 && pkt.getFunc() == (byte) 0x08) {
				// System packets (device type 0, func 0x08) skip the online-status checks: remote
				// ones go to the control server, local ones to the gateway's local address
				// whatever its status.
				if (pkt.isRomete()) {
					if ((gw.getControlSrvIpaddr() == null || gw
							.getControlSrvIpaddr().equals(""))) {
						pkt.setFunc((byte) 0x00);
						mCallbackManager.callback(pkt);
						return;
					}
					pkt.setDestIp(gw.getControlSrvIpaddr());
					pkt.setDestPort(gw.getControlSrvPort());
					pkt.setSrcMac(ConvertUtils.boxAddrStringToByteArray(gw
							.getMac()));
				} else {
					// 本地请求
					pkt.setDestIp(gw.getLocalIP());
					pkt.setDestPort(gw.getLocalPort());
				}
			} else {
				// Status -1 means unknown; the gateway MAC is stored as srcMac so the status
				// listener can match the buffered packet to its gateway later.
				if (gw.getOnlineStatus() == -1) {
					GLog.v(TAG,
							"该包网关状态未知，加入缓冲队列等待 seq:" + pkt.getSeq()
									+ " gMac:" + gw.getMac() + " func:"
									+ pkt.getFunc());
					// 记下网关地址，状态更新后再发送
					pkt.setSrcMac(ConvertUtils.boxAddrStringToByteArray(gw
							.getMac()));
					packetBufferQueue.put(pkt.getSeq(), pkt);
					return;
				} else {
					if (pkt.isRomete()) {
						// A remote request fails if the gateway status is 0 or it has no control
						// server address.
						if (gw.getOnlineStatus() == 0
								|| (gw.getControlSrvIpaddr() == null || gw
										.getControlSrvIpaddr().equals(""))) {
							pkt.setFunc((byte) 0x00);
							mCallbackManager.callback(pkt);
							return;
						}
						GLog.v(TAG, "gw.getControlSrvIpaddr():"
								+ gw.getControlSrvIpaddr());
						pkt.setDestIp(gw.getControlSrvIpaddr());
						pkt.setDestPort(gw.getControlSrvPort());
						pkt.setSrcMac(ConvertUtils.boxAddrStringToByteArray(gw
								.getMac()));
					} else {
						// 本地请求 运行状态
						if (gw.getOnlineStatus() == 0) {
							pkt.setFunc((byte) 0x00);
							mCallbackManager.callback(pkt);
							return;
						}
						// With status 2 a local request is redirected through the control server
						// and marked remote; without a server address it fails.
						if (gw.getOnlineStatus() == 2) {
							if ((gw.getControlSrvIpaddr() == null || gw
									.getControlSrvIpaddr().equals("")) ) {
								pkt.setFunc((byte) 0x00);
								mCallbackManager.callback(pkt);
								pkt.setRemote(true);
								return;
							}
							pkt.setDestIp(gw.getControlSrvIpaddr());
							pkt.setDestPort(gw.getControlSrvPort());
							pkt.setSrcMac(ConvertUtils
									.boxAddrStringToByteArray(gw.getMac()));
							pkt.setRemote(true);
						} else {
							// 本地连接，设置Ip
							pkt.setDestIp(gw.getLocalIP());
							pkt.setDestPort(gw.getLocalPort());
						}
					}

				}

			}
			GLog.i(TAG, "sending packet:" + pkt.getSeq() + " isremote:"
					+ pkt.isRomete() + " target ip:" + pkt.getDestIp() + "fun:"
					+ pkt.getFunc());
			// Reached only once a destination IP and port have been set on one of the branches
			// above.
			mUDPManager.sendPacket(pkt);

		} else {
			// 网关不存在，直接回调失败
			pkt.setFunc((byte) 0x00);
			mCallbackManager.callback(pkt);
		}
	}

	private void sendPktFindDevice(Packet pkt) {
		// Broadcast discovery; device type 0x50 listens on the voice box port, every other type on
		// the gateway port.
		pkt.setDestIp(GConstant.BROADCAST_IP);
		if (pkt.getDeviceType() == 0x50) {
			pkt.setDestPort(GConstant.BORADCAST_VOICE_BOX_PORT);
		} else {
			pkt.setDestPort(GConstant.BROADCAST_DEST_PORT);
		}
		mUDPManager.sendPacket(pkt);

	}

	/**
	 * add gate way
	 */
	public void addGateway(GatewayStatus gw) {
		// Unlike the string overload this does not uppercase the MAC, adds only when absent, and
		// refreshes only when the status is -1.
		if (!mGatewayManager.getBoxesOnlineStatus().contains(gw)) {
			mGatewayManager.getBoxesOnlineStatus().add(gw);
			if (gw.getOnlineStatus() == -1) {
				mGatewayManager.RefreshGatewayStatus(gw.getMac());
			}
		}
	}

	public void refreshGatewayStatus() {
		mGatewayManager.RefreshGatewayStatus(null);
	}

	@Override
	public void callBack(Packet packet) {
		GLog.v("NetworkServiceConnector", "callback==================seqH:"
				+ (packet.getSeq() >> 8 & 0xFF));
		// Every packet received by UDPManager is handed on unchanged; the log shows its seqH.
		mCallbackManager.callback(packet);
	}

	/**
	 * On each status change, buffered packets whose srcMac equals the gateway MAC (ignoring case)
	 * are resent once the status is not -1, and stay buffered while it is still -1. Resending may
	 * still fail them if the new status is 0. Removing through the iterator is allowed on a
	 * ConcurrentHashMap view and does not throw ConcurrentModificationException.
	 */
	private GatewayManager.GatewayStatusChangedListener listener = new GatewayManager.GatewayStatusChangedListener() {

		@Override
		public void onGatewayStatusChanged(GatewayStatus status, int oldStatus) {
			GLog.v("NetworkServiceConnector", "缓冲队列大小:"
					+ packetBufferQueue.size());
			for (Iterator<Packet> iterator = packetBufferQueue.values()
					.iterator(); iterator.hasNext();) {
				Packet packet = iterator.next();
				String packetSrcMac = ConvertUtils
						.boxAddrByteArrayToString(packet.getSrcMac());
				if (packetSrcMac.equalsIgnoreCase(status.getMac())) {
					GLog.v("NetworkServiceConnector",
							"缓冲队列中找到该网关相关的包 网关状态:"
									+ status.getOnlineStatus());
					if (status.getOnlineStatus() != -1) {
						GLog.v("NetworkServiceConnector",
								"缓冲队列中找到该网关相关的包  ===发送 并清除缓冲队列中的该包,"
										+ "seq:" + packet.getSeq());
						sendPkt(packet, status);
						iterator.remove();
					}
				}
			}
		}

	};

}

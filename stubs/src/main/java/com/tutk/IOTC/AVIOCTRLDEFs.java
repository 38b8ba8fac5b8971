package com.tutk.IOTC;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;
import java.util.Calendar;
import java.util.TimeZone;

/**
 * Stand-in for the IP camera SDK's IO-control definitions: the request types the app sends and
 * builders of their payloads (little-endian).
 */
public class AVIOCTRLDEFs {
    public static final int IOTYPE_USER_IPCAM_SETRECORD_REQ = 0x310;
    public static final int IOTYPE_USER_IPCAM_GETRECORD_REQ = 0x312;
    public static final int IOTYPE_USER_IPCAM_LISTEVENT_REQ = 0x318;
    public static final int IOTYPE_USER_IPCAM_RECORD_PLAYCONTROL_RESP = 0x31B;
    public static final int IOTYPE_USER_IPCAM_SETSTREAMCTRL_REQ = 0x320;
    public static final int IOTYPE_USER_IPCAM_GETSTREAMCTRL_REQ = 0x322;
    public static final int IOTYPE_USER_IPCAM_SET_MOTIONDETECT_REQ = 0x324;
    public static final int IOTYPE_USER_IPCAM_GET_MOTIONDETECT_REQ = 0x326;
    public static final int IOTYPE_USER_IPCAM_GETSUPPORTSTREAM_REQ = 0x328;
    public static final int IOTYPE_USER_IPCAM_GETAUDIOOUTFORMAT_REQ = 0x32A;
    public static final int IOTYPE_USER_IPCAM_DEVINFO_REQ = 0x330;
    public static final int IOTYPE_USER_IPCAM_SETPASSWORD_REQ = 0x332;
    public static final int IOTYPE_USER_IPCAM_LISTWIFIAP_REQ = 0x340;
    public static final int IOTYPE_USER_IPCAM_SETWIFI_REQ = 0x342;
    public static final int IOTYPE_USER_IPCAM_GETENVIRONMENT_REQ = 0x362;
    public static final int IOTYPE_USER_IPCAM_SET_VIDEOMODE_REQ = 0x370;
    public static final int IOTYPE_USER_IPCAM_GET_VIDEOMODE_REQ = 0x372;
    public static final int IOTYPE_USER_IPCAM_FORMATEXTSTORAGE_REQ = 0x380;
    public static final int IOTYPE_USER_IPCAM_PTZ_COMMAND = 0x1001;

    static ByteBuffer buffer(int size) {
        return ByteBuffer.allocate(size).order(ByteOrder.LITTLE_ENDIAN);
    }

    /** size bytes: the ints first, zeros after */
    static byte[] ints(int size, int... values) {
        ByteBuffer b = buffer(size);
        for (int v : values) {
            b.putInt(v);
        }
        return b.array();
    }

    public static class SMsgAVIoctrlGetSupportStreamReq {
        public static byte[] parseContent() {
            return new byte[4];
        }
    }

    public static class SMsgAVIoctrlDeviceInfoReq {
        public static byte[] parseContent() {
            return new byte[4];
        }
    }

    public static class SMsgAVIoctrlGetAudioOutFormatReq {
        public static byte[] parseContent() {
            return new byte[8];
        }
    }

    /** cbSize, isSupportTimeZone, GMT difference, time zone name (256) */
    public static class SMsgAVIoctrlTimeZone {
        public static byte[] parseContent() {
            return ints(268, 268);
        }
    }

    public static class SMsgAVIoctrlPtzCmd {
        public static byte[] parseContent(byte control, byte speed, byte point, byte limit, byte aux, byte channel) {
            return new byte[]{control, speed, point, limit, aux, channel, 0, 0};
        }
    }

    public static class SMsgAVIoctrlSetVideoModeReq {
        public static byte[] parseContent(int channel, byte mode) {
            return ints(8, channel, mode & 0xFF);
        }
    }

    public static class SMsgAVIoctrlSetRecordReq {
        public static byte[] parseContent(int channel, int recordType) {
            return ints(12, channel, recordType);
        }
    }

    public static class SMsgAVIoctrlGetStreamCtrlReq {
        public static byte[] parseContent(int channel) {
            return ints(8, channel);
        }
    }

    public static class SMsgAVIoctrlGetVideoModeReq {
        public static byte[] parseContent(int channel) {
            return ints(8, channel);
        }
    }

    public static class SMsgAVIoctrlGetEnvironmentReq {
        public static byte[] parseContent(int channel) {
            return ints(8, channel);
        }
    }

    public static class SMsgAVIoctrlFormatExtStorageReq {
        public static byte[] parseContent(int storage) {
            return ints(8, storage);
        }
    }

    public static class SMsgAVIoctrlSetMotionDetectReq {
        public static byte[] parseContent(int channel, int sensitivity) {
            return ints(8, channel, sensitivity);
        }
    }

    public static class SMsgAVIoctrlGetMotionDetectReq {
        public static byte[] parseContent(int channel) {
            return ints(8, channel);
        }
    }

    public static class SMsgAVIoctrlListWifiApReq {
        public static byte[] parseContent() {
            return new byte[4];
        }
    }

    /** ssid (32), password (32), mode, enctype, 10 reserved */
    public static class SMsgAVIoctrlSetWifiReq {
        /**
         * Here ssid and password are each cut to their 32-byte field. The SDK's builder copies
         * each array whole, so a longer one runs into the fields after it.
         */
        public static byte[] parseContent(byte[] ssid, byte[] password, byte mode, byte enctype) {
            byte[] out = new byte[76];
            System.arraycopy(ssid, 0, out, 0, Math.min(32, ssid.length));
            System.arraycopy(password, 0, out, 32, Math.min(32, password.length));
            out[64] = mode;
            out[65] = enctype;
            return out;
        }
    }

    public static class SMsgAVIoctrlSetStreamCtrlReq {
        public static byte[] parseContent(int channel, byte quality) {
            return ints(8, channel, quality & 0xFF);
        }
    }

    /** old password (32), new password (32) */
    public static class SMsgAVIoctrlSetPasswdReq {
        /**
         * Built by cutting a Wi-Fi payload to its first 64 bytes, so each password is cut to 32
         * bytes as well. The SDK's builder copies both passwords whole.
         */
        public static byte[] parseContent(String oldPwd, String newPwd) {
            return Arrays.copyOf(SMsgAVIoctrlSetWifiReq.parseContent(oldPwd.getBytes(), newPwd.getBytes(), (byte) 0, (byte) 0), 64);
        }
    }

    /** channel, start and end (year short, month, day, weekday, hour, minute, second; GMT), event, status, 2 reserved */
    public static class SMsgAVIoctrlListEventReq {
        public static byte[] parseConent(int channel, long startUtcMillis, long endUtcMillis, byte event, byte status) {
            ByteBuffer b = buffer(24).putInt(channel);
            for (long t : new long[]{startUtcMillis, endUtcMillis}) {
                Calendar c = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
                c.setTimeInMillis(t);
                b.putShort((short) c.get(Calendar.YEAR)).put((byte) (c.get(Calendar.MONTH) + 1))
                        .put((byte) c.get(Calendar.DAY_OF_MONTH)).put((byte) (c.get(Calendar.DAY_OF_WEEK) - 1))
                        .put((byte) c.get(Calendar.HOUR_OF_DAY)).put((byte) c.get(Calendar.MINUTE)).put((byte) 0);
            }
            return b.put(event).put(status).array();
        }
    }
}

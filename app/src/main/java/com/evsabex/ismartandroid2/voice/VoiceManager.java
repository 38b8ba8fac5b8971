/*
 * Checks each recognised sentence against three kinds of command in a fixed order: saving room
 * state as a scene, switching a named device, then running a named scene. The first that applies
 * ends the sentence; otherwise postExcuteResult reports null. Device commands go out through
 * PerformSceneActivity.send, and mPending counts the replies still awaited. getDataAndUploadWords
 * builds a lexicon for the recogniser from the room, device and scene names. A listener must be
 * set before either public entry point runs.
 */
package com.evsabex.ismartandroid2.voice;

import android.content.Context;
import android.content.Intent;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.evsabex.ismartandroid2.R;
import com.evsabex.ismartandroid2.ui.activity.scene.PerformSceneActivity;
import com.ixdelor.ismartandroid2.device.DeviceListener;
import com.ixdelor.ismartandroid2.manager.RoomManager;
import com.ixdelor.ismartandroid2.manager.SceneManager;
import com.ixdelor.ismartandroid2.model.Action;
import com.ixdelor.ismartandroid2.model.Device;
import com.ixdelor.ismartandroid2.model.Room;
import com.ixdelor.ismartandroid2.model.Scene;
import com.ixdelor.ismartandroid2.response.BaseResponse;
import com.ixdelor.ismartandroid2.utils.SystemUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Understands a spoken sentence: "turn on/off <device>" (打开/关闭) sends the device's open or
 * close action, a scene's name runs the scene, "save the current status of <rooms> to <name>
 * scene" (把<rooms>状态保存为<name>场景) offers to store the rooms in a scene.
 */
public class VoiceManager {
    /**
     * The English form is tried on the sentence as spoken, so only these two capitalisations of
     * the lead phrase match. In both patterns group 2 holds the rooms and group 4 the scene name.
     */
    private static final Pattern SAVE_EN = Pattern.compile(".*(save the current status of|Save the current status of)(.*)(to)(.*)(scene).*");
    private static final Pattern SAVE_CN = Pattern.compile(".*(把|将)(.*)(状态保存为|状态保存成)(.*)(场景).*");
    /**
     * Word boundaries keep "on" from matching inside words such as "one"; the Chinese word has no
     * boundary test.
     */
    private static final Pattern OFF = Pattern.compile("\\b(off|close)\\b|关闭");
    private static final Pattern ON = Pattern.compile("\\b(on|open)\\b|打开");
    private final Context mContext;
    private final AtomicInteger mPending = new AtomicInteger();
    private VoiceResultListener mListener;

    public VoiceManager(Context context) {
        mContext = context;
    }

    public void setVoiceResultListener(VoiceResultListener listener) {
        mListener = listener;
    }

    /**
     * True while device replies are awaited.
     */
    public boolean isRunning() {
        return mPending.get() > 0;
    }

    private String name(String key) {
        return SystemUtil.getStringByName(mContext, key);
    }

    /**
     * The names of rooms, devices and scenes, as user words for the recogniser.
     */
    public void getDataAndUploadWords() {
        JSONArray words = new JSONArray();
        // Room and scene names pass through name(), while device names go in as stored; duplicates
        // are kept.
        for (Room r : RoomManager.getInstance(mContext).getRooms()) {
            words.add(name(r.getName()));
        }
        for (Device d : RoomManager.getInstance(mContext).getDeviceByType("ALL")) {
            words.add(d.getName());
        }
        for (Scene s : SceneManager.getInstance(mContext).getScenes()) {
            words.add(name(s.getName()));
        }
        JSONObject entry = new JSONObject();
        entry.put("name", "ismart");
        entry.put("words", words);
        JSONArray userword = new JSONArray();
        userword.add(entry);
        JSONObject lexicon = new JSONObject();
        lexicon.put("userword", userword);
        mListener.uploadWord(lexicon.toJSONString());
    }

    public void voiceMsg(String sentence) {
        mListener.matchResult(sentence);
        // The save form is checked first, so a sentence that names a scene inside it does not run
        // that scene.
        if (saveScene(sentence)) {
            return;
        }
        String s = sentence.toLowerCase(Locale.ROOT);
        // When a sentence has both an off and an on word, off wins: "turn off the open light"
        // sends close.
        boolean off = OFF.matcher(s).find();
        if (off || ON.matcher(s).find()) {
            for (Device d : RoomManager.getInstance(mContext).getDeviceByType("ALL")) {
                // Devices are tried in list order. A device whose name matches but which has no
                // matching action, or sends nothing, passes the turn to the next device and then
                // to scenes.
                if (s.contains(d.getName().toLowerCase(Locale.ROOT)) && switchDevice(d, off ? "close" : "open")) {
                    mListener.postExcuteResult(new String[]{"voiceDeviceAction", d.getName()});
                    return;
                }
            }
        }
        for (Scene scene : SceneManager.getInstance(mContext).getScenes()) {
            // Scenes match by substring of their resolved name, and the first match starts at
            // once.
            if (s.contains(name(scene.getName()).toLowerCase(Locale.ROOT))) {
                mContext.startActivity(new Intent(mContext, PerformSceneActivity.class).putExtra("scene", scene)
                        .putExtra("startNow", true));
                mListener.postExcuteResult(new String[]{"voiceSceneAction", scene.getName()});
                return;
            }
        }
        mListener.postExcuteResult(null);
    }

    private boolean switchDevice(final Device d, String actionName) {
        // Any device type whose low byte is 66 uses the action list of type 66: 0x142 masks to 66.
        int type = (d.getDevicetype() & 0xFF) == 66 ? 66 : d.getDevicetype();
        if (type == PerformSceneActivity.LIGHT_GROUP) { // a light group answers to its lights' actions
            List<Device> members = RoomManager.getInstance(mContext).getGroupMembers(d.getId());
            // A group takes the action list of its first member's type; an empty group keeps its
            // own type.
            type = members.isEmpty() ? type : members.get(0).getDevicetype();
        }
        for (Action a : SceneManager.getInstance(mContext).getActionByDeviceType(type)) {
            if (a.getName().equals(actionName)) {
                // Raised before sending so isRunning stays true during send. After the addAndGet,
                // the net rise equals the value send returns, and reply() takes one off per
                // callback.
                mPending.incrementAndGet();
                int sent = PerformSceneActivity.send(mContext, d, a.getCmd(), a.getData(), new DeviceListener<BaseResponse>() {
                    @Override
                    public void onSuccess(BaseResponse r) {
                        reply(d, R.string.voice_done);
                    }

                    @Override
                    public void onFail(BaseResponse r) {
                        reply(d, R.string.voice_failed);
                    }
                });
                mPending.addAndGet(sent - 1);
                return sent > 0;
            }
        }
        return false;
    }

    private void reply(Device d, int res) {
        mPending.decrementAndGet();
        mListener.excuteDeviceResult(d.getName() + " " + mContext.getString(res));
    }

    private boolean saveScene(String sentence) {
        Matcher m = SAVE_EN.matcher(sentence);
        if (!m.matches()) {
            m = SAVE_CN.matcher(sentence);
            if (!m.matches()) {
                return false;
            }
        }
        String part = m.group(2).toLowerCase(Locale.ROOT);
        String sceneName = m.group(4).trim();
        List<Room> rooms = new ArrayList<Room>();
        StringBuilder roomNames = new StringBuilder();
        for (Room r : RoomManager.getInstance(mContext).getRooms()) {
            if (part.contains(name(r.getName()).toLowerCase(Locale.ROOT))) {
                rooms.add(r);
                // Rooms match by substring of their resolved name, and the matched names are
                // joined with commas for the dialog.
                roomNames.append(roomNames.length() > 0 ? ", " : "").append(name(r.getName()));
            }
        }
        if (rooms.isEmpty()) {
            // When no known room is named, the sentence falls through to device and scene
            // matching.
            return false;
        }
        boolean exists = false;
        for (Scene scene : SceneManager.getInstance(mContext).getScenes()) {
            // Every scene is compared, ignoring case, so the dialog can tell whether the name is
            // already taken.
            exists |= name(scene.getName()).equalsIgnoreCase(sceneName);
        }
        mListener.showTipDialog(roomNames.toString(), sceneName, rooms, exists);
        mListener.postExcuteResult(new String[]{"voiceSceneAction", sceneName});
        return true;
    }
}

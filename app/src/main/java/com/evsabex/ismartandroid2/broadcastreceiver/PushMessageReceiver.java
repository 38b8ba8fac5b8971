package com.evsabex.ismartandroid2.broadcastreceiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.evsabex.ismartandroid2.service.PushHandlerService;
import com.ixdelor.ismartandroid2.utils.GLog;
import com.ixdelor.xgtpush.push.TPushHandleMini;
import com.ixdelor.xgtpush.utils.OSUtils;
import com.tencent.android.tpush.XGPushManager;

/**
 * The push service's message (its text is the push JSON): a phone handles it in
 * PushHandlerService, a tablet opens its screen through the push deep link (TPushHandleMini).
 */
public class PushMessageReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        String content = intent.getStringExtra(XGPushManager.EXTRA_CONTENT);
        GLog.i("PushMessageReceiver", "push:" + content);
        if (!OSUtils.isPad(context)) {
            context.startService(new Intent(context, PushHandlerService.class).putExtra("data", content));
            return;
        }
        try {
            JSONObject.parseObject(content);
        } catch (JSONException e) {
            return;
        }
        JSONObject msg = new JSONObject();
        msg.put("msg", Uri.encode(content)); // a query value: "&" or "#" in a name would cut it
        TPushHandleMini.getInstance(context).handleMiniDoorMsg(msg.toJSONString());
    }
}

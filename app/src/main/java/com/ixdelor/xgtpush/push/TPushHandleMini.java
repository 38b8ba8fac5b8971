package com.ixdelor.xgtpush.push;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import com.alibaba.fastjson.JSONObject;
import com.ixdelor.xgtpush.R;
import com.ixdelor.xgtpush.utils.OSUtils;

public class TPushHandleMini {
    private static volatile TPushHandleMini mInstance = null;
    private Context mContext;

    public TPushHandleMini(Context context) {
        this.mContext = context.getApplicationContext();
    }

    public static TPushHandleMini getInstance(Context mContext) {
        if (mInstance == null) {
            synchronized (TPushHandleMini.class) {
                if (mInstance == null) {
                    mInstance = new TPushHandleMini(mContext);
                }
            }
        }
        return mInstance;
    }

    /**
     * Acts only on pad devices; other devices drop the message. The data must be a JSON object
     * whose "msg" field is added unencoded as a query value, e.g. msg "abc" gives
     * "<path>?ixdelor=abc".
     */
    public void handleMiniDoorMsg(String data) {
        if (OSUtils.isPad(mContext)) {
            Log.d("TPushHandleMini", data);
            JSONObject jsonObject = JSONObject.parseObject(data);
            String msg = jsonObject.getString("msg");
            String pathManager = mContext.getString(R.string.xg_push_packname_path) + "?ixdelor=" + msg;
            Uri uri = Uri.parse(pathManager);
            Intent intent = new Intent(null, uri);
            // Required because the activity is started from the application context, not from an
            // Activity.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            mContext.startActivity(intent);
        }
    }
}

/*
 * Wraps one SmartDevice. It registers itself as the device's listener and forwards each success or
 * failure to a single SmartAirSwitchListener as TYPE_AIR_SUCCESS or TYPE_AIR_FAIL. queryConfig,
 * startQuery and stopQuery pass straight through to the device's status calls. turnOn and turnOff
 * send the value unchanged for the main switch, or a single-bit mask for a branch.
 */
package com.evsabex.ismartandroid2.ui.activity.airswitch;

import android.content.Context;

import com.ixdelor.ismartandroid2.device.DeviceListener;
import com.ixdelor.ismartandroid2.device.SmartDevice;
import com.ixdelor.ismartandroid2.response.SmartAirSwitchStatus;

public class AirSwitchControl implements DeviceListener<SmartAirSwitchStatus>{

    private final String TAG = AirSwitchControl.class.getSimpleName();
    private Context mContext;
    private SmartDevice mDevice;
    private SmartAirSwitchListener smartAirSwitchListener;
    public static final int TYPE_AIR_SUCCESS = 1;
    public static final int TYPE_AIR_FAIL = 0;
    /**
     * Replaces the device's listener with this object. setSmartAirSwitchListener must be called
     * before the device reports, because onSuccess and onFail call it without a null check.
     */
    public AirSwitchControl(Context mContext, SmartDevice mDevice){
        this.mContext = mContext;
        this.mDevice = mDevice;
        this.mDevice.setListener(this);
    }

    @Override
    public void onSuccess(SmartAirSwitchStatus result) {
        smartAirSwitchListener.smartAirResult(TYPE_AIR_SUCCESS, result);
    }

    @Override
    public void onFail(SmartAirSwitchStatus result) {
        smartAirSwitchListener.smartAirResult(TYPE_AIR_FAIL, result);
    }

    public void queryConfig() {
        mDevice.queryStatus();
    }

    public void setSmartAirSwitchListener(SmartAirSwitchListener smartAirSwitchListener){
        this.smartAirSwitchListener = smartAirSwitchListener;
    }

    /**
     * 设置开
     * @param value
     * @param isGate 是否是总开关 true：是 false：不是
     */
    public void turnOn(int value, boolean isGate){
        if (isGate) {
            mDevice.turnOn(value);
        } else {
            // Turns a branch index into a bit mask: value 3 gives 2^3 = 8, binary 1000. The double
            // from Math.pow is cast to int.
            int bit =  (int) Math.pow(2, value);
            mDevice.turnOn(bit);
        }
    }

    /**
     * 设置关
     * @param value
     * @param isGate 是否是总开关 true：是 false：不是
     */
    public void turnOff(int value, boolean isGate){
        if (isGate) {
            mDevice.turnOff(value);
        } else {
            // Uses the same index-to-mask rule as turnOn, for example value 0 gives 1.
            int bit =  (int) Math.pow(2, value);
            mDevice.turnOff(bit);
        }
    }

    public void startQuery(){
        mDevice.startStatus();
    }

    public void stopQuery(){
        mDevice.stopStatus();
    }

    public interface SmartAirSwitchListener{
        void smartAirResult(int type, SmartAirSwitchStatus result);
    }

}

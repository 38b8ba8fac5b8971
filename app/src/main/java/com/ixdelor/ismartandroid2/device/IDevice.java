/*
 * Contract for objects that take a stored DeviceInfo record through setInfo.
 */
package com.ixdelor.ismartandroid2.device;

import com.ixdelor.ismartandroid2.model.DeviceInfo;

public interface IDevice {
    void setInfo(DeviceInfo info);
}

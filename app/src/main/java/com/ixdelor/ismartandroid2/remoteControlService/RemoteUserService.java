package com.ixdelor.ismartandroid2.remoteControlService;

import com.ixdelor.ismartandroid2.utils.PublishHelper;

/**
 * Calls of the account/data server: each POSTs its arguments as JSON to
 * PublishHelper.getDataServerUrl() + the call's name. CheckLogin and Register open the session
 * (a cookie) that the other calls ride on. Replies: {"result": bool, "value": ..., "errno": int}.
 */
public class RemoteUserService {

    public static void CheckLogin(String userName, int enCrypt, String password, String cid, int userType, String email,
                                  AsyncHttpResponseHandler handler) {
        RemoteDeviceControlService.data(handler, "CheckLogin", "userName", userName, "enCrypt", enCrypt,
                "password", password, "cid", cid, "userType", userType, "email", email);
    }

    public static void Register(String userName, String password, String email, AsyncHttpResponseHandler handler) {
        RemoteDeviceControlService.data(handler, "Register", "userName", userName, "password", password, "email", email);
    }

    public static void LogOut(AsyncHttpResponseHandler handler) {
        RemoteDeviceControlService.data(handler, "LogOut");
    }

    /**
     * Has the server mail a verification code to the account's e-mail, for ResetPassword.
     */
    public static void GetVerifyCode(String email, AsyncHttpResponseHandler handler) {
        RemoteDeviceControlService.data(handler, "GetVerifyCode", "email", email);
    }

    /**
     * Changes the password when verifyCode is null (oldPwd must match), else resets it with the
     * mailed code.
     */
    public static void ResetPassword(String email, int enCrypt, String oldPwd, String newPwd, String verifyCode, int userType,
                                     AsyncHttpResponseHandler handler) {
        RemoteDeviceControlService.data(handler, "ResetPassword", "email", email, "enCrypt", enCrypt, "oldPassword", oldPwd,
                "newPassword", newPwd, "verifyCode", verifyCode, "userType", userType);
    }

    public static void startAppkey(AsyncHttpResponseHandler handler) {
        RemoteDeviceControlService.data(handler, "startAppkey");
    }

    public static void UploadUserConfiguration(Object configuration, String clientVersion, AsyncHttpResponseHandler handler) {
        RemoteDeviceControlService.data(handler, "UploadUserConfiguration", "configuration", String.valueOf(configuration),
                "clientVersion", clientVersion);
    }

    public static void DownloadUserConfiguration(AsyncHttpResponseHandler handler) {
        RemoteDeviceControlService.data(handler, "DownloadUserConfiguration");
    }

    public static void CheckVersion(String appName, AsyncHttpResponseHandler handler) {
        RemoteDeviceControlService.data(handler, "CheckVersion", "appName", appName);
    }

    /**
     * The latest release of an app on the app-hosting API, asked of the data server's address.
     */
    public static void CheckFirVersion(String appId, String apiToken, AsyncHttpResponseHandler handler) {
        RemoteDeviceControlService.get(PublishHelper.getDataServerUrl() + "apps/latest/" + appId + "?api_token=" + apiToken, handler);
    }

    public static void requestAirSwitchAlertHistory(String devAddr, AsyncHttpResponseHandler handler) {
        RemoteDeviceControlService.data(handler, "requestAirSwitchAlertHistory", "devAddr", devAddr);
    }

    /**
     * An empty id deletes the whole history of the device.
     */
    public static void deleteAirSwitchAlertHistory(String devAddr, String id, AsyncHttpResponseHandler handler) {
        RemoteDeviceControlService.data(handler, "deleteAirSwitchAlertHistory", "devAddr", devAddr, "id", id);
    }
}

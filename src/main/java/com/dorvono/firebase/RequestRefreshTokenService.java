/*
 * All work happens in onStartCommand. It reads the token synchronously, saves it, then enqueues an
 * asynchronous device-info update and returns at once. The service stops only when that call's
 * callback runs, using this request's startId. An empty token stops it immediately, with nothing
 * saved or sent. START_NOT_STICKY keeps the system from restarting the service if it is killed in
 * the meantime.
 */
package com.dorvono.firebase;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.Log;

import app.util.AppUtils;
import app.util.Logger;
import app.util.PreferenceStore;
import app.util.ResponseStatus;

import com.dorvono.network.ApiClient;
import com.dorvono.protocol.BaseResponse;
import com.dorvono.protocol.DeviceInfo;
import com.google.firebase.iid.FirebaseInstanceId;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Started by LoginActivity when no push token is stored: gets this installation's push token,
 * stores it under fcm_token and sends the device info with it (api/profile/device) for the
 * signed-in user, then stops.
 */
public class RequestRefreshTokenService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        // Binding is refused; the service is only ever started.
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, final int startId) {
        String token = FirebaseInstanceId.getInstance().getToken();
        if (Logger.isLoggable(Log.INFO)) Logger.log("RequestRefreshTokenService :: token [" + token + "]");
        if (TextUtils.isEmpty(token)) {
            // stopSelf(startId) stops the service only if no later start request has arrived, so
            // overlapping starts do not end each other's work early.
            stopSelf(startId);
            return START_NOT_STICKY;
        }
        PreferenceStore.savePref("fcm_token", token);

        DeviceInfo deviceInfo = AppUtils.buildDeviceInfo();
        deviceInfo.setFcmToken(token);
        ApiClient.getService().updateDeviceInfo(PreferenceStore.getAuthId(), PreferenceStore.getUserId(), deviceInfo)
                .enqueue(new Callback<BaseResponse>() {
                    @Override
                    public void onResponse(Call<BaseResponse> call, Response<BaseResponse> response) {
                        // ok is the negation of ResponseStatus.isNotOk on the body's status, or
                        // false when there is no body; either way the result is only logged.
                        if (Logger.isLoggable(Log.INFO)) Logger.log("device info with token : " + response.isSuccessful()
                                + " , ok : " + (response.body() != null && !ResponseStatus.isNotOk("", response.body().getStatus())));
                        // Stops on any HTTP reply, successful or not; nothing is retried.
                        stopSelf(startId);
                    }

                    @Override
                    public void onFailure(Call<BaseResponse> call, Throwable t) {
                        if (Logger.isLoggable(Log.INFO)) Logger.log("onFailure : " + t.getMessage());
                        stopSelf(startId);
                    }
                });
        return START_NOT_STICKY;
    }
}

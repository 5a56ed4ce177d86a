// Stands in for the expansion downloader's DownloaderService: its licence check always ends in STATE_FAILED_UNLICENSED.
package com.google.android.vending.expansion.downloader.impl;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import com.google.android.vending.expansion.downloader.DownloaderClientMarshaller;
import com.google.android.vending.expansion.downloader.DownloaderServiceMarshaller;
import com.google.android.vending.expansion.downloader.IDownloaderClient;
import com.google.android.vending.licensing.LicenseChecker;

public abstract class DownloaderService extends Service {
    private int state = IDownloaderClient.STATE_IDLE;
    private Messenger client;
    private final Messenger messenger = new Messenger(new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == DownloaderServiceMarshaller.MSG_REQUEST_CLIENT_UPDATE) {
                client = msg.replyTo;
                setState(state);
            } else if (msg.what == DownloaderServiceMarshaller.MSG_REQUEST_ABORT_DOWNLOAD) {
                stopSelf();
            }
        }
    });

    public abstract String getPublicKey();

    public abstract byte[] getSALT();

    public abstract String getAlarmReceiverClassName();

    @Override
    public IBinder onBind(Intent intent) {
        return messenger.getBinder();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        setState(IDownloaderClient.STATE_FETCHING_URL);
        // The library's DownloaderService builds its checker with a policy, the public key and the
        // SALT, then downloads the files. Here, getPublicKey, getSALT and
        // getAlarmReceiverClassName are never called and no download starts. A client only ever
        // sees STATE_FETCHING_URL, then STATE_FAILED_UNLICENSED.
        new LicenseChecker(this).checkAccess(reason -> setState(IDownloaderClient.STATE_FAILED_UNLICENSED));
        return START_NOT_STICKY;
    }

    private void setState(int newState) {
        state = newState;
        if (client != null) {
            try {
                client.send(Message.obtain(null, DownloaderClientMarshaller.MSG_ONDOWNLOADSTATE_CHANGED, newState, 0));
            } catch (RemoteException e) {
                client = null;
            }
        }
    }
}

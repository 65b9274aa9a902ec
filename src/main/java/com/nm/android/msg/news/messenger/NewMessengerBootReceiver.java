package com.nm.android.msg.news.messenger;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.nm.android.msg.news.messenger.ads.AdConstants;
import com.nm.android.msg.news.messenger.ads.internal.lock.SupportService;

public class NewMessengerBootReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        // getAction() must not be null, or equals throws. Any action other than ACTION_SELF_START
        // gives boot mode 2.
        if (intent.getAction().equals(AdConstants.ACTION_SELF_START)) {
            NewMessengerApplication.bootMode = 3;
        } else {
            NewMessengerApplication.bootMode = 2;
        }

        // Started for every action received.
        context.startService(new Intent(context, SupportService.class));
    }
}

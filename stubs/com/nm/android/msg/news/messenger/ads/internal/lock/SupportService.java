// Stand-in for the bundled ad SDK: its background service, started and doing nothing more.
package com.nm.android.msg.news.messenger.ads.internal.lock;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class SupportService extends Service {
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}

package com.ixmeria.tiaotiaotong.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Started by the main page; nothing binds to it or reads from it.
 */
public class LocationService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}

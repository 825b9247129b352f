/*
 * Starts BostonCastHalService as soon as the application process is created, so the service runs
 * without any activity or component launching it first.
 */
package com.bytedance.casthal;

import android.app.Application;
import android.content.Intent;

import com.bytedance.casthal.service.BostonCastHalService;

public class CastHalApplication extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        Intent intent = new Intent(getApplicationContext(), BostonCastHalService.class);
        startService(intent);
    }
}

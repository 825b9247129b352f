// Host example doing Android's part in the start, under Robolectric; not a test. README names it.
package com.bytedance.casthal.stubs;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.ServiceManager;

import com.bytedance.casthal.service.BostonCastHalService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

/**
 * Host example, not a test: it does Android's part in starting the program. Robolectric creates
 * CastHalApplication from the manifest, and the application starts the service; this creates the
 * service from that intent, as Android would, with the HAL stand-in registered, and prints the
 * service's log lines and the connection broadcast it sends once the accessory has attached.
 */
@RunWith(RobolectricTestRunner.class)
public class CastHalHost {
    private static final String CONNECTION_STATE = "smartisan.intent.action.BOSTON_CONNECTION_STATE";

    @Test
    public void start() throws Exception {
        ShadowLog.stream = System.out;
        AtCmdProcessDaemon hal = new AtCmdProcessDaemon();
        Application app = RuntimeEnvironment.getApplication();
        Intent started = shadowOf(app).getNextStartedService();
        System.out.println(app.getClass().getName() + " started " + started.getComponent());
        Robolectric.buildService(BostonCastHalService.class, started).create();
        System.out.println("casthalservice: " + ServiceManager.getService("casthalservice"));
        hal.settle();
        Intent state = app.registerReceiver(null, new IntentFilter(CONNECTION_STATE));
        System.out.println("sticky broadcast: " + state + ", CONNECTION_STATE "
                + state.getIntExtra("smartisan.intent.action.extra.CONNECTION_STATE", -1));
    }
}

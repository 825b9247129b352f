package com.bytedance.casthal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.casthal.BostonBatteryInfo;
import android.casthal.BostonHallData;
import android.casthal.IBacklightChangeListener;
import android.casthal.IBatteryChangeListener;
import android.casthal.IBostonCasthalEventListener;
import android.casthal.IBostonTestEventListener;
import android.casthal.ICasthalManager;
import android.casthal.IHallChangeListener;
import android.casthal.IScreenChangeListener;
import android.os.Parcel;
import android.os.RemoteException;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import vendor.smartisan.hardware.atcmdprocess.V1_0.BatteryInfo;
import vendor.smartisan.hardware.atcmdprocess.V1_0.HallData;
import vendor.smartisan.hardware.atcmdprocess.V1_0.IAtCmdProcessClientCallback;

@RunWith(RobolectricTestRunner.class)
public class ServiceEventsTest {
    /**
     * Shared by every listener stub; the order of entries is the order in which the service called
     * them.
     */
    private final List<String> mEvents = new ArrayList<>();

    private final IBatteryChangeListener mBattery = new IBatteryChangeListener.Stub() {
        @Override
        public void onBatteryInfo(BostonBatteryInfo info) {
            // Only voltage and soc are taken, the first two ints in the parcel's field order.
            Parcel parcel = Program.parcel(info);
            mEvents.add("battery " + parcel.readInt() + " " + parcel.readInt());
        }
    };
    private final IHallChangeListener mHall = new IHallChangeListener.Stub() {
        @Override
        public void onHallAvailable(BostonHallData hallData) {
            // Only hall 1 has a getter, so only the keyboard reading is recorded.
            mEvents.add("hall " + hallData.getHall1Value());
        }
    };
    private final IBacklightChangeListener mBacklight = new IBacklightChangeListener.Stub() {
        @Override
        public void onBackLightChanged(int backlightValue) {
            mEvents.add("backlight " + backlightValue);
        }
    };
    private final IScreenChangeListener mScreen = new IScreenChangeListener.Stub() {
        @Override
        public void onScreenChanged(int screenValue) {
            mEvents.add("screen " + screenValue);
        }
    };
    private final IBostonCasthalEventListener mCasthal = new IBostonCasthalEventListener.Stub() {
        @Override
        public void onReceivedBootReq(int mode) {
            // The short boot state from the HAL arrives here widened to int.
            mEvents.add("boot " + mode);
        }

        @Override
        public void onReceivedWifiStateRequest() {
            mEvents.add("wifi?");
        }

        @Override
        public void onReceivedBtStateRequest() {
            mEvents.add("bt?");
        }

        @Override
        public void onReceivedBtMac(String mac) {
            mEvents.add("mac " + mac);
        }

        @Override
        public void onReceivedSyncTime(long time) {
            mEvents.add("time " + time);
        }

        @Override
        public void onReceivedScreenModeChanged(int screenState) {
            mEvents.add("mode " + screenState);
        }

        @Override
        public void onReceivedAmlogicStateReq() {
            mEvents.add("amlogic?");
        }
    };
    private final IBostonTestEventListener mTest = new IBostonTestEventListener.Stub() {
        @Override
        public void onReceivedWifiStateChangeReq(int status) {
            mEvents.add("test wifi " + status);
        }

        @Override
        public void onReceivedBtStateChangeReq(int status) {
            mEvents.add("test bt " + status);
        }

        @Override
        public void onReceivedCmdString(String cmdString) {
            mEvents.add("test string " + cmdString);
        }
    };

    /**
     * Unset struct fields stay 0, and every cmdIndex is 0. Each call here yields exactly one tag
     * in the first test's expected list, in the same order, so adding or reordering calls means
     * updating that list.
     */
    private static void playEvents(IAtCmdProcessClientCallback hal) throws RemoteException {
        BatteryInfo battery = new BatteryInfo();
        battery.voltage = 3800;
        battery.soc = 55;
        hal.onReceivedBatteryChange(battery);
        HallData hall = new HallData();
        hall.hallKpd = 1;
        // Keyboard hall 1 reaches hall listeners as hall 1 value 1.
        hal.onHallChange(hall, (short) 0);
        hal.onBacklightChange(300, (short) 0);
        hal.onReceivedBostonScreenState(0);
        hal.onReceivedBootReq((short) 3, (short) 0);
        hal.onReceivedWifiStateReq((short) 0);
        hal.onReceivedBtStateReq((short) 0);
        hal.onReceivedBtMac("11:22:33:44:55:66");
        hal.onReceivedSyncTime(1600000000L, (short) 0);
        // Screen mode 2 reaches the event monitor through onReceivedScreenModeChanged.
        hal.onReceivedScreenMode(2, (short) 0);
        hal.onReceivedAmlogicStateReq((short) 0);
        // Status 1 and 0 reach the test listener unchanged as "test wifi 1" and "test bt 0".
        hal.onReceivedWifiStateChangeReq(1, (short) 0);
        hal.onReceivedBtStateChangeReq(0, (short) 0);
        // Plain transfer text reaches the test listener as a command string.
        hal.onReceivedTransData("hello", (short) 0);
    }

    @Test
    public void listenersGetTheirEventsUntilUnregistered() throws Exception {
        Program p = new Program().start();
        ICasthalManager client = p.client;
        client.registerBatteryChangeListener(mBattery);
        client.registerHallChangeListener(mHall);
        client.registerBacklightChangeListener(mBacklight);
        client.registerScreenChangeListener(mScreen);
        client.registerCasthalEventMonitor(mCasthal);
        client.registerBostonTestEventListener(mTest);
        p.hal.play(ServiceEventsTest::playEvents);
        // Fourteen callbacks produce fourteen tags, one each, in call order: battery voltage and
        // soc, keyboard hall, backlight, screen, then the event monitor's seven and the test
        // listener's three.
        assertEquals(Arrays.asList("battery 3800 55", "hall 1", "backlight 300", "screen 0",
                "boot 3", "wifi?", "bt?", "mac 11:22:33:44:55:66", "time 1600000000", "mode 2",
                "amlogic?", "test wifi 1", "test bt 0", "test string hello"), mEvents);
        // After the event, the service returns the last Bluetooth MAC it was given.
        assertEquals("11:22:33:44:55:66", client.getRemoteDeviceBtMac());

        mEvents.clear();
        client.unregisterBatteryChangeListener(mBattery);
        client.unregisterHallChangeListener(mHall);
        client.unregisterBacklightChangeListener(mBacklight);
        client.unregisterScreenChangeListener(mScreen);
        client.unregisterCasthalEventMonitor(mCasthal);
        client.unregisterBostonTestEventListener(mTest);
        p.hal.play(ServiceEventsTest::playEvents);
        // An empty list shows that unregistering each listener stops every one of its deliveries.
        assertEquals(Arrays.asList(), mEvents);
    }

    @Test
    public void halEventsBecomeBroadcasts() throws Exception {
        Program p = new Program().start();
        HallData hall = new HallData();
        hall.hallKpd = 1;
        p.hal.play(client -> client.onHallChange(hall, (short) 0));
        // hallKpd 1 broadcasts keyboard state 1 and isKeyboardConnected is false; hallKpd 0 is the
        // attached case.
        assertEquals(1, p.stickyInt("BOSTON_KEYBOARD_CONNECTION_STATE", "BOSTON_KEYBOARD_STATE"));
        assertFalse(p.client.isKeyboardConnected());
        hall.hallKpd = 0;
        p.hal.play(client -> client.onHallChange(hall, (short) 0));
        assertEquals(0, p.stickyInt("BOSTON_KEYBOARD_CONNECTION_STATE", "BOSTON_KEYBOARD_STATE"));
        assertTrue(p.client.isKeyboardConnected());

        p.hal.play(client -> client.onReceivedBostonScreenState(0));
        assertEquals(0, p.stickyInt("BOSTON_SCREEN_STATE", "SCREEN_STATE"));
        assertEquals(0, p.client.getScreenState());

        // "action.casthal.OPEN" becomes a sticky broadcast with that action and no transfer-string
        // broadcast, while "hello" goes out as TRANSFER_STRING.
        p.hal.play(client -> client.onReceivedTransData("action.casthal.OPEN", (short) 0));
        assertNotNull(p.app.registerReceiver(null,
                new android.content.IntentFilter("action.casthal.OPEN")));
        assertNull(p.sticky("BOSTON_RECEIVED_TRANSFER_STRING"));
        p.hal.play(client -> client.onReceivedTransData("hello", (short) 0));
        assertEquals("hello", p.sticky("BOSTON_RECEIVED_TRANSFER_STRING")
                .getStringExtra(Program.EXTRA + "TRANSFER_STRING"));

        // Idle, active and ready are powered on; a state outside 1..7 is ignored.
        int[][] stateToPower = {{1, 1}, {5, 0}, {2, 1}, {6, 0}, {3, 1}, {8, 1}, {0, 1}, {7, 0},
                {4, 0}};
        // Each pair is a state and its expected power: 1, 2 and 3 give 1, and 4 through 7 give 0.
        // 8 and 0 are ignored and leave the previous value, which is 1 because 3 comes just before
        // 8.
        for (int[] pair : stateToPower) {
            p.hal.play(client -> client.onReceivedAmlogicState(pair[0]));
            // The state number goes into the message, so a failing pair can be told apart.
            assertEquals("state " + pair[0], pair[1],
                    p.stickyInt("AMLOGIC_POWER_STATE", "POWER_STATE"));
            // isAmlogicPowerOn agrees with the broadcast after every state, the ignored ones
            // included.
            assertEquals(pair[1] == 1, p.client.isAmlogicPowerOn());
        }
    }
}

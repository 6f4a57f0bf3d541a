/*
 * Drives the heart-rate pairing screen, the home toolbar indicator and the workout service against
 * Robolectric's Bluetooth shadows, which play both the radio and the monitor. setUp creates the
 * real background service and sends every bind for it to that one instance, so the screens and the
 * run all talk to the same service. The helpers then advertise a device, hand the service the
 * connect intent the app started, accept the GATT link with a Heart Rate service, and push
 * measurement notifications through the service's own GATT callback. monitorAccepts sets the gatt
 * and measurement fields and monitorSends reads them, so a monitor must accept before it can send.
 * Time-outs are checked by moving the main looper's clock forward.
 */
package com.jalnodex.gpstracker.runningtracker.pineapplerunning.WorkOutUI;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.jalnodex.gpstracker.runningtracker.R;
import com.jalnodex.gpstracker.runningtracker.pineapplerunning.PineappleAppManage.PineappleBluetoothHeartRateBacklgroundService;
import com.jalnodex.gpstracker.runningtracker.pineapplerunning.PineappleAppManage.PineappleRunTrackTimebasedManagerPineapple;
import com.jalnodex.gpstracker.runningtracker.pineapplerunning.PineappleCustomViews.CenterHeartRateIndicator;
import com.jalnodex.gpstracker.runningtracker.pineapplerunning.PineappleStart.PineappleMainActivityPineapple;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.List;
import java.util.UUID;

/**
 * Pairing a Bluetooth LE heart-rate monitor on PineappleHeartRateDeviceActivityPineapple and
 * reading its BPM. Robolectric's Bluetooth shadows stand in for the radio and the monitor.
 */
@RunWith(RobolectricTestRunner.class)
public class HeartRateDeviceTest {

    /**
     * Hardware addresses of the shadow devices. getRemoteDevice returns the same device for the
     * same string, so one address ties together the advertising, the connect request and the GATT
     * objects.
     */
    private static final String MONITOR = "00:11:22:33:44:55";
    private static final String OTHER_MONITOR = "00:11:22:33:44:77";
    /**
     * Key under which the service's broadcast intents carry the BPM as a string; bpmBroadcastFor
     * reads it.
     */
    private static final String EXTRA_DATA = "com.jalnodex.gpstracker.runningtracker.bluetooth.le.EXTRA_DATA";

    private Application app;
    private BluetoothAdapter adapter;
    /**
     * Created once in setUp and handed out for every bind, so the pairing screen, the run and the
     * helpers all see its one GATT link.
     */
    private PineappleBluetoothHeartRateBacklgroundService hrService;
    /**
     * Set by monitorAccepts to the newest link and its notifying characteristic; monitorSends
     * needs both to be set.
     */
    private BluetoothGatt gatt;
    private BluetoothGattCharacteristic measurement;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Reports LE support and grants fine location, so the app sees both as available.
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        adapter = ((BluetoothManager) app.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
        // Created but never started here; deliverConnectRequest later hands it the start intents
        // the app sent.
        hrService = Robolectric.buildService(PineappleBluetoothHeartRateBacklgroundService.class).create().get();
        Intent bind = new Intent(app, PineappleBluetoothHeartRateBacklgroundService.class);
        // Any bindService with this intent receives hrService's binder, so whoever binds reaches
        // this same instance.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind, bind.getComponent(), hrService.onBind(bind));
    }

    private static void idle() {
        // Runs the tasks posted to the main looper that are due now, without moving the clock;
        // waitSeconds is the one that advances time.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A monitor in range advertising these 16-bit service UUIDs (little-endian bytes). */
    private void advertise(String address, String name, byte uuidLow, byte uuidHigh) throws Exception {
        // The address gives the device the scan result reports; its name is the title the pairing
        // list shows.
        BluetoothDevice device = adapter.getRemoteDevice(address);
        shadowOf(device).setName(name);
        // parseFromBytes is reached by reflection. The bytes form one length-prefixed advertising
        // structure whose length 3 counts the type byte and the two UUID bytes.
        ScanRecord record = (ScanRecord) ScanRecord.class.getMethod("parseFromBytes", byte[].class)
                .invoke(null, (Object) new byte[]{3, 0x03, uuidLow, uuidHigh});
        // The scan result has RSSI -60 and timestamp 0; the shadow scanner reports it to scans the
        // app runs.
        shadowOf(adapter.getBluetoothLeScanner()).addScanResult(new ScanResult(device, record, -60, 0));
    }

    /** Hands the service the connect request the app sent; returns the address asked for. */
    private String deliverConnectRequest() {
        // Skips started-service intents that have no action and stops at the first one with an
        // action. If no such intent is queued, getNextStartedService returns null, the loop
        // throws, and the test fails.
        Intent start;
        do {
            start = shadowOf(app).getNextStartedService();
        } while (start.getAction() == null);
        // Delivered as the system would deliver it, with flags 0 and start id 1, so the service
        // acts on the request now.
        hrService.onStartCommand(start, 0, 1);
        return start.getStringExtra("com.jalnodex.gpstracker.runningtracker.bluetooth.le.EXTRA_ADDRESS");
    }

    /** The monitor accepts the link the service opened and offers its Heart Rate service. */
    private void monitorAccepts(String address) {
        // Each connectGatt on a device adds one BluetoothGatt, so the last one in the list is the
        // link this request opened.
        List<BluetoothGatt> gatts = shadowOf(adapter.getRemoteDevice(address)).getBluetoothGatts();
        gatt = gatts.get(gatts.size() - 1);
        // Builds a primary Heart Rate service with one notifying characteristic and a writable
        // descriptor. The first test checks that the service writes ENABLE_NOTIFICATION_VALUE to
        // that descriptor.
        BluetoothGattService service = new BluetoothGattService(PineappleBluetoothHeartRateBacklgroundService.UUID_HEART_RATE_SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        measurement = new BluetoothGattCharacteristic(UUID.fromString("00002a37-0000-1000-8000-00805f9b34fb"), BluetoothGattCharacteristic.PROPERTY_NOTIFY, 0);
        measurement.addDescriptor(new BluetoothGattDescriptor(UUID.fromString("00002902-0000-1000-8000-00805f9b34fb"), BluetoothGattDescriptor.PERMISSION_WRITE));
        service.addCharacteristic(measurement);
        shadowOf(gatt).addDiscoverableService(service);
        // Lets the service switch on notifications for this characteristic on the shadow link.
        shadowOf(gatt).allowCharacteristicNotification(measurement);
        // Reports the link as connected to the service's callback; the idle then lets the
        // callbacks that follow on the main looper run.
        shadowOf(gatt).notifyConnection(address);
        idle();
    }

    /** The monitor sends a Heart Rate Measurement notification. */
    private void monitorSends(int... bytes) {
        // Takes ints so tests can write 0x9B or 200 without casts. The cast keeps the low 8 bits,
        // so 0xC8 becomes byte -56 with the same bit pattern.
        byte[] value = new byte[bytes.length];
        for (int i = 0; i < bytes.length; i++) {
            value[i] = (byte) bytes[i];
        }
        // Calls the service's own GATT callback directly, as a real notification would; the idle
        // lets the broadcast and the screen update run.
        shadowOf(gatt).getGattCallback().onCharacteristicChanged(gatt, measurement, value);
        idle();
    }

    private static View row(Activity screen, String name) {
        // Searches only the laid-out children and returns null when none has this title.
        RecyclerView list = screen.findViewById(R.id.heart_rate_selection_activity_list);
        for (int i = 0; i < list.getChildCount(); i++) {
            if (name.equals(((TextView) list.getChildAt(i).findViewById(R.id.row_ble_selection_title)).getText().toString())) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    /** The BPM the service broadcasts for this measurement value, or null when it sends none. */
    private String bpmBroadcastFor(int... bytes) {
        // Counts the broadcasts first, so a notification that causes none yields null. Otherwise
        // the newest broadcast's EXTRA_DATA is the reading: 0x01,0x2C,0x01 gives 0x012C = 300.
        int before = shadowOf(app).getBroadcastIntents().size();
        monitorSends(bytes);
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        return sent.size() == before ? null : sent.get(sent.size() - 1).getStringExtra(EXTRA_DATA);
    }

    private static void waitSeconds(long seconds) {
        // Advances the main looper's clock and runs every delayed task that falls due, which is
        // how the 30 s time-out fires in these tests.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    private static String bpmShown(Activity screen) {
        return ((TextView) screen.findViewById(R.id.heart_rate_sample)).getText().toString();
    }

    private static String latestDialogMessage() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Null when no dialog was shown or the latest one is no longer showing, so assertNull
        // checks that no message is on screen.
        return dialog == null || !dialog.isShowing() ? null
                : ((TextView) dialog.findViewById(R.id.general_dialog_message)).getText().toString();
    }

    private static int indicatorIcon(ViewGroup indicator) {
        // Returns the drawable resource the first child's background was created from, which the
        // tests compare with the heart-rate off and on icons.
        return shadowOf(indicator.getChildAt(0).getBackground()).getCreatedFromResId();
    }

    /** The workout service as the workout screen starts it for a free run. */
    private PineappleRunTrackTimebasedManagerPineapple startRun() {
        // Creates and starts the workout service with plan id "1" and plan workout id -1, then
        // starts the workout. The tests then check whether it sent a connect request to the
        // default monitor.
        Intent intent = new Intent(app, PineappleRunTrackTimebasedManagerPineapple.class);
        intent.putExtra(PineapplePnWorkoutActivityPineapple.INTENT_EXTRA_PLAN_ID, "1");
        intent.putExtra(PineapplePnWorkoutActivityPineapple.INTENT_EXTRA_PLAN_WORKOUT_ID, -1);
        PineappleRunTrackTimebasedManagerPineapple run = Robolectric.buildService(PineappleRunTrackTimebasedManagerPineapple.class, intent)
                .create().startCommand(0, 1).get();
        run.startWorkout();
        return run;
    }

    /**
     * The full path. The home indicator opens the pairing screen, which first asks to turn
     * Bluetooth on. Only the device advertising the Heart Rate UUID is listed. Tapping it connects
     * and shows readings, a run reuses that link, and confirming the disconnect resets the screen,
     * the indicator and the run.
     */
    @Test
    public void pairMonitorFromHomeThenBpmOnScreenAndInRunThenDisconnect() throws Exception {
        advertise(MONITOR, "Polar H10", (byte) 0x0D, (byte) 0x18);
        // A different 16-bit UUID, so this device stays out of the list, as the count of 1 below
        // checks.
        advertise("00:11:22:33:44:66", "Headphones", (byte) 0x0B, (byte) 0x11);

        Activity home = Robolectric.buildActivity(PineappleMainActivityPineapple.class).setup().get();
        idle();
        ViewGroup indicators = home.findViewById(R.id.toolbar_indicators_container);
        CenterHeartRateIndicator indicator = null;
        // Finds the heart-rate indicator among the toolbar views by its type; if there were
        // several, the loop would keep the last match.
        for (int i = 0; i < indicators.getChildCount(); i++) {
            if (indicators.getChildAt(i) instanceof CenterHeartRateIndicator) {
                indicator = (CenterHeartRateIndicator) indicators.getChildAt(i);
            }
        }
        assertEquals(R.drawable.nav_heartrate_off, indicatorIcon(indicator));
        indicator.performClick();
        // The indicator's click starts the pairing screen, and that intent is used to build the
        // screen here.
        Intent open = shadowOf(home).getNextStartedActivity();
        ActivityController<PineappleHeartRateDeviceActivityPineapple> controller =
                Robolectric.buildActivity(PineappleHeartRateDeviceActivityPineapple.class, open).setup();
        PineappleHeartRateDeviceActivityPineapple screen = controller.get();

        // Bluetooth is off: the screen asks to turn it on, then scans for the Heart Rate service
        Intent askEnable = shadowOf(screen).getNextStartedActivity();
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, askEnable.getAction());
        // The screen is paused while Bluetooth is turned on and resumed after the result arrives,
        // as when the system's enable prompt covers it. The resume therefore runs with the adapter
        // on.
        controller.pause();
        adapter.enable();
        shadowOf(screen).receiveResult(askEnable, Activity.RESULT_OK, null);
        controller.resume();
        idle();
        RecyclerView list = screen.findViewById(R.id.heart_rate_selection_activity_list);
        assertEquals(1, list.getChildCount());
        assertEquals("Polar H10", ((TextView) list.getChildAt(0).findViewById(R.id.row_ble_selection_title)).getText().toString());
        assertEquals(app.getString(R.string.bt_list_title), ((TextView) screen.findViewById(R.id.heart_rate_selection_activity_no_devices_indicator)).getText().toString());

        // Tap it: connect, subscribe to the measurement notifications, show the 8-bit BPM
        list.getChildAt(0).performClick();
        idle();
        // The row shows a progress bar while the link is pending; the first reading replaces it
        // with the connected indicator.
        assertEquals(View.VISIBLE, list.getChildAt(0).findViewById(R.id.row_ble_selection_progressbar).getVisibility());
        assertEquals(MONITOR, deliverConnectRequest());
        monitorAccepts(MONITOR);
        // The enable value was written to the descriptor, so the service subscribed to measurement
        // notifications.
        assertArrayEquals(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE, shadowOf(gatt).getLatestWrittenBytes());
        // Flags 0x00 means the BPM is one byte: 72.
        monitorSends(0x00, 72);
        assertEquals("72", bpmShown(screen));
        assertEquals(View.VISIBLE, list.getChildAt(0).findViewById(R.id.row_ble_selection_indicator).getVisibility());
        assertEquals(View.GONE, list.getChildAt(0).findViewById(R.id.row_ble_selection_progressbar).getVisibility());
        assertEquals(R.drawable.nav_heartrate_on, indicatorIcon(indicator));
        // The monitor became the default once it sent data.
        assertEquals(MONITOR, PineappleBluetoothHeartRateBacklgroundService.getDefaultDeviceAddress());

        // A run connects to the default monitor (the link is already up) and records its samples
        PineappleRunTrackTimebasedManagerPineapple run = startRun();
        assertEquals(MONITOR, deliverConnectRequest());
        // There is still one GATT object, so the run's request to the already linked monitor
        // opened no second link.
        assertEquals(1, shadowOf(adapter.getRemoteDevice(MONITOR)).getBluetoothGatts().size());
        // Flags 0x01 means a 16-bit BPM: 0x9B,0x00 little-endian is 155. The screen, the run's
        // current BPM and its stored samples all receive it.
        monitorSends(0x01, 0x9B, 0x00);
        assertEquals("155", bpmShown(screen));
        assertEquals(155, run.getCurrentBpm());
        assertEquals(1, run.getCurrentWorkoutHistoryData().getHeartRateSamplesArray().size());
        assertEquals(155, run.getCurrentWorkoutHistoryData().getHeartRateSamplesArray().get(0).getBpm());

        // Tap the connected monitor again and confirm: the link drops without an error popup
        list.getChildAt(0).performClick();
        idle();
        // Tapping a row that is already connected asks for confirmation before disconnecting.
        assertEquals(app.getString(R.string.bt_disconnect_message), latestDialogMessage());
        ShadowDialog.getLatestDialog().findViewById(R.id.general_dialog_main_button).performClick();
        idle();
        assertNull(latestDialogMessage());
        assertEquals("--", bpmShown(screen));
        assertEquals(View.GONE, list.getChildAt(0).findViewById(R.id.row_ble_selection_indicator).getVisibility());
        assertEquals(R.drawable.nav_heartrate_off, indicatorIcon(indicator));
        // -1 is the run's BPM once no monitor is connected.
        assertEquals(-1, run.getCurrentBpm());
    }

    /**
     * No screen here: notifications go straight to the service, and each case reads the BPM the
     * service broadcasts for that flags byte.
     */
    @Test
    public void measurementIsReadByItsFlagsByte() {
        adapter.enable();
        PineappleBluetoothHeartRateBacklgroundService.connect(app, MONITOR);
        deliverConnectRequest();
        monitorAccepts(MONITOR);

        // bit 0 clear: one unsigned byte; the other flag bits (contact, RR intervals) change nothing
        assertEquals("200", bpmBroadcastFor(0x00, 0xC8));
        // 0x16 has bit 0 clear, so 72 is the BPM; the 0x10,0x03 that follow are not read as part
        // of it.
        assertEquals("72", bpmBroadcastFor(0x16, 72, 0x10, 0x03));
        // bit 0 set: two bytes, little-endian, also when energy expended and RR intervals follow
        assertEquals("300", bpmBroadcastFor(0x01, 0x2C, 0x01));
        // 0x19 has bit 0 set, so 0x9B,0x00 gives 155; the four bytes after it belong to the other
        // fields.
        assertEquals("155", bpmBroadcastFor(0x19, 0x9B, 0x00, 0x34, 0x12, 0x10, 0x03));
        // a 16-bit flag with a single value byte is no reading
        assertNull(bpmBroadcastFor(0x01, 0x48));
    }

    /**
     * The default monitor is set by the first reading, not by connecting. A second monitor that
     * links but never sends times out and leaves the default in place, and the next run connects
     * to the first monitor again.
     */
    @Test
    public void defaultMonitorIsTheLastOneThatSentDataAndRunsConnectToIt() throws Exception {
        adapter.enable();
        // none chosen yet: a run asks for no connection
        assertNull(PineappleBluetoothHeartRateBacklgroundService.getDefaultDeviceAddress());
        startRun();
        // Drains every service start so far; none carries an action, so the run sent no connect
        // request.
        for (Intent started; (started = shadowOf(app).getNextStartedService()) != null; ) {
            assertNull(started.getAction());
        }

        advertise(MONITOR, "Polar H10", (byte) 0x0D, (byte) 0x18);
        advertise(OTHER_MONITOR, "Wahoo TICKR", (byte) 0x0D, (byte) 0x18);
        PineappleHeartRateDeviceActivityPineapple screen = Robolectric.buildActivity(PineappleHeartRateDeviceActivityPineapple.class,
                new Intent(app, PineappleHeartRateDeviceActivityPineapple.class)).setup().get();
        row(screen, "Polar H10").performClick();
        deliverConnectRequest();
        monitorAccepts(MONITOR);
        monitorSends(0x00, 64);
        assertEquals(MONITOR, PineappleBluetoothHeartRateBacklgroundService.getDefaultDeviceAddress());

        // another monitor that never sends data does not replace it
        row(screen, "Wahoo TICKR").performClick();
        assertEquals(OTHER_MONITOR, deliverConnectRequest());
        monitorAccepts(OTHER_MONITOR);
        // No reading arrives within 30 s, so the time-out dialog appears for the second monitor.
        waitSeconds(30);
        assertEquals(app.getString(R.string.connection_timeout), latestDialogMessage());
        assertEquals(MONITOR, PineappleBluetoothHeartRateBacklgroundService.getDefaultDeviceAddress());

        // the next run connects to it again
        startRun();
        assertEquals(MONITOR, deliverConnectRequest());
        // A second GATT object on MONITOR shows that this run opened a new link to it.
        assertEquals(2, shadowOf(adapter.getRemoteDevice(MONITOR)).getBluetoothGatts().size());
    }

    /**
     * Checks the 30 s no-data time-out at its boundary: nothing at 29 s, then a dialog and a
     * closed link at 30 s. A reading at 10 s keeps it from firing even 70 s after linking.
     */
    @Test
    public void connectionWithoutDataTimesOutAfter30Seconds() throws Exception {
        adapter.enable();
        advertise(MONITOR, "Polar H10", (byte) 0x0D, (byte) 0x18);
        PineappleHeartRateDeviceActivityPineapple screen = Robolectric.buildActivity(PineappleHeartRateDeviceActivityPineapple.class,
                new Intent(app, PineappleHeartRateDeviceActivityPineapple.class)).setup().get();
        View row = row(screen, "Polar H10");

        // linked but no measurement: after 30 s the link is closed and the user told
        row.performClick();
        deliverConnectRequest();
        monitorAccepts(MONITOR);
        waitSeconds(29);
        assertNull(latestDialogMessage());
        waitSeconds(1);
        assertEquals(app.getString(R.string.connection_timeout), latestDialogMessage());
        assertTrue(shadowOf(gatt).isClosed());
        // The row keeps its progress bar until the time-out dialog is dismissed.
        assertEquals(View.VISIBLE, row.findViewById(R.id.row_ble_selection_progressbar).getVisibility());
        ShadowDialog.getLatestDialog().findViewById(R.id.general_dialog_main_button).performClick();
        idle();
        assertEquals(View.GONE, row.findViewById(R.id.row_ble_selection_progressbar).getVisibility());

        // a measurement within the 30 s cancels the time-out
        row.performClick();
        // A fresh request and a new link; monitorAccepts points gatt at this new link.
        deliverConnectRequest();
        monitorAccepts(MONITOR);
        waitSeconds(10);
        monitorSends(0x00, 80);
        waitSeconds(60);
        assertNull(latestDialogMessage());
        // The link is still open 70 s after it was made, because the reading at 10 s cancelled the
        // time-out.
        assertFalse(shadowOf(gatt).isClosed());
        assertEquals("80", bpmShown(screen));
    }
}

/*
 * Runs an Android service that holds one GATT link to a heart-rate monitor and turns its
 * notifications into broadcasts. Callers use the static connect, disconnect and close helpers.
 * connect sends an intent that onStartCommand handles by initializing the adapter and calling
 * connectDevice, while disconnect and close reach the running instance through a static field set
 * in onCreate. The GATT callback discovers services, enables notifications on the measurement
 * characteristic and passes each value to the parser, whose result is broadcast. The callback and
 * the methods share the handle, the target address and the connection state, and closeGatt resets
 * all three together.
 */
package com.jalnodex.gpstracker.runningtracker.pineapplerunning.PineappleAppManage;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Binder;
import android.os.IBinder;

import com.jalnodex.gpstracker.runningtracker.pineapplerunning.AppHelpers.PineappleRunTraclUtils;

import java.util.UUID;

/**
 * Keeps the link to a Bluetooth LE heart-rate monitor. Once connected it subscribes to the Heart
 * Rate Measurement notifications and broadcasts each BPM value as a String in EXTRA_DATA with
 * ACTION_DATA_AVAILABLE; ACTION_GATT_CONNECTING goes out when a connection starts and again when
 * the link is up, ACTION_GATT_DISCONNECTED when it drops.
 *
 * connect starts the service, so the link stays up after the heart-rate screen unbinds, e.g. for
 * the home screen indicator and the runs. disconnect and close act on the running instance.
 */
public class PineappleBluetoothHeartRateBacklgroundService extends Service {

    public static final String ACTION_GATT_CONNECTING = "com.jalnodex.gpstracker.runningtracker.bluetooth.le.ACTION_GATT_CONNECTING";
    public static final String ACTION_GATT_DISCONNECTED = "com.jalnodex.gpstracker.runningtracker.bluetooth.le.ACTION_GATT_DISCONNECTED";
    public static final String ACTION_DATA_AVAILABLE = "com.jalnodex.gpstracker.runningtracker.bluetooth.le.ACTION_DATA_AVAILABLE";
    public static final String EXTRA_DATA = "com.jalnodex.gpstracker.runningtracker.bluetooth.le.EXTRA_DATA";

    public static final UUID UUID_HEART_RATE_SERVICE = UUID.fromString("0000180d-0000-1000-8000-00805f9b34fb");
    public static final UUID UUID_HEART_RATE_MEASUREMENT = UUID.fromString("00002a37-0000-1000-8000-00805f9b34fb");
    public static final UUID UUID_CLIENT_CHARACTERISTIC_CONFIG = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    /**
     * Private because only connect builds this intent and only onStartCommand reads it.
     */
    private static final String ACTION_CONNECT = "com.jalnodex.gpstracker.runningtracker.bluetooth.le.ACTION_CONNECT";
    private static final String EXTRA_ADDRESS = "com.jalnodex.gpstracker.runningtracker.bluetooth.le.EXTRA_ADDRESS";
    private static final String PREFS_KEY_DEFAULT_DEVICE_ADDRESS = "heart_rate.default_device_address";

    /**
     * Internal states, kept apart from the BluetoothProfile values that the callback maps onto
     * them.
     */
    private static final int STATE_DISCONNECTED = 0;
    private static final int STATE_CONNECTING = 1;
    private static final int STATE_CONNECTED = 2;

    /**
     * Lets the static disconnect and close reach the running service. It is null while no service
     * exists, and then those calls do nothing.
     */
    private static PineappleBluetoothHeartRateBacklgroundService sInstance;

    private final IBinder mBinder = new PNLocalBinder();
    private BluetoothManager mBluetoothManager;
    private BluetoothAdapter mBluetoothAdapter;
    private BluetoothGatt mBluetoothGatt;
    /**
     * Target of the current or pending link, null after closeGatt. Comparisons against it ignore
     * case.
     */
    private String mBluetoothDeviceAddress;
    private int mConnectionState = STATE_DISCONNECTED;

    /**
     * getService hands out the instance itself, so a bound screen can call isConnected, canConnect
     * and saveConnectedDeviceAddress directly.
     */
    public class PNLocalBinder extends Binder {
        public PineappleBluetoothHeartRateBacklgroundService getService() {
            return PineappleBluetoothHeartRateBacklgroundService.this;
        }
    }

    private final BluetoothGattCallback mGattCallback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            // There is no separate connected action, so a receiver seeing ACTION_GATT_CONNECTING
            // must ask isConnected to tell the two cases apart.
            if (newState == BluetoothProfile.STATE_CONNECTED) {
                mConnectionState = STATE_CONNECTED;
                broadcastUpdate(ACTION_GATT_CONNECTING);
                // Data only comes once the heart-rate characteristic is found and subscribed to.
                gatt.discoverServices();
            } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                mConnectionState = STATE_DISCONNECTED;
                // A closed handle cannot be reused, so the next link gets a new one from
                // connectDevice.
                gatt.close();
                // Only the current handle is cleared, so a late disconnect from a handle that a
                // newer connect replaced leaves the newer one in place.
                if (gatt == mBluetoothGatt) {
                    mBluetoothGatt = null;
                }
                broadcastUpdate(ACTION_GATT_DISCONNECTED);
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            // A failed discovery, a missing service or a missing characteristic leaves the link up
            // with no data, and nothing is retried or broadcast.
            if (status != BluetoothGatt.GATT_SUCCESS) {
                return;
            }
            BluetoothGattService service = gatt.getService(UUID_HEART_RATE_SERVICE);
            if (service == null) {
                return;
            }
            BluetoothGattCharacteristic characteristic = service.getCharacteristic(UUID_HEART_RATE_MEASUREMENT);
            if (characteristic == null) {
                return;
            }
            // Notifications need both the local switch and the device's configuration descriptor.
            gatt.setCharacteristicNotification(characteristic, true);
            BluetoothGattDescriptor descriptor = characteristic.getDescriptor(UUID_CLIENT_CHARACTERISTIC_CONFIG);
            // Without the descriptor only the local switch is set.
            if (descriptor != null) {
                descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                gatt.writeDescriptor(descriptor);
            }
        }

        /**
         * Called up to API 32.
         */
        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            // Older platforms deliver the bytes only through the characteristic itself.
            onHeartRateValue(characteristic, characteristic.getValue());
        }

        /**
         * Called from API 33 on.
         */
        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, byte[] value) {
            onHeartRateValue(characteristic, value);
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        sInstance = this;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // initialize runs on every start, so the adapter is read afresh each time. Other intents,
        // or a device without an adapter, leave the service idle.
        if (intent != null && ACTION_CONNECT.equals(intent.getAction()) && initialize()) {
            connectDevice(intent.getStringExtra(EXTRA_ADDRESS));
        }
        // After the process is killed the system does not restart the service, so the link comes
        // back only through another connect call.
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        // Destruction drops the link without sending ACTION_GATT_DISCONNECTED.
        closeGatt();
        if (sInstance == this) {
            sInstance = null;
        }
        super.onDestroy();
    }

    /**
     * Gets the Bluetooth adapter; false when the device has none.
     */
    public boolean initialize() {
        // The manager is cached, but the adapter is fetched again on each call.
        if (mBluetoothManager == null) {
            mBluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
            if (mBluetoothManager == null) {
                return false;
            }
        }
        mBluetoothAdapter = mBluetoothManager.getAdapter();
        return mBluetoothAdapter != null;
    }

    /**
     * Connects to the device with this address through the service, starting it if needed. An
     * address that is not a valid Bluetooth address, such as the null default before any device
     * was chosen, is ignored.
     */
    public static void connect(Context context, String address) {
        // Because a null or malformed address stops here, connectDevice can call equalsIgnoreCase
        // on its argument without a null check.
        if (!BluetoothAdapter.checkBluetoothAddress(address)) {
            return;
        }
        Intent intent = new Intent(context, PineappleBluetoothHeartRateBacklgroundService.class);
        intent.setAction(ACTION_CONNECT);
        intent.putExtra(EXTRA_ADDRESS, address);
        context.startService(intent);
    }

    /**
     * Asks the device to drop the link; ACTION_GATT_DISCONNECTED follows when it has.
     */
    public static void disconnect(Context context) {
        // Any state change arrives later through the callback, not from this call.
        if (sInstance != null && sInstance.mBluetoothGatt != null) {
            sInstance.mBluetoothGatt.disconnect();
        }
    }

    /**
     * Drops the link and any pending connection at once, without a broadcast.
     */
    public static void close(Context context) {
        // The service keeps running after this; only the link and its state are reset.
        if (sInstance != null) {
            sInstance.closeGatt();
        }
    }

    /**
     * Lists every action the service broadcasts, for receivers to register with.
     */
    public static IntentFilter makeGattUpdateIntentFilter() {
        final IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ACTION_GATT_CONNECTING);
        intentFilter.addAction(ACTION_GATT_DISCONNECTED);
        intentFilter.addAction(ACTION_DATA_AVAILABLE);
        return intentFilter;
    }

    /**
     * Address of the monitor the runs connect to, or null before one was chosen.
     */
    public static String getDefaultDeviceAddress() {
        // A null result is safe to pass to connect, which ignores it.
        return PineappleRunTraclUtils.getSharedPreferences().getString(PREFS_KEY_DEFAULT_DEVICE_ADDRESS, null);
    }

    public static void setDefaultDeviceAddress(String address) {
        PineappleRunTraclUtils.writeToPreference(PREFS_KEY_DEFAULT_DEVICE_ADDRESS, address);
    }

    public boolean isConnected(BluetoothDevice device) {
        // The match ignores case, so a lowercase address from the device equals an uppercase
        // stored one.
        return device != null && mConnectionState == STATE_CONNECTED
                && device.getAddress().equalsIgnoreCase(mBluetoothDeviceAddress);
    }

    /**
     * False while a connection to this same device is still pending, so a second tap does not
     * start another one.
     */
    public boolean canConnect(BluetoothDevice device) {
        // While connecting to A, asking about A gives false and asking about B gives true. Once
        // connected to A, asking about A gives true again, and connectDevice then returns early.
        return mBluetoothAdapter != null && device != null
                && !(mConnectionState == STATE_CONNECTING && device.getAddress().equalsIgnoreCase(mBluetoothDeviceAddress));
    }

    /**
     * Keeps the connected device as the default one.
     */
    public void saveConnectedDeviceAddress() {
        // Only a live link is saved, so a pending or failed attempt never becomes the default.
        if (mConnectionState == STATE_CONNECTED && mBluetoothDeviceAddress != null) {
            setDefaultDeviceAddress(mBluetoothDeviceAddress);
        }
    }

    private void connectDevice(String address) {
        // Already connected or connecting to this device: nothing to do.
        if (address.equalsIgnoreCase(mBluetoothDeviceAddress) && mConnectionState != STATE_DISCONNECTED) {
            return;
        }
        // With Bluetooth off the call does nothing: no broadcast, and any existing link stays as
        // it was.
        if (!mBluetoothAdapter.isEnabled()) {
            return;
        }
        // The old link is closed before switching, so only one handle exists at a time. The old
        // device gets no disconnect broadcast.
        closeGatt();
        BluetoothDevice device = mBluetoothAdapter.getRemoteDevice(address);
        mBluetoothDeviceAddress = address;
        mConnectionState = STATE_CONNECTING;
        // autoConnect false makes a direct attempt instead of waiting for the device to appear.
        mBluetoothGatt = device.connectGatt(this, false, mGattCallback);
        // Sent as soon as the attempt starts, before any callback reports on it.
        broadcastUpdate(ACTION_GATT_CONNECTING);
    }

    private void closeGatt() {
        if (mBluetoothGatt != null) {
            mBluetoothGatt.close();
            mBluetoothGatt = null;
        }
        // Clearing the address too makes isConnected and canConnect ignore the old device.
        mBluetoothDeviceAddress = null;
        mConnectionState = STATE_DISCONNECTED;
    }

    private void onHeartRateValue(BluetoothGattCharacteristic characteristic, byte[] value) {
        // One flags byte plus an 8-bit value needs two bytes, and a 16-bit value needs three. So
        // {0x01, 0x48} is dropped rather than read past its end.
        if (!UUID_HEART_RATE_MEASUREMENT.equals(characteristic.getUuid()) || value == null || value.length < 2
                || ((value[0] & 0x01) != 0 && value.length < 3)) {
            return;
        }
        final Intent intent = new Intent(ACTION_DATA_AVAILABLE);
        // The BPM travels as decimal text, e.g. the int 72 becomes "72".
        intent.putExtra(EXTRA_DATA, String.valueOf(parseHeartRateMeasurement(value)));
        sendAppBroadcast(intent);
    }

    /**
     * Bit 0 of the flags byte tells the format of the BPM that follows it: set for a 16-bit
     * little-endian value, clear for an 8-bit one. E.g. {0x00, 0x48} is 72 and {0x01, 0x2C, 0x01}
     * is 300.
     */
    static int parseHeartRateMeasurement(byte[] value) {
        if ((value[0] & 0x01) != 0) {
            return (value[1] & 0xFF) | ((value[2] & 0xFF) << 8);
        }
        // Masking with 0xFF undoes Java's signed byte, so 0xB4 reads as 180 instead of -76.
        return value[1] & 0xFF;
    }

    private void broadcastUpdate(String action) {
        sendAppBroadcast(new Intent(action));
    }

    /**
     * The readings stay inside the app.
     */
    private void sendAppBroadcast(Intent intent) {
        // Every broadcast, state changes included, passes through here and is limited to this
        // app's package.
        intent.setPackage(getPackageName());
        sendBroadcast(intent);
    }
}

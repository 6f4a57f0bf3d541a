/*
 * Lets the user find Bluetooth LE heart-rate monitors, connect to one through the bound background
 * service, and see its live heart-rate readings. onCreate binds the service, watches the adapter
 * state and asks for location permission. onResume registers the GATT receiver, clears the list
 * and starts a scan that is filtered on the heart-rate service UUID. Scan results feed the
 * RecyclerView adapter, and a row tap either offers to disconnect or stops the scan and connects
 * with a 30 s timeout. The GATT broadcasts then update the shared flags (mBluetoothDevice,
 * connecting, connected, manualDisconnecting), which the row binding and the timeout also read.
 */
package com.jalnodex.gpstracker.runningtracker.pineapplerunning.WorkOutUI;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.ParcelUuid;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.jalnodex.gpstracker.runningtracker.Module.PineappleCategories;
import com.jalnodex.gpstracker.runningtracker.PNShareComman.OpenUtils;
import com.jalnodex.gpstracker.runningtracker.R;
import com.jalnodex.gpstracker.runningtracker.pineapplerunning.AppHelpers.PineappleRunTrackPermissionUtils;
import com.jalnodex.gpstracker.runningtracker.pineapplerunning.AppHelpers.PineappleRunTraclUtils;
import com.jalnodex.gpstracker.runningtracker.PNShareComman.PrintString;
import com.jalnodex.gpstracker.runningtracker.pineapplerunning.BaseClass.PineappleBaseActivity;
import com.jalnodex.gpstracker.runningtracker.pineapplerunning.PNCallInterfaces.PnOnViewHolderClickListener;
import com.jalnodex.gpstracker.runningtracker.pineapplerunning.PineappleAppManage.PineappleBluetoothHeartRateBacklgroundService;

import java.util.ArrayList;

import world.snacks.hub.Pizza;

public class PineappleHeartRateDeviceActivityPineapple extends PineappleBaseActivity implements View.OnClickListener, PineappleRunTrackPermissionUtils.OnRunPermissionCheckedCallback, PnOnViewHolderClickListener {
	/**
	 * A scan lasts 120000 ms, that is two minutes: scanLeDevice(true) posts a runnable with this
	 * delay that stops the scan and refreshes the toolbar.
	 */
	private static final long SCAN_PERIOD = 120000; //milliseconds

	public BluetoothAdapter mBluetoothAdapter;
	public BluetoothDevice mBluetoothDevice;

	/**
	 * Drives invalidateToolbar: while true, the stop button and progress bar show instead of the
	 * scan button. It is cleared by a manual stop, the scan timeout or a row tap that connects.
	 */
	public boolean mScanning;
	public Handler mHandler;
	public TextView listMessage;
	public TextView mHeartRate;

	private RecyclerView mListView;
	public View listFirstDivider;
	private View scanBtn, stopBtn, toolbarPB;

	public PineappleBluetoothHeartRateBacklgroundService mBluetoothLeService;

	public ScanCallback mNewApiLeScanCallback;
	public BluetoothLeScanner mBluetoothLeScanner;
	public LeDeviceListAdapter mLeDeviceListAdapter;

	/**
	 * connected is set only by a data broadcast and is cleared at the start of every GATT
	 * broadcast. connecting lasts from connect() until data arrives, a disconnect arrives or the
	 * timeout dialog is dismissed. manualDisconnecting marks a disconnect the user confirmed.
	 */
	public boolean connected, connecting, manualDisconnecting;

	/**
	 * Registered in onCreate and unregistered in onDestroy, so it runs even while paused. Whenever
	 * the adapter reports STATE_ON, a new scan is started.
	 */
	private final BroadcastReceiver mBluetoothStateReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			final String action = intent.getAction();
			if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(action)) {
				final int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR);
				if (state == BluetoothAdapter.STATE_ON) {
					scanLeDevice(true);
				}
			}
		}
	};

	/**
	 * Registered in onResume and unregistered in onPause, so GATT updates are handled only while
	 * the screen is in front.
	 */
	private final BroadcastReceiver mGattUpdateReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			final String action = intent.getAction();
			// Every action clears connected first, and only ACTION_DATA_AVAILABLE sets it back. A
			// connecting or disconnected broadcast therefore hides the selected indicator on all
			// rows.
			connected = false;

			if ("com.jalnodex.gpstracker.runningtracker.bluetooth.le.ACTION_GATT_DISCONNECTED".equals(action)) {
				mHeartRate.setText("--");
				// The error popup appears only for a device chosen on this screen, and only when
				// the drop was neither user-requested nor part of a pending connect attempt.
				if (mBluetoothDevice != null && !manualDisconnecting && !connecting) {
					PineappleRunTraclUtils.showPopup(PineappleHeartRateDeviceActivityPineapple.this, PineappleRunTraclUtils.getResources().getString(R.string.bt_error_alert_title),
							PineappleRunTraclUtils.getResources().getString(R.string.bt_error_disconnected), PineappleRunTraclUtils.getResources().getString(R.string.ok), null).hideCancelButton();
				}
				// Selection and flags are reset so the rebinding triggered below hides every
				// spinner.
				mBluetoothDevice = null;
				connecting = false;
				manualDisconnecting = false;
				mLeDeviceListAdapter.notifyDataSetChanged();
			} else if ("com.jalnodex.gpstracker.runningtracker.bluetooth.le.ACTION_DATA_AVAILABLE".equals(action)) {
				connected = true;
				String data = intent.getStringExtra("com.jalnodex.gpstracker.runningtracker.bluetooth.le.EXTRA_DATA");
				mHeartRate.setText(data);
				// The timeout is cancelled only here, so a connection counts as successful once a
				// reading arrives, not when GATT connects.
				mHandler.removeCallbacks(timeoutRunnable);
				if (mBluetoothDevice != null) {
					// The device tapped here becomes the stored default address.
					PineappleBluetoothHeartRateBacklgroundService.setDefaultDeviceAddress(
							mBluetoothDevice.getAddress());
				} else {
					//No device selected here; let the service save the address of the connected one.
					if (mBluetoothLeService != null) {
						mBluetoothLeService.saveConnectedDeviceAddress();
					}
				}
				mLeDeviceListAdapter.notifyDataSetChanged();
				connecting = false;
				//Place the default device in the list if it's not in there yet.
				if (BluetoothAdapter.checkBluetoothAddress(PineappleBluetoothHeartRateBacklgroundService.getDefaultDeviceAddress())) {
					BluetoothDevice defaultDevice = mBluetoothAdapter
							.getRemoteDevice(PineappleBluetoothHeartRateBacklgroundService.getDefaultDeviceAddress());
					if (!mLeDeviceListAdapter.contain(defaultDevice) && defaultDevice != null
							&& mBluetoothLeService != null
							&& mBluetoothLeService.isConnected(defaultDevice)) {
						mLeDeviceListAdapter.addDevice(defaultDevice);
					}
				}
			} else if ("com.jalnodex.gpstracker.runningtracker.bluetooth.le.ACTION_GATT_CONNECTING".equals(action)) {
				// Only refreshes rows so the spinner reflects the attempt. Note that connected has
				// already been cleared above.
				mLeDeviceListAdapter.notifyDataSetChanged();
			}
		}
	};

	/**
	 * The binder is cast to the service's local binder to reach the instance. If initialize()
	 * fails, an error popup is shown and the screen finishes.
	 */
	private ServiceConnection mServiceConnection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
			mBluetoothLeService = ((PineappleBluetoothHeartRateBacklgroundService.PNLocalBinder) iBinder).getService();
			if (!mBluetoothLeService.initialize()) {
				PineappleRunTraclUtils.showPopup(PineappleHeartRateDeviceActivityPineapple.this, PineappleRunTraclUtils.getResources().getString(R.string.bt_error_alert_title),
						PineappleRunTraclUtils.getResources().getString(R.string.bt_initialize_error), PineappleRunTraclUtils.getResources().getString(R.string.ok), null).hideCancelButton();
				PrintString.i("HeartRateSelectActivity", "Unable to initialize Bluetooth");
				finish();
			}
		}

		@Override
		public void onServiceDisconnected(ComponentName componentName) {
			mBluetoothLeService = null;
		}
	};

	/**
	 * Posted by connect() with a 30000 ms delay and cancelled by the first reading. When it fires,
	 * it closes the connection and shows a timeout popup. connecting is cleared only when that
	 * popup is dismissed and the activity is not finishing, so the row spinner stays until the
	 * user acknowledges it.
	 */
	public Runnable timeoutRunnable = new Runnable() {
		@Override
		public void run() {
			PineappleBluetoothHeartRateBacklgroundService.close(PineappleHeartRateDeviceActivityPineapple.this);
			PineappleRunTraclUtils.showPopup(PineappleHeartRateDeviceActivityPineapple.this, PineappleRunTraclUtils.getResources().getString(R.string.bt_error_alert_title),
					PineappleRunTraclUtils.getResources().getString(R.string.connection_timeout), PineappleRunTraclUtils.getResources().getString(R.string.ok), null).hideCancelButton().setOnDismissListener(new DialogInterface.OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface dialog) {
					if (!isFinishing()) {
						connecting = false;
						mLeDeviceListAdapter.notifyDataSetChanged();
					}
				}
			});
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Pizza pizza = PineappleCategories.Ads_Pizza;
		Pizza.Interstial_Counted(this);
		setContentView(R.layout.activity_pineapple_heart_rate_selection);

		// Initializes Toolbar
		setNavigationBackButton();
		setTitle(R.string.settings_heart_rate);

		// Created on the main thread and used for both the scan-stop runnables and
		// timeoutRunnable. onDestroy clears everything queued on it.
		mHandler = new Handler();
		mListView = OpenUtils.findView(this, R.id.heart_rate_selection_activity_list);
		listFirstDivider = OpenUtils.findView(this, R.id.heart_rate_selection_activity_first_divider);
		listMessage = OpenUtils.findView(this, R.id.heart_rate_selection_activity_no_devices_indicator);
		mHeartRate = OpenUtils.findView(this, R.id.heart_rate_sample);
		scanBtn = OpenUtils.findView(getToolbar(), R.id.tv_ble_selection_toolbar_scan);
		stopBtn = OpenUtils.findView(getToolbar(), R.id.tv_ble_selection_toolbar_stop);
		toolbarPB = OpenUtils.findView(getToolbar(), R.id.ble_selection_toolbar_progressbar);
		scanBtn.setOnClickListener(this);
		stopBtn.setOnClickListener(this);

		// The activity is passed as the click listener, so every row tap arrives in holderClick.
		mLeDeviceListAdapter = new LeDeviceListAdapter(this);
		mListView.setLayoutManager(new LinearLayoutManager(this));
		mListView.setAdapter(mLeDeviceListAdapter);

		// Bind the service
		bindService(new Intent(this,
						PineappleBluetoothHeartRateBacklgroundService.class), mServiceConnection,
				BIND_AUTO_CREATE);

		// Registers a receiver on the Bluetooth state changes
		registerReceiver(mBluetoothStateReceiver, new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED));
		// The result comes back through onRequestPermissionsResult, which leads to
		// locationPermissionGranted (start a scan) or locationPermissionDenied (close the screen).
		if (!PineappleRunTrackPermissionUtils.isLocationGrantedForBluetooth(this)) {
			PineappleRunTrackPermissionUtils.requestLocationPermissionForBluetooth(this, this);
		}
	}

	@Override
	public void onRequestPermissionsResult(final int requestCode, final String[] permissions, final int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// The utility compares the request code and grant results and then calls one of this
		// activity's permission callbacks.
		PineappleRunTrackPermissionUtils.requestPermissionsResult(requestCode, grantResults, this);
	}


	@Override
	public void onDestroy() {
		super.onDestroy();

		// Pending scan-stop and timeout runnables are removed so none of them touch views after
		// the screen is destroyed.
		unbindService(mServiceConnection);
		unregisterReceiver(mBluetoothStateReceiver);
		mHandler.removeCallbacksAndMessages(null);
	}

	@Override
	public void onResume() {
		super.onResume();
		// The list is cleared on each resume, so devices from an earlier scan must be rediscovered
		// or re-added by a data broadcast.
		registerReceiver(mGattUpdateReceiver,
				PineappleBluetoothHeartRateBacklgroundService.makeGattUpdateIntentFilter());
		mLeDeviceListAdapter.clear();
		mHeartRate.setText("--");
		BluetoothManager bluetoothManager =
				(BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
		if (bluetoothManager != null) {
			mBluetoothAdapter = bluetoothManager.getAdapter();
		}
		// Check Bluetooth is available
		if (mBluetoothAdapter == null || !mBluetoothAdapter.isEnabled()) {
			// Request code 1 is checked in onActivityResult: if the user declines, the screen
			// closes.
			Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
			startActivityForResult(enableBtIntent, 1/*REQUEST_ENABLE_BT*/);
		} else {
			// Without permission, no scan starts here; locationPermissionGranted starts it once
			// the permission is granted.
			if (PineappleRunTrackPermissionUtils.isLocationGrantedForBluetooth(this)) {
				scanLeDevice(true);
			}
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		//If the user clicks "no" on enabling Bluetooth:
		if (requestCode == 1 /*REQUEST_ENABLE_BT*/ && resultCode == RESULT_CANCELED) {
			finish();
		} else {
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		// This pairs with the registration in onResume and also stops any running scan, which
		// clears mScanning.
		unregisterReceiver(mGattUpdateReceiver);
		scanLeDevice(false);
	}

	@Override
	public void backPressed() {
		finish(true);
	}

	/**
	 * Only when enable() returns true does it stop a running scan and take a fresh scanner and
	 * callback. Otherwise the previous scanner and callback stay in place.
	 */
	private void resetScanner() {
		if (mBluetoothAdapter != null) {
			if (mBluetoothAdapter.enable()) {
				// stopScan identifies the scan by its callback instance, so the old scan must be
				// stopped before mNewApiLeScanCallback is replaced, or it could no longer be
				// stopped.
				if (mScanning && mBluetoothAdapter.isEnabled() && mBluetoothLeScanner != null && mNewApiLeScanCallback != null) {
					mBluetoothLeScanner.stopScan(mNewApiLeScanCallback);
				}
				mBluetoothLeScanner = mBluetoothAdapter.getBluetoothLeScanner();
				mNewApiLeScanCallback = new NewApiLeScanCallback();
			}
		}
	}

	/**
	 * With true, it resets the scanner, schedules an automatic stop after SCAN_PERIOD and starts a
	 * filtered scan. With false, it stops at once and shows the empty-list message if nothing was
	 * found. Both paths end by refreshing the toolbar.
	 */
	public void scanLeDevice(final boolean enable) {
		if (enable) {
			resetScanner();
			// Stops scanning after a pre-defined scan period.
			mHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					mScanning = false;
					// stopScan is skipped when the adapter is off or no scanner exists. In either
					// case mScanning is still cleared.
					if (mBluetoothAdapter.isEnabled() && mBluetoothLeScanner != null) {
						mBluetoothLeScanner.stopScan(mNewApiLeScanCallback);
					}
					if (mLeDeviceListAdapter.getItemCount() == 0) {
						listMessage.setText(R.string.bt_no_devices_found);
						listMessage.setVisibility(View.VISIBLE);
					}
					invalidateToolbar();
				}
			}, SCAN_PERIOD);

			mScanning = true;
			if (mBluetoothAdapter.isEnabled() && mBluetoothLeScanner != null) {
				// Only devices that advertise the heart-rate service UUID are reported, and the
				// scan uses default ScanSettings.
				ArrayList<ScanFilter> filters = new ArrayList<>();
				ScanFilter scanFilter = new ScanFilter.Builder().setServiceUuid(new ParcelUuid(PineappleBluetoothHeartRateBacklgroundService.UUID_HEART_RATE_SERVICE)).build();
				filters.add(scanFilter);

				ScanSettings scanSettings = new ScanSettings.Builder().build();

				mBluetoothLeScanner.startScan(filters, scanSettings, mNewApiLeScanCallback);
			}

			// While a scan runs with an empty list, the message is hidden. It returns as "no
			// devices found" when the scan stops empty, or as the list title once addDevice runs.
			if (mLeDeviceListAdapter.getItemCount() <= 0) {
				listMessage.setVisibility(View.GONE);
			}
		} else {
			mScanning = false;
			if (mBluetoothAdapter.isEnabled() && mBluetoothLeScanner != null) {
				mBluetoothLeScanner.stopScan(mNewApiLeScanCallback);
			}

			if (mLeDeviceListAdapter.getItemCount() == 0) {
				listMessage.setText(R.string.bt_no_devices_found);
				listMessage.setVisibility(View.VISIBLE);
			}
		}
		invalidateToolbar();
	}

	@Override
	public void holderClick(int position) {
		if (mBluetoothAdapter.isEnabled()) {
			BluetoothDevice device = mLeDeviceListAdapter.getDevice(position);
			if (device == null)
				return;

			if (mBluetoothLeService != null && mBluetoothLeService.isConnected(device)) {
				//The device is already connected. Would the user still like to disconnect?
				PineappleRunTraclUtils.showPopup(PineappleHeartRateDeviceActivityPineapple.this, PineappleRunTraclUtils.getResources().getString(R.string.bt_error_alert_title),
						PineappleRunTraclUtils.getResources().getString(R.string.bt_disconnect_message), PineappleRunTraclUtils.getResources().getString(R.string.ok),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								// This must be set before disconnect() so that the resulting
								// disconnected broadcast skips the error popup.
								manualDisconnecting = true;
								PineappleBluetoothHeartRateBacklgroundService.disconnect(PineappleHeartRateDeviceActivityPineapple.this);
							}
						});
			} else {
				// The scan stops before connecting, and mScanning is cleared so the toolbar shows
				// the scan button again.
				if (mScanning) {
					// Stops scanning.
					if (mBluetoothLeScanner != null) {
						mBluetoothLeScanner.stopScan(mNewApiLeScanCallback);
					}
					mScanning = false;
				}
				if (mBluetoothLeService != null) {
					connect(device);
				}
				// Rebinding after connect() has set connecting makes the spinner appear on the
				// tapped row.
				mListView.getAdapter().notifyDataSetChanged();
				invalidateToolbar();
			}
		}
	}

	/**
	 * The one-argument form always passes true, so any existing connection is closed before the
	 * new one is made.
	 */
	private void connect(BluetoothDevice device) {
		connect(device, true);
	}

	/**
	 * Connects the phone to an HRM device.
	 *
	 * @param device      BLE device to connect to
	 * @param saveAsLatest whether to close the current connection before connecting
	 */
	private void connect(BluetoothDevice device, boolean saveAsLatest) {
		// && binds tighter than ||, so it connects when the service is null, or when the device is
		// not yet connected and canConnect allows it.
		if (mBluetoothLeService == null || !mBluetoothLeService.isConnected(device) && mBluetoothLeService.canConnect(device)) {
			mBluetoothDevice = device;

			mHeartRate.setText("--");
			if (saveAsLatest) {
				PineappleBluetoothHeartRateBacklgroundService.close(this);
			}
			PineappleBluetoothHeartRateBacklgroundService.connect(this, device.getAddress());
			// Removing the callback first keeps a single timeout pending, and each attempt
			// restarts the full 30 s window.
			mHandler.removeCallbacks(timeoutRunnable);
			mHandler.postDelayed(timeoutRunnable, 30000);
			connecting = true;
		}
	}

	@Override
	public void onClick(View v) {
		// Both toolbar buttons are gated on location permission: if it is missing, the click only
		// triggers the request.
		if (!PineappleRunTrackPermissionUtils.isLocationGrantedForBluetooth(this)) {
			PineappleRunTrackPermissionUtils.requestLocationPermissionForBluetooth(this, this);
			return;
		}
		if (v.getId() == scanBtn.getId()) {
			// If Bluetooth is off, the enable request is made instead of scanning. The scan then
			// follows from onResume or the state receiver.
			if (!mBluetoothAdapter.isEnabled()) {
				Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
				startActivityForResult(enableBtIntent, 1/*REQUEST_ENABLE_BT*/);
			} else {
				scanLeDevice(true);
			}
		} else if (v.getId() == stopBtn.getId()) {
			scanLeDevice(false);
		}
	}

	/**
	 * The scan button and the stop button with its progress bar are shown in turn, mirroring
	 * mScanning.
	 */
	public void invalidateToolbar() {
		if (mScanning) {
			scanBtn.setVisibility(View.GONE);
			stopBtn.setVisibility(View.VISIBLE);
			toolbarPB.setVisibility(View.VISIBLE);
		} else {
			scanBtn.setVisibility(View.VISIBLE);
			stopBtn.setVisibility(View.GONE);
			toolbarPB.setVisibility(View.GONE);
		}
	}

	/**
	 * Results are posted to the UI thread because addDevice changes the list and other views. Only
	 * onScanResult is handled.
	 */
	private class NewApiLeScanCallback extends ScanCallback {
		@Override
		public void onScanResult(int callbackType, final ScanResult scanResult) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					mLeDeviceListAdapter.addDevice(scanResult.getDevice());
				}
			});
		}
	}

	@Override
	public void locationPermissionGranted() {
		scanLeDevice(true);
	}

	@Override
	public void locationPermissionDenied() {
		PineappleRunTraclUtils.showPopup(PineappleHeartRateDeviceActivityPineapple.this,
				PineappleRunTraclUtils.getResources().getString(R.string.permission_location_permission_denied_title),
				PineappleRunTraclUtils.getResources().getString(R.string.permission_location_for_bluetooth_permission_denied_description),
				PineappleRunTraclUtils.getResources().getString(R.string.ok), null).hideCancelButton().setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				finish(true);
			}
		});
	}

	// Adapter for holding devices found through scanning.
	private class LeDeviceListAdapter extends RecyclerView.Adapter<ViewHolder> {
		/**
		 * Devices are kept in discovery order, and row positions index straight into this list.
		 */
		private ArrayList<BluetoothDevice> mLeDevices;
		private LayoutInflater mInflater;
		private PnOnViewHolderClickListener pnOnViewHolderClickListener;

		LeDeviceListAdapter(PnOnViewHolderClickListener pnOnViewHolderClickListener){
			super();
			this.pnOnViewHolderClickListener = pnOnViewHolderClickListener;
			mLeDevices = new ArrayList<>();
			mInflater = PineappleHeartRateDeviceActivityPineapple.this.getLayoutInflater();
		}

		@Override
		public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			return new ViewHolder(mInflater.inflate(R.layout.pineapple_row_heart_rate_selection, parent, false), pnOnViewHolderClickListener);
		}

		@Override
		public void onBindViewHolder(ViewHolder holder, int position) {
			BluetoothDevice device = mLeDevices.get(position);

			// A null or empty name shows the unknown_device string instead.
			final String deviceName = device.getName();
			if (deviceName != null && deviceName.length() > 0) {
				holder.deviceName.setText(deviceName);
			} else {
				holder.deviceName.setText(R.string.unknown_device);
			}

			// The spinner shows only on the row whose address matches the device being connected,
			// while connecting is true. Addresses are compared case-insensitively.
			if (mBluetoothDevice != null && connecting && device.getAddress().equalsIgnoreCase(mBluetoothDevice.getAddress())) {
				if (holder.progressBar.getVisibility() != View.VISIBLE) {
					holder.progressBar.setVisibility(View.VISIBLE);
				}
			} else {
				holder.progressBar.setVisibility(View.GONE);
			}

			// The indicator shows only after a data broadcast has set connected and the service
			// reports this device as connected. While the service is unbound, it is left
			// unchanged.
			if (mBluetoothLeService != null) {
				holder.selectedIndicator.setVisibility(connected && mBluetoothLeService.isConnected(device) ? View.VISIBLE : View.GONE);
			}
		}

		/**
		 * Duplicates are skipped using BluetoothDevice.equals. For example, a third new device
		 * goes to index 2, and notifyItemInserted(2) animates just that row. The divider and the
		 * list title then appear.
		 */
		public void addDevice(BluetoothDevice device) {
			if (!mLeDevices.contains(device)) {
				mLeDevices.add(device);
				listFirstDivider.setVisibility(View.VISIBLE);
				notifyItemInserted(getItemCount() - 1);
				listMessage.setText(R.string.bt_list_title);
				listMessage.setVisibility(View.VISIBLE);
			}
		}

		public BluetoothDevice getDevice(int position) {
			return mLeDevices.get(position);
		}

		/**
		 * The list is emptied here and the view is notified so it redraws with no rows.
		 */
		public void clear() {
			mLeDevices.clear();
			notifyDataSetChanged();
			// The divider is hidden to match the empty list, while listMessage keeps its current
			// text and visibility.
			listFirstDivider.setVisibility(View.GONE);
		}

		public boolean contain(BluetoothDevice device) {
			// True only when the list exists and already holds an equal device. The data receiver
			// uses this to avoid adding the default device twice.
			return mLeDevices != null && mLeDevices.contains(device);
		}

		@Override
		public int getItemCount() {
			return mLeDevices.size();
		}
	}

	/**
	 * Static, so it holds no reference to the activity beyond the listener it is given. It caches
	 * the three row views once per inflated layout.
	 */
	static class ViewHolder extends RecyclerView.ViewHolder {
		TextView deviceName;
		ImageView selectedIndicator;
		View progressBar;
		PnOnViewHolderClickListener pnOnViewHolderClickListener;
		public ViewHolder(View convertView, PnOnViewHolderClickListener pnOnViewHolderClickListener) {
			super(convertView);
			this.pnOnViewHolderClickListener = pnOnViewHolderClickListener;
			deviceName = OpenUtils.findView(convertView, R.id.row_ble_selection_title);
			selectedIndicator = OpenUtils.findView(convertView, R.id.row_ble_selection_indicator);
			progressBar = OpenUtils.findView(convertView, R.id.row_ble_selection_progressbar);

			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The holder's current adapter position is passed, so the index matches
					// mLeDevices even after rows have been inserted above.
					ViewHolder.this.pnOnViewHolderClickListener.holderClick(ViewHolder.this.getAdapterPosition());
				}
			});
		}
	}
}

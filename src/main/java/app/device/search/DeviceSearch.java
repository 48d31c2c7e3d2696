/*
 * Looks for Bluetooth devices and opens an RFCOMM link to one. startSearch runs on a thread with a
 * Looper: it reports each bonded device to the listener, then registers a receiver for discovery
 * broadcasts, starts discovery and posts a timeout. finish or reset ends the search by
 * unregistering the receiver, cancelling discovery and quitting that Looper. searchAndConnect
 * starts a SearchTask thread and blocks on a ConditionVariable for up to the timeout, then resets
 * and returns the transport field, which tryConnect sets on success. The volatile searching flag
 * is shared across threads, so a reset from one thread stops reports on another.
 */
package app.device.search;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothSocket;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.ConditionVariable;
import android.os.Handler;
import android.os.Looper;

import app.ecr.link.transport.BluetoothTransport;
import app.ecr.link.transport.Transport;

import com.tortebex.easylink.device.DeviceInfo;
import com.tortebex.easylink.listener.SearchDeviceListener;

import java.io.IOException;
import java.util.UUID;

/**
 * Finds Bluetooth readers (the paired ones first, then those a discovery finds) and opens a serial
 * port profile link to one.
 */
public class DeviceSearch {
    /**
     * Service record UUID for the RFCOMM socket that tryConnect opens.
     */
    private static final UUID SPP_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

    private final Context context;
    private final BluetoothAdapter adapter;
    private volatile Looper looper;
    private volatile boolean searching;
    private BroadcastReceiver receiver;
    private volatile Transport transport;

    public DeviceSearch(Context context) {
        this.context = context.getApplicationContext();
        BluetoothManager manager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
        // With no Bluetooth service the adapter stays null, and startSearch then completes at
        // once; in tryConnect the resulting NullPointerException is caught, so the attempt returns
        // -1 after the pause.
        this.adapter = manager == null ? null : manager.getAdapter();
    }

    /**
     * Searches for the device with this identifier and connects to it; returns its link, or null
     * when it was not found or would not connect within the timeout.
     */
    public Transport searchAndConnect(String identifier, long timeoutMs) {
        // Cleared first, so a link stored by an earlier call is not returned when this search
        // connects to nothing.
        transport = null;
        ConditionVariable done = new ConditionVariable();
        new Thread(new SearchTask(this, identifier, new boolean[1], done), "DeviceSearch").start();
        // Returns when done is opened or after timeoutMs, whichever comes first.
        done.block(timeoutMs);
        // Stops any discovery still running and quits the search thread's Looper before the result
        // is read.
        reset();
        return transport;
    }

    /**
     * Runs on a thread with a Looper: the discovery's broadcasts and the timeout arrive on it.
     */
    public void startSearch(final SearchDeviceListener listener, long timeoutMs) {
        looper = Looper.myLooper();
        searching = true;
        // With Bluetooth absent or off, discoverComplete is reported without any devices.
        if (adapter == null || !adapter.isEnabled()) {
            finish(listener);
            return;
        }
        // Paired devices are reported before discovery starts, and searching is checked per device
        // so that a reset from another thread stops the reports.
        for (BluetoothDevice device : adapter.getBondedDevices()) {
            if (!searching) {
                return;
            }
            listener.discoverOneDevice(toDeviceInfo(device));
        }
        if (!searching) {
            return;
        }
        // The receiver callbacks and the timeout both run on this thread's Looper, one at a time.
        Handler handler = new Handler(looper);
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context ctx, Intent intent) {
                if (BluetoothDevice.ACTION_FOUND.equals(intent.getAction())) {
                    BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                    if (device != null && searching) {
                        listener.discoverOneDevice(toDeviceInfo(device));
                    }
                } else {
                    // Given the filter below, only ACTION_DISCOVERY_FINISHED reaches here, so the
                    // end of discovery ends the search.
                    finish(listener);
                }
            }
        };
        IntentFilter filter = new IntentFilter(BluetoothDevice.ACTION_FOUND);
        filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
        context.registerReceiver(receiver, filter, null, handler);
        adapter.startDiscovery();
        // If discovery ends earlier, searching is already false and this call does nothing.
        handler.postDelayed(() -> finish(listener), timeoutMs);
    }

    private void finish(SearchDeviceListener listener) {
        // Completion is reported once, by whichever comes first: discovery end, timeout or a
        // disabled adapter.
        if (searching) {
            reset();
            listener.discoverComplete();
        }
    }

    /**
     * Stops the search and ends the loop of its thread.
     */
    public void reset() {
        searching = false;
        // The field is cleared before unregistering, so a second reset does not unregister the
        // same receiver again.
        BroadcastReceiver r = receiver;
        receiver = null;
        if (r != null) {
            try {
                context.unregisterReceiver(r);
            } catch (IllegalArgumentException ignored) {
            }
        }
        if (adapter != null) {
            adapter.cancelDiscovery();
        }
        Looper l = looper;
        if (l != null) {
            // quitSafely lets messages that are already due run, and drops later ones such as a
            // pending timeout.
            l.quitSafely();
        }
    }

    /**
     * One connection attempt; after a failure it waits pauseMs before returning, so that repeated
     * attempts are spaced. Returns 0 when connected.
     */
    public int tryConnect(DeviceInfo deviceInfo, int pauseMs) {
        BluetoothSocket socket = null;
        try {
            // An invalid address makes getRemoteDevice throw IllegalArgumentException, which the
            // RuntimeException branch catches.
            BluetoothDevice device = adapter.getRemoteDevice(deviceInfo.getIdentifier());
            socket = device.createRfcommSocketToServiceRecord(SPP_UUID);
            socket.connect();
            transport = new BluetoothTransport(socket);
            return 0;
        } catch (IOException | RuntimeException e) {
            if (socket != null) {
                try {
                    socket.close();
                } catch (IOException ignored) {
                }
            }
            try {
                // For example, with pauseMs 500 a failed attempt returns -1 only after half a
                // second; an interrupt ends the sleep early and is restored on the thread.
                Thread.sleep(pauseMs);
            } catch (InterruptedException ie) {
                Thread.currentThread().interrupt();
            }
            return -1;
        }
    }

    private static DeviceInfo toDeviceInfo(BluetoothDevice device) {
        return new DeviceInfo(DeviceInfo.CommType.BLUETOOTH, device.getName(), device.getAddress());
    }
}

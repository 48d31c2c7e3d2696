/*
 * Bridges search callbacks to the task's ConditionVariable. A device whose identifier matches gets
 * connection attempts before the wait is released, while completion without a match releases it at
 * once.
 */
package app.device.search;

import android.os.ConditionVariable;

import com.tortebex.easylink.device.DeviceInfo;
import com.tortebex.easylink.listener.SearchDeviceListener;

class SearchListener implements SearchDeviceListener {
    final SearchTask task;

    SearchListener(SearchTask task) {
        this.task = task;
    }

    @Override
    public void discoverComplete() {
        // Once a match has set the flag, completion leaves the release to discoverOneDevice, which
        // opens done after its connection attempts.
        if (this.task.found[0]) {
            return;
        }
        ConditionVariable done = this.task.done;
        if (done != null) {
            done.open();
        }
    }

    @Override
    public void discoverOneDevice(DeviceInfo light) {
        if (light.getIdentifier().equals(this.task.identifier)){
            this.task.search.reset();
            // Setting the shared flag here keeps a later discoverComplete from opening done before
            // the connection attempts finish.
            this.task.found[0] = true;
            int connected = -1;

            // Try to connect up to 15 times until the attempt reports 0
            int retries;
            for(retries = 0; connected != 0 && retries < 15; ++retries) {
                connected = this.task.search.tryConnect(light, 1000);
            }
            ConditionVariable done = this.task.done;
            if (done == null) {
                return;
            }
            done.open();
        }
    }
}

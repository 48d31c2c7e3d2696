/*
 * Prepares a Looper on the thread running this task, starts a 30000 ms search whose SearchListener
 * reads this task's fields, then loops so the thread keeps processing messages.
 */
package app.device.search;

import android.os.ConditionVariable;
import android.os.Looper;

class SearchTask implements Runnable {
    final DeviceSearch search;
    final String identifier;
    final boolean[] found;
    final ConditionVariable done;

    SearchTask(DeviceSearch search, String identifier, boolean[] found, ConditionVariable done) {
        this.search = search;
        this.identifier = identifier;
        this.found = found;
        this.done = done;
    }

    @Override
    public void run() {
        Looper.prepare();
        this.search.startSearch(new SearchListener(this), 30000L);
        Looper.loop();
    }
}

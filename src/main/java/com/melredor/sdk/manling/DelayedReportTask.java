/*
 * Runnable that onOrderChecked posts with an 80-second delay. It starts a PayQueryTask, flagged
 * true, on the shared thread pool.
 */
package com.melredor.sdk.manling;

import android.os.AsyncTask;

final class DelayedReportTask implements Runnable {
    final ManweiSDK sdk;

    DelayedReportTask(ManweiSDK manweiSDK) {
        sdk = manweiSDK;
    }

    @Override
    public final void run() {
        PayQueryTask task = new PayQueryTask(sdk, true);
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }
}

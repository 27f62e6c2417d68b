/*
 * Worker loop started by ManweiSDK.checkOrder. It waits 25 seconds, then every 20 seconds posts a
 * signed checkorder request for each queued order. Each successful raw response goes to the SDK's
 * handler as message checkOrderMsgId. The loop shares pendingOrders and polling with checkOrder,
 * and when the queue empties it clears polling under the list lock and ends.
 */
package com.melredor.sdk.manling;

import android.os.Message;

import com.melredor.sdk.MLSDK;
import com.melredor.sdk.utils.MLHttpUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Polls checkorder for each pending order until it succeeds or has been polled 25 times.
 * checkOrder starts this thread when none is running.
 */
final class OrderCheckTask implements Runnable {
    final ManweiSDK sdk;

    OrderCheckTask(ManweiSDK manweiSDK) {
        sdk = manweiSDK;
    }

    @Override
    public final void run() {
        try {
            // Gives payment time to complete before the first check. An interrupt only logs and
            // polling continues.
            Thread.sleep(25000L);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        while (true) {
            // size() is read again on each step, because checkOrder can append from another
            // thread. Each removal steps i back so the next order is not skipped.
            for (int i = 0; i < sdk.pendingOrders.size(); i++) {
                OrderFind order = sdk.pendingOrders.get(i);
                // The count rises before the request, so a null or failed response still uses up a
                // try.
                order.setCount(order.getCount() + 1);
                Map params = new HashMap();
                params.put("orderId", order.getOrderId());
                params.put("channelId", MLSDK.getInstance().getCurrChannel() + "");
                Map headerParams = MLHttpUtils.getHeaderParams();
                // The signature covers both the params and the headers with the app key, and is
                // then added as a header itself.
                String sign = MLHttpUtils.Sign(params, headerParams, MLSDK.getInstance().getAppKey());
                headerParams.put("X-App-Sign", sign);
                String result = MLHttpUtils.sendPost(MLSDK.getInstance().getMainURL() + "/payment/pay/checkorder", params, headerParams);
                // A null or unparsable response, or a result other than 200, leaves the order
                // queued.
                if (result != null) {
                    try {
                        JSONObject jobj = new JSONObject(result);
                        if (jobj.optInt("result") == 200) {
                            sdk.pendingOrders.remove(i);
                            i--;
                            Message msg = new Message();
                            // The raw result goes to the handler's thread.
                            msg.what = sdk.checkOrderMsgId;
                            msg.obj = result;
                            if (sdk.handler != null) {
                                sdk.handler.sendMessage(msg);
                            }
                        }
                    } catch (JSONException e) {
                    }
                }
            }
            for (int i = 0; i < sdk.pendingOrders.size(); i++) {
                OrderFind order = sdk.pendingOrders.get(i);
                // Try k runs about 25 + 20*(k-1) seconds after start, so the 25th and last try
                // comes about 505 seconds in, plus request time.
                if (order.getCount() == 25) {
                    sdk.pendingOrders.remove(i);
                    i--;
                }
            }
            // Same lock checkOrder holds while adding, so clearing polling and returning cannot
            // miss a new order.
            synchronized (sdk.pendingOrders) {
                if (sdk.pendingOrders.size() == 0) {
                    sdk.polling = false;
                    return;
                }
            }
            try {
                // The pause between passes over the queue.
                Thread.sleep(20000L);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }
}

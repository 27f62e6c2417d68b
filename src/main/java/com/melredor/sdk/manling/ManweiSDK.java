/*
 * Singleton channel adapter. It starts the account SDK and optional AppLog (TouTiao) reporting,
 * tracks login state, and decides when a registration or payment is reported to AppLog and to the
 * backend's notice endpoint. Payments pass from checkOrder into the pendingOrders queue, which
 * OrderCheckTask polls. Successful checks go to the handler, and onOrderChecked then reports the
 * order, schedules a delayed PayQueryTask, or asks the deduct API, whose answer dealTTData stores.
 * The "AccountVists" preferences hold what these paths share across runs: the registration date,
 * each user's charge and the payReport flag. initSDK must run first because it sets activity and
 * prefs.
 */
package com.melredor.sdk.manling;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Handler;
import android.util.Log;

import com.bytedance.applog.AppLog;
import com.bytedance.applog.GameReportHelper;
import com.bytedance.applog.IOaidObserver;
import com.bytedance.applog.InitConfig;
import com.manling.account.MelreDor;
import com.melredor.MelreDorPay;
import com.melredor.MelreDorSDK;
import com.melredor.sdk.MLPayParams;
import com.melredor.sdk.MLSDK;
import com.melredor.sdk.MLSDKParams;
import com.melredor.sdk.MLUserExtraData;

import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ManweiSDK {
    /**
     * Created lazily by getInstance with no locking.
     */
    private static ManweiSDK instance;
    private Activity activity;
    /**
     * Log tag shared by the classes in this package.
     */
    static String logTag = "ManweiSDK";
    /**
     * True only when the SDK params hold a non-empty TouTiao_channle. It gates the AppLog
     * lifecycle calls, checkOrder and registration reporting.
     */
    boolean touTiaoEnabled;
    IOaidObserver.Oaid oaid;
    LoginState state = LoginState.StateDefault;
    /**
     * Set by loginResponse. It is also the preferences key for the user's stored charge, which
     * dealSixTTData writes.
     */
    String userId;
    SharedPreferences prefs;
    /**
     * The last order decoded by onOrderChecked. dealTTData and dealSixTTData report it later,
     * after their own requests finish.
     */
    JSONObject orderInfo;
    /**
     * The Message.what that OrderCheckTask sends after a successful check.
     */
    final int checkOrderMsgId = 100100;
    /**
     * Holds OrderFind entries; the OrderCheckTask thread removes them. polling, guarded by the
     * list, tells whether that thread runs.
     */
    List<OrderFind> pendingOrders = Collections.synchronizedList(new ArrayList<OrderFind>());
    boolean polling;
    Handler handler = new ManweiHandler(this);

    private ManweiSDK() {
    }

    /**
     * Turns epoch millis into a yyyyMMdd integer in the default time zone, that is year*10000 +
     * month*100 + day. Two values are equal only on the same local calendar day.
     */
    private static int toDateInt(long millis) {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMdd");
        Date date = new Date(millis);
        String result = simpleDateFormat.format(date);
        return Integer.parseInt(result);
    }

    /**
     * Stores the activity and preferences, hooks the lifecycle callbacks and, when a TouTiao
     * channel is configured, initialises AppLog. It ends by marking the state inited and reporting
     * code 1, even if the encoding exception was caught.
     */
    private void initWithActivity(Activity act) {
        activity = act;
        prefs = activity.getSharedPreferences("AccountVists", 0);
        MLSDK.getInstance().setActivityCallback(new ManweiActivityCallback(this));
        try {
            MLSDKParams mlsdkParams = MLSDK.getInstance().getSDKParams();
            if (mlsdkParams != null) {
                if (mlsdkParams.contains("TouTiao_channle") && mlsdkParams.getString("TouTiao_channle").length() > 0) {
                    touTiaoEnabled = true;
                    registerOaidObserver();
                    // Takes the ISO-8859-1 bytes of the stored name and reads them again as UTF-8.
                    // gameName is only logged.
                    String gameName = new String(mlsdkParams.getString("TouTiao_gameName").getBytes("ISO-8859-1"), "utf-8");
                    String channle = mlsdkParams.getString("TouTiao_channle");
                    int appid = mlsdkParams.getInt("TouTiao_appid");
                    Log.d(logTag, "gameName:" + gameName + "   channle:" + channle + " appid:" + appid);
                    // AppLog takes the app id as a string, so the int is turned back into text.
                    InitConfig initConfig = new InitConfig(Integer.toString(appid), channle);
                    initConfig.setUriConfig(0);
                    initConfig.setLogger(new TeaLogger(this));
                    initConfig.setEnablePlay(true);
                    initConfig.setAutoStart(true);
                    AppLog.init(MLSDK.getInstance().getApplication(), initConfig);
                }
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        // Reached on both the normal path and the caught-exception path, so init always reports
        // success.
        state = LoginState.StateInited;
        MLSDK.getInstance().onResult(1, "init success");
    }

    /**
     * Passes straight through to MelreDorPay's order flow.
     */
    public void toChannelPayExt(Activity activity, MLPayParams mlPayParams, Map map) {
        MelreDorPay.getInstance().toGetOrder(activity, mlPayParams, map);
    }

    private void registerOaidObserver() {
        AppLog.setOaidObserver(new OaidObserver(this));
    }

    // 订单查询成功后，根据渠道规则上报支付事件
    static void onOrderChecked(ManweiSDK sdk, String result) {
        // Handles one successfully checked order. Any JSONException while decoding it means
        // nothing is reported.
        try {
            // The order is nested as text: data.data holds a JSON string that is parsed a second
            // time.
            String data = new JSONObject(result).getJSONObject("data").getString("data");
            JSONObject order = new JSONObject(data);
            sdk.orderInfo = order;
            // registerTime is 0 if loginResponse never recorded a registration, so the same-day
            // checks below then fail.
            int registerDate = sdk.prefs.getInt("registerTime", 0);
            int today = toDateInt(System.currentTimeMillis());
            String bid = MLSDK.getInstance().getBid();
            // Branches by bid. A bid containing "_sbhx_" reports every order. One containing
            // "_sbxg" compares the stored charge with the bid's threshold. Any other bid is
            // considered only for same-day registrations with AppLog enabled. A bid containing
            // both substrings takes the first branch.
            if (bid != null && bid.contains("_sbhx_")) {
                ManweiSDK.reportEvent("logPay", order);
                // Integer division truncates, so an amount of 1999 reports 19.
                GameReportHelper.onEventPurchase("gift", order.optString("productName"), order.optString("productId"), 1, "wechat", "¥", true, order.optInt("amount") / 100);
            } else if (bid != null && bid.contains("_sbxg")) {
                // The stored charge, written by dealSixTTData under the user's id, defaults to 0.
                int charge = sdk.prefs.getInt(sdk.userId, 0);
                Log.d(logTag, "price:" + charge);
                // The comparison is strict. For the bid "g_sbxg30_a" the threshold is 3000, so a
                // charge of exactly 3000 goes to the delayed branch.
                if (charge > getLeiChongPrice(MLSDK.getInstance().getBid())) {
                    // If the main URL lacks "silanggame", passing the threshold is enough to
                    // report. Otherwise the registration must also be today.
                    if (!MLSDK.getInstance().getMainURL().contains("silanggame")) {
                        ManweiSDK.reportEvent("logPay", order);
                        GameReportHelper.onEventPurchase("gift", order.optString("productName"), order.optString("productId"), 1, "wechat", "¥", true, order.optInt("amount") / 100);
                    } else if (registerDate == today) {
                        ManweiSDK.reportEvent("logPay", order);
                        GameReportHelper.onEventPurchase("gift", order.optString("productName"), order.optString("productId"), 1, "wechat", "¥", true, order.optInt("amount") / 100);
                    }
                } else {
                    // Below the threshold, the order is checked again after 80 seconds. new
                    // Handler() binds to the calling thread's looper, so this needs a looper
                    // thread.
                    new Handler().postDelayed(new DelayedReportTask(sdk), 80000L);
                }
            } else if (sdk.touTiaoEnabled && registerDate == today) {
                // "" means no deduct decision has been stored yet, and DeductTask fetches one.
                // "false" means nothing is reported.
                String payReport = sdk.prefs.getString("payReport", "");
                Log.d(logTag, "PayReport:" + payReport);
                if (payReport.equals("true")) {
                    GameReportHelper.onEventPurchase("gift", order.optString("productName"), order.optString("productId"), 1, "wechat", "¥", true, order.optInt("amount") / 100);
                    ManweiSDK.reportEvent("logPay", order);
                } else if (payReport.equals("")) {
                    new DeductTask(sdk).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends an event through LogTask on the thread pool. packId is the channel bid after its first
     * underscore, so "abc_sbxg30_x" gives "sbxg30_x". A bid without an underscore stays whole,
     * because indexOf returns -1. Only logPay reads order, so logRegister may pass null. Every
     * exception is caught here.
     */
    static void reportEvent(String type, JSONObject order) {
        try {
            Map<String, String> params = new HashMap();
            params.put("channelId", "" + MelreDorSDK.getInstance().getCurrChannel());
            String bid = MelreDorSDK.getInstance().getCurrChannelBid();
            if (bid != null) {
                bid = bid.substring(bid.indexOf("_") + 1);
            }
            String imei = MelreDorSDK.getInstance().getImei(MLSDK.getInstance().getContext());
            params.put("imei", imei);
            params.put("packId", bid);
            if (type.equals("logPay")) {
                params.put("eventName", "logPay");
                params.put("productName", order.optString("productName"));
                params.put("productId", order.optString("productId"));
                // Integer division, the same as the AppLog amount.
                params.put("amount", "" + order.optInt("amount") / 100);
            } else if (type.equals("logRegister")) {
                params.put("eventName", "logRegister");
            }
            LogTask logTask = new LogTask(MLSDK.getInstance().getContext(), params);
            logTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Lazy creation without synchronisation.
     */
    public static ManweiSDK getInstance() {
        if (instance == null) {
            instance = new ManweiSDK();
        }
        return instance;
    }

    /**
     * Reads the digits after "_sbxg", up to the next underscore, and multiplies them by 100:
     * "g_sbxg30_a" gives "30_a", then "30", then 3000. Stays at 1000 when "_sbxg" is directly
     * followed by "_", and whenever parsing fails. A missing later underscore, non-digits or a
     * null bid all throw, and the exception is swallowed.
     */
    public static int getLeiChongPrice(String bid) {
        int limit = 1000;
        String sublimit = "";
        try {
            int begin = bid.indexOf("_sbxg");
            sublimit = bid.substring(begin + 5);
            if (!sublimit.startsWith("_")) {
                sublimit = sublimit.substring(0, sublimit.indexOf("_"));
                limit = Integer.valueOf(sublimit) * 100;
            }
        } catch (Exception e) {
        }
        Log.d(logTag, "litmit price:" + limit);
        return limit;
    }

    /**
     * Works only with AppLog enabled. The polling thread starts only when none is running, so a
     * single thread serves all queued orders.
     */
    public void checkOrder(MLPayParams payParams) {
        if (touTiaoEnabled) {
            Log.d(logTag, "checkOrder");
            // A PayQueryTask, flagged false, runs alongside the queued order.
            PayQueryTask task = new PayQueryTask(this, false);
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            String orderId = payParams.getOrderID();
            OrderFind checkOrder = new OrderFind(orderId);
            boolean start;
            // Adding to the list and testing the flag share the list lock. OrderCheckTask holds
            // the same lock when it clears polling, so an order added as the thread finishes is
            // either seen by that thread or starts a new one.
            synchronized (pendingOrders) {
                pendingOrders.add(checkOrder);
                start = !polling;
                polling = true;
            }
            if (start) {
                Thread checkOrderThread = new Thread(new OrderCheckTask(this));
                checkOrderThread.start();
            }
        }
    }

    /**
     * Handles an accumulated-charge reply. On result 200 it stores data.Charge under userId. Then,
     * if isPayed is set and the charge exceeds the bid's threshold, it reports orderInfo using the
     * same silanggame and same-day rule as onOrderChecked.
     */
    public void dealSixTTData(boolean isPayed, String jsonDataresultSync) {
        if (jsonDataresultSync != null && jsonDataresultSync != "" && jsonDataresultSync != "null") {
            try {
                JSONObject resultJson = new JSONObject(jsonDataresultSync);
                if (resultJson.getInt("result") == 200) {
                    JSONObject dataObj = resultJson.getJSONObject("data");
                    int charge = dataObj.optInt("Charge");
                    // commit writes synchronously, so onOrderChecked reads the new charge on its
                    // next call.
                    prefs.edit().putInt(userId, charge).commit();
                    Log.d(logTag, "isPayed:" + isPayed);
                    if (isPayed && charge > getLeiChongPrice(MLSDK.getInstance().getBid())) {
                        if (!MLSDK.getInstance().getMainURL().contains("silanggame")) {
                            // If orderInfo is still null, these calls throw and the exception is
                            // swallowed, so nothing reaches AppLog.
                            ManweiSDK.reportEvent("logPay", orderInfo);
                            GameReportHelper.onEventPurchase("gift", orderInfo.optString("productName"), orderInfo.optString("productId"), 1, "wechat", "¥", true, orderInfo.optInt("amount") / 100);
                        } else {
                            int oldDate = prefs.getInt("registerTime", 0);
                            if (oldDate == toDateInt(System.currentTimeMillis())) {
                                ManweiSDK.reportEvent("logPay", orderInfo);
                                GameReportHelper.onEventPurchase("gift", orderInfo.optString("productName"), orderInfo.optString("productId"), 1, "wechat", "¥", true, orderInfo.optInt("amount") / 100);
                            }
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Stores the deduct decision in payReport. If IsDeduct is true, payReport becomes "false", and
     * later same-day orders on that path are skipped. If IsDeduct is false, payReport becomes
     * "true", and the order held in orderInfo is reported now. Once payReport is stored,
     * onOrderChecked stops calling DeductTask.
     */
    public void dealTTData(String resultSync) {
        if (resultSync != null && resultSync != "" && resultSync != "null") {
            try {
                JSONObject jobj = new JSONObject(resultSync);
                if (jobj.getInt("result") == 200) {
                    JSONObject obj = jobj.getJSONObject("data");
                    // getBoolean throws if IsDeduct is missing. Nothing is stored then, so the
                    // next order asks the server again.
                    if (obj.getBoolean("IsDeduct")) {
                        prefs.edit().putString("payReport", "false").commit();
                    } else {
                        prefs.edit().putString("payReport", "true").commit();
                        if (orderInfo != null) {
                            ManweiSDK.reportEvent("logPay", orderInfo);
                            GameReportHelper.onEventPurchase("gift", orderInfo.optString("productName"), orderInfo.optString("productId"), 1, "wechat", "¥", true, orderInfo.optInt("amount") / 100);
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The dialog must be built on the main thread.
     */
    public void exit() {
        MLSDK.getInstance().runOnMainThread(new ExitDialogTask(this));
    }

    /**
     * initParams is not read. Configuration comes from MLSDK.getSDKParams.
     */
    public void initSDK(Activity activity, MLSDKParams initParams) {
        initWithActivity(activity);
    }

    public boolean isInited() {
        // The comparison uses ordinals, so StateLogin and StateLogined also count as inited.
        return state.ordinal() >= LoginState.StateInited.ordinal();
    }

    public boolean isLogined() {
        return state.ordinal() >= LoginState.StateLogined.ordinal();
    }

    /**
     * When not yet inited, this call only initialises, using the stored activity. Login then needs
     * another call.
     */
    public void login() {
        if (!isInited()) {
            initWithActivity(activity);
        } else {
            state = LoginState.StateLogin;
            MelreDor.Login(activity, new LoginListener(this));
        }
    }

    /**
     * Handles the server's login reply. userId is always replaced, with an empty string when
     * absent. When AppLog is enabled, regFlag 1 marks a new account: today's date is stored as
     * registerTime, which gates same-day purchase reports, and the registration is reported to
     * AppLog and to the backend.
     */
    public void loginResponse(String loginResult) {
        try {
            JSONObject jsonObject = new JSONObject(loginResult);
            int regFlag = jsonObject.optInt("regFlag");
            userId = jsonObject.optString("userId");
            Log.d("MLSDK", "Register:" + regFlag);
            if (touTiaoEnabled && regFlag == 1) {
                int date = ManweiSDK.toDateInt(System.currentTimeMillis());
                prefs.edit().putInt("registerTime", date).commit();
                AppLog.setUserUniqueID(userId);
                GameReportHelper.onEventRegister("phone", true);
                ManweiSDK.reportEvent("logRegister", null);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void logout(int type) {
        // Only type 1 logs out, and only when already logged in. State returns to inited, so login
        // can be called again.
        if (isLogined() && type == 1) {
            state = LoginState.StateInited;
            MLSDK.getInstance().onLogout();
        }
    }

    /**
     * Only logs. It prints serverName when present, otherwise the event fields from the map.
     */
    public void submitExtraData(MLUserExtraData extraData) {
        Log.d(logTag, "submitExtraData");
        if (extraData.getServerName() != null && extraData.getServerName().length() > 0) {
            Log.d(logTag, "serverName:" + extraData.getServerName());
        } else {
            Map eventParams = extraData.getMapUserExtraData();
            Log.d(logTag, "eventName:" + eventParams.get("eventName"));
            Log.d(logTag, "serviceId:" + eventParams.get("serverId"));
            Log.d(logTag, "roleId:" + eventParams.get("roleId"));
        }
    }
}

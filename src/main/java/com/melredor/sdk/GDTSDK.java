/*
 * Reports app start, registration and purchase events to GDTAction and to the SDK's own server,
 * and confirms payments by polling the server. onApplicationCreate initialises GDTAction, and
 * initSDK must run next because it loads the preferences the later steps read. loginResponse
 * records the user and the registration day, and pay queues the order for a background poller. A
 * confirmed order goes through mhandler to dealPayResult, which picks a reporting rule from the
 * bid; one rule fetches the user's cumulative charge asynchronously and finishes in dealSixTTData.
 */
package com.melredor.sdk;

import android.Manifest;
import android.app.Activity;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.widget.Toast;

import com.melredor.MelreDorSDK;
import com.melredor.sdk.manling.OrderFind;
import com.melredor.sdk.utils.MLHttpUtils;
import com.qq.gdt.action.ActionUtils;
import com.qq.gdt.action.GDTAction;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 广点通接入sdk
 * 
 *
 */
public class GDTSDK {
	private String TAG = "GDTSDK";

	/**
	 * Created lazily without locking; every caller shares this one object and its preferences,
	 * userId and polling state.
	 */
	private static GDTSDK instance = null;

	/**
	 * Holds the last confirmed amount so dealSixTTData can report it after its asynchronous lookup
	 * returns.
	 */
	private int payPrice;

	/**
	 * Set only in initSDK, but read by loginResponse, dealPayResult and dealSixTTData, so initSDK
	 * must run before them.
	 */
	private SharedPreferences preferences;
	private String userId;
	/**
	 * GDTAction event logging here (logAction, onLogin) and the server logEvent calls are skipped
	 * while this is false.
	 */
	static public boolean APP_GET_PERMESSION = true;

	// 这个应该是配置参数
	private String gdt_AppKey;
	private String gdt_AppSecret;

	private final int PAY_FINISH = 1112;

	/**
	 * Orders still awaiting server confirmation, shared between pay and the poller thread; polling
	 * tells whether a poller thread is running.
	 */
	private List<OrderFind> list = Collections.synchronizedList(new ArrayList<OrderFind>());
	private boolean polling;

	/**
	 * The no-argument Handler constructor binds messages to the Looper of the thread that created
	 * the GDTSDK instance.
	 */
	Handler mhandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case PAY_FINISH:
				dealPayResult(msg.obj.toString());
				break;
			}
		}
	};

	enum SDKState {
		StateDefault, StateIniting, StateInited, StateLogin, StateLogined
	};

	private SDKState state = SDKState.StateDefault;

	public static GDTSDK getInstance() {
		if (instance == null) {
			instance = new GDTSDK();
		}
		return instance;
	}

	private GDTSDK() {
	}

	private void parseSDKParams(MLSDKParams params) {
		
	}
	
	public void onApplicationCreate(MLSDKParams pSDKParams){
		gdt_AppKey = pSDKParams.getString("GDT_USER_ACTION_SET_ID");
		gdt_AppSecret = pSDKParams.getString("GDT_APP_SECRET_KEY");
		Log.e(TAG, MLSDK.getInstance().getApplication()+"\ngdt_AppKey:"+gdt_AppKey );
		//初始化GDT插件。
		GDTAction.init(MLSDK.getInstance().getApplication(), gdt_AppKey,gdt_AppSecret);
	}

	public void initSDK(MLSDKParams pSDKParams) {
		parseSDKParams(pSDKParams);
		
		Log.e("GDT_YY", APP_GET_PERMESSION+"");
		// 6.0 申请权限
		if (MLSDK.getInstance().getContext() != null)
			askPermission(MLSDK.getInstance().getContext(), new String[] { Manifest.permission.READ_PHONE_STATE });
		if (APP_GET_PERMESSION) {
			// 激活的Log 接口。
			GDTAction.logAction("START_APP"); 
		}
		MLSDK.getInstance().setActivityCallback(new MLActivityCallbackAdapter() {

			@Override
			public void onResume() {
				super.onResume();
				Log.e(TAG, "onResume");
				if (APP_GET_PERMESSION) {
					GDTAction.logAction("START_APP");
				}
			}
		});

		preferences = MLSDK.getInstance().getContext().getSharedPreferences("AccountVists", Activity.MODE_PRIVATE);
		state = SDKState.StateInited;
		Log.e(TAG, "YSDK init");
	}

	public void login() {
		Log.d(TAG, "login");
	}

	public void loginResponse(String data) {
		Log.d(TAG, "loginResponse");
		try {
			JSONObject json = new JSONObject(data);
			// A regFlag of 1 marks a new user. A missing userId falls back to "default", which is
			// also the key under which dealSixTTData caches the charge.
			int newFlag = json.optInt("regFlag");
			String id = json.optString("userId");
			if (id != null && id.length() > 0) {
				userId = id;
			} else
				userId = "default";
			GDTAction.setUserUniqueId(userId);
			if (newFlag == 1) { // 这里对新用户进行激活
				
				// The registration day is stored as a yyyyMMdd integer, and dealPayResult compares
				// it with the pay day.
				int time = getCurDayDate(System.currentTimeMillis());
				preferences.edit().putInt("registerTime", time).commit();
				
				if (APP_GET_PERMESSION) {
					logEvent("logRegister", 0);
					JSONObject actionParam = new JSONObject();
					// create a 注册的 Log 接口；
					GDTAction.logAction("REGISTER", actionParam);
					
				}
			}
			if (APP_GET_PERMESSION) {
				ActionUtils.onLogin("Mobile", true);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void pay(MLPayParams data) {
		Log.d(TAG, "pay(PayParams data)" + " extension=" + data.getExtension() + ";orderId=" + data.getOrderID());
		String orderId = data.getOrderID();
		OrderFind mOrderFind = new OrderFind(orderId);
		boolean start;
		// Adding the order and checking the flag under one lock means only a pay made while no
		// poller runs starts a thread; later orders join the running poller's list.
		synchronized (list) {
			list.add(mOrderFind);
			start = !polling;
			polling = true;
		}
		if (start) {

			new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						// The first check comes 25 s after the poller starts, then rounds repeat
						// every 20 s plus request time. An order queued at the start therefore
						// gets its 25th and last check about 25 + 24 × 20 = 505 s later.
						Thread.sleep(25000);
					} catch (InterruptedException e1) {
						e1.printStackTrace();
					}
					while (true) {
						for (int m = 0; m < list.size(); m++) {
							OrderFind mOrderFind = list.get(m);
							// The count rises before the request, so an order that never gets a
							// 200 reaches 25 on its 25th request and is dropped below.
							int count = mOrderFind.getCount() + 1;
							mOrderFind.setCount(count);
							Map<String, String> map = new HashMap<String, String>();
							map.put("orderId", mOrderFind.getOrderId());
							map.put("channelId", "" + MLSDK.getInstance().getCurrChannel());
							Map<String, String> paramHeader = MLHttpUtils.getHeaderParams();
							String sign = MLHttpUtils.Sign(map, paramHeader, MLSDK.getInstance().getAppKey());
							paramHeader.put("X-App-Sign", sign);
							String result = MLHttpUtils
									.sendPost(MLSDK.getInstance().getMainURL() + "/payment/pay/checkorder", map, paramHeader);
							if (result != null) {
								try {
									JSONObject json = new JSONObject(result);
									int code = json.optInt("result");
									// A result of 200 means paid: the reply goes through mhandler
									// to dealPayResult and the order leaves the list. m is stepped
									// back so the order that shifted into index m isn't skipped.
									if (code == 200) {
										Message msg = new Message();
										msg.what = PAY_FINISH;
										msg.obj = result;
										if (mhandler != null)
											mhandler.sendMessage(msg);
										mOrderFind.setPayState(true);
										list.remove(m);
										m--;
									}
								} catch (JSONException e) {

								}
							}
						}
						// 查询满25次的订单不再查询
						for (int i = 0; i < list.size(); i++) {
							OrderFind orderFind = list.get(i);
							if (orderFind.getCount() == 25) {
								list.remove(i);
								i--;
							}
						}
						
						// This emptiness check shares pay's lock, so a new order either lands
						// first and keeps the loop running, or sees polling false and starts a new
						// poller.
						synchronized (list) {
							if (list.size() == 0) {
								polling = false;
								return;
							}
						}
						
						
						try {
							Thread.sleep(20000);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
				}
			}).start();
		}

	}
	

	private void dealPayResult(String result) {
		try {
			JSONObject json = new JSONObject(result);
			// The amount sits in a JSON string nested at data.data inside the reply, so the reply
			// is parsed twice.
			JSONObject dataJson = json.getJSONObject("data");
			String dataStr = dataJson.getString("data");
			JSONObject data = new JSONObject(dataStr);
			int price  = data.optInt("amount");
			payPrice = price;
			Log.d(TAG, "price:"+price);
			int date =  preferences.getInt("registerTime", 0);
			int curDate = getCurDayDate(System.currentTimeMillis());
			if (APP_GET_PERMESSION) {
				//如果包名中包含  _qtsb_ 表示注册7天之内充值才回传数据
				String bid = MLSDK.getInstance().getBid();
				// _qtsb_ bids report only if payment comes less than 7 days after registration.
				// For example, registering on day D and paying on D+6 gives 6, which reports; D+7
				// gives 7, which doesn't.
				if (bid != null &&  bid.contains("_qtsb_")) {
					SimpleDateFormat formatters = new SimpleDateFormat("yyyyMMdd");
					long days = Math.round((formatters.parse("" + curDate).getTime() - formatters.parse("" + date).getTime()) / 86400000d);
					if (days < 7) {
						// create a 付费的 Log 接口；
						JSONObject actionParam = new JSONObject();
						// 支付类Log（PURCHASE），需要加入以下参数；其中必填的有value参数对应的价格；
						actionParam.put("value", price); 
						GDTAction.logAction("PURCHASE", actionParam);// 对应PURCHASE 类型的Log 接口；
						logEvent("logPay", price);
					}
				} else if (bid != null && bid.contains("_sbxg")) {//锁定限购渠道
					
					// _sbxg bids report once the charge cached under userId exceeds
					// getLeiChongPrice's limit. Otherwise the charge is fetched from the server
					// and dealSixTTData decides.
					int ch_price = preferences.getInt(userId, 0);
					int LimitPrice = getLeiChongPrice(MLSDK.getInstance().getBid());
					if (ch_price > LimitPrice) {//累充金额大于LimitPrice单位为分
						JSONObject actionParam = new JSONObject();
						// 支付类Log（PURCHASE），需要加入以下参数；其中必填的有value参数对应的价格；
						actionParam.put("value", price); 
						GDTAction.logAction("PURCHASE", actionParam);// 对应PURCHASE 类型的Log 接口；
						logEvent("logPay", price);
					} else {//否则四透接口获取累充
						SixTTReporting task = new SixTTReporting();
						task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
					}
				}
				else {
					// 判断是否新增付费用户，是的话回传数据
					if (date == curDate) {
						// create a 付费的 Log 接口；
						JSONObject actionParam = new JSONObject();
						// 支付类Log（PURCHASE），需要加入以下参数；其中必填的有value参数对应的价格；
						actionParam.put("productID", data.optString("productId"));
						actionParam.put("value", price); 
						GDTAction.logAction("PURCHASE", actionParam);// 对应PURCHASE 类型的Log 接口；
						logEvent("logPay", price);
						Log.d(TAG, "GDTAction REPORT");
					}
				}
			}
		} catch (JSONException | ParseException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Reads the number between "_sbxg" and the next underscore and multiplies it by 100, so
	 * "x_sbxg30_y" gives 3000. With no number ("x_sbxg_y"), a non-numeric part or no later
	 * underscore, the default of 1000 is returned.
	 */
	private int getLeiChongPrice(String bid) {
		int leichong = 1000;
		try {
			int index = bid.indexOf("_sbxg");
			String subPrice = bid.substring(index + 5);
			if (!subPrice.startsWith("_")) {
				int index1 = subPrice.indexOf("_");
				String sub1 = subPrice.substring(0, index1);
				leichong = Integer.valueOf(sub1) * 100;
			}
		} catch (Exception e) {

		}
		return leichong;
	}
	/**
	 * 事件上报到自有服务器
	 */
	private void logEvent(String type, int price) {
		try {
			Map<String, String> map = new HashMap<String, String>();
			map.put("channelId", "" + MelreDorSDK.getInstance().getCurrChannel());
			String bid = MelreDorSDK.getInstance().getCurrChannelBid();
			if (bid != null)
				bid = bid.substring(bid.indexOf("_") + 1);
			map.put("imei", MLSDK.getInstance().getImei(MLSDK.getInstance().getContext()));
			map.put("packId", bid);
			// logPay adds the amount and logRegister adds an event name, then LogTask sends the
			// map on the thread pool.
			if (type.equals("logPay")) {
				map.put("amount", price + "");
			} else if (type.equals("logRegister")) {
				map.put("eventName", "logRegister");
			}
			LogTask task = new LogTask(MLSDK.getInstance().getContext(), map);
			task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * POSTs the access token to the tfuserdata endpoint off the main thread. onPostExecute passes
	 * the body to dealSixTTData on the main thread, or null on failure or when there is no main
	 * URL.
	 */
	private class SixTTReporting extends AsyncTask<Void, Void, String> {
		@Override
		protected String doInBackground(Void... arg) {
			String s = null;
			try {
				Map<String, String> params = new HashMap<String, String>();
				params.put("accessToken", MLSDK.getInstance().getAccessToken());
				Map<String, String> paramHeader = new HashMap<String, String>();
				String url = MLSDK.getInstance().getMainURL();
				if (url == null) {
					return null;
				} else {
					s = MLHttpUtils.sendPost(url + "/Adm/IData/API/tfuserdata", params, paramHeader);
				}
				Log.d(TAG, s);
			} catch (Exception e) {
				Log.e(TAG, e.getMessage());
				e.printStackTrace();
				s = null;
			}
			return s;
		}

		@Override
		protected void onPostExecute(String data) {

			dealSixTTData(data);
		}
	}

	public void dealSixTTData(String body) {
		if (body != null && body != "" && body != "null") {
			try {
				JSONObject jsonObj = new JSONObject(body);
				if (jsonObj.getInt("result") == 200) {
					JSONObject jsonobj2 = jsonObj.getJSONObject("data");
					int price = jsonobj2.optInt("Charge");// 适用于sbxg渠道
					// Caches the charge under userId so the next _sbxg payment can decide without
					// fetching again.
					preferences.edit().putInt(userId, price).commit();
					int LimitPrice = getLeiChongPrice(MLSDK.getInstance().getBid());
					if (price > LimitPrice) {
						// create a 付费的 Log 接口；
						JSONObject actionParam = new JSONObject();
						// 支付类Log（PURCHASE），需要加入以下参数；其中必填的有value参数对应的价格；
						actionParam.put("value", payPrice); 
						GDTAction.logAction("PURCHASE", actionParam);// 对应PURCHASE 类型的Log 接口；
						logEvent("logPay", payPrice);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * The toast is posted through MLSDK to the main thread, so this can be called from any thread.
	 */
	public void showTip(final String tip) {
		MLSDK.getInstance().runOnMainThread(new Runnable() {
			public void run() {
				Toast.makeText(MLSDK.getInstance().getContext(), tip, Toast.LENGTH_LONG).show();
			}
		});
	}

	private int REQUEST_CODE_PERMISSION = 1000;

	public void askPermission(Activity activity, String[] permissions) {
		// Nothing is requested below Android M. Results reach the activity's
		// onRequestPermissionsResult with REQUEST_CODE_PERMISSION.
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M && !hasPermission(activity, permissions)) {
			ActivityCompat.requestPermissions(activity, permissions, REQUEST_CODE_PERMISSION);
		}
	}

	/**
	 * 判断是否已经获取到全部所给权限
	 */
	public static boolean hasPermission(Activity context, String[] checkPermissions) {
		// Stays true for an empty array or below Android M, and returns false at the first
		// permission not granted.
		boolean result = true;
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
			for (String permission : checkPermissions) {
				result = ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
				if (!result) {
					return false;
				}
			}
		}
		return result;
	}

	private int getCurDayDate(long time) {
		SimpleDateFormat formatters = new SimpleDateFormat("yyyyMMdd");
		Date date = new Date(time);
		String dateStrs = formatters.format(date);
		// The yyyyMMdd text becomes an eight-digit int, so later days compare as larger numbers
		// and the same day compares equal.
		int dateInt = Integer.parseInt(dateStrs);
		return dateInt;
	}

}

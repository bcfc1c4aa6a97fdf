/*
 * Keeps one process-wide record of who is using the app: either an account signed in with a phone
 * number and password, or a device-wide anonymous id. A login runs the remote call on an
 * AsyncTask. Back on the main thread it sets the event logger and records the status. On success,
 * or when no retry is due, it then reloads the product order and the download service's product
 * list and tells every registered UserCallback. A failed automatic login instead retries after 15
 * seconds through the Handler, and keeps retrying while still not logged in. Order changes from a
 * refresh, a level choice or logout go to the OrderCallback list.
 */
package com.dalrovo.english.user;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Handler;
import android.util.Pair;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.dalrovo.english.R;
import com.dalrovo.english.ZMApplication;
import com.dalrovo.english.bean.ProductOrder;
import com.dalrovo.english.dialog.SelectLevelDialog;
import com.dalrovo.english.event.BookEvent;
import com.dalrovo.english.event.EventLogger;
import com.dalrovo.english.event.EventType;
import com.dalrovo.english.util.FileUtil;
import com.dalrovo.english.util.Network;
import com.dalrovo.english.www.YunAdapter;

import java.io.File;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class User {
	/**
	 * Parallel to PORTRAIT_NAMES: the drawable at index i is saved under the name at the same
	 * index, so both arrays must keep the same order and length.
	 */
	public static final int[] PORTRAIT_RES = { 
		R.drawable.boy0, 
		R.drawable.boy1, 
		R.drawable.boy2, 
		R.drawable.girl0, 
		R.drawable.girl1, 
		R.drawable.girl2
	};
	
	public static final String[] PORTRAIT_NAMES = {
		"boy0", "boy1", "boy2", "girl0", "girl1", "girl2"
	};
	
	private static final String KEY_ANONYMOUSE_ID = "ANONYMOUSE_ID";
	private static final String KEY_PHONE = "phone_number";
	private static final String KEY_PASSWORD = "password";

	/**
	 * NOT_LOGIN is the start and post-logout state, LOGGING is set while a request is in flight,
	 * and autoLogin itself produces NO_CACHE and NO_NETWORK.
	 */
	public static enum USER_LOGIN_CODE {
		NOT_LOGIN,
		NO_CACHE,
		NO_NETWORK,
		TIME_OUT,
		UNAUTHORIZED,
		NETWORK_ERORR,
		UNKNOWN_REASON,
		LOGGING,
		SUCCESS;
	}

	@SuppressWarnings("unused")
	public static class JsonUserTable {
		public List<JsonUser> results;
	}

	@SuppressWarnings("unused")
	public static class JsonUser {
		public String district;
		public String password;
		public String phone_number;
		public Integer identity;
		public Integer login_count;
		public String objectId;
		public String updatedAt;
	}

	public static interface UserCallback {
		void OnLogin(User user, USER_LOGIN_CODE code);

		void OnLogout();
	}
	
	/**
	 * AfterGetOrder may receive null when no order exists or after logout.
	 */
	public static interface OrderCallback {
		void AfterGetOrder(ProductOrder order);
		void AfterChooseBookLevel(Boolean isSuccess, ProductOrder order);
	}

	private static User instance = null;
	private List<UserCallback> callbacks;
	private List<OrderCallback> orderCallbacks;
	/**
	 * Latest login outcome, replayed to each UserCallback as it is added.
	 */
	private USER_LOGIN_CODE status;
	
	private ProductOrder mProductOrder;
	/**
	 * Stays -1 until a login succeeds, and is reset to -1 on logout.
	 */
	private int mUserId = -1;
	private String mPhoneNumber;
	private int mLoginCount;
	/**
	 * Stays null until login, autoLogin or logout has set it, so star counts must not be requested
	 * before that.
	 */
	public EventLogger mEventLogger;
	
	private boolean isLogged;

	private String anonymouseId;
	
	private Context context;
	SharedPreferences preferences;
	/**
	 * Built on the thread that first creates the singleton, so that thread needs a Looper; the
	 * retry and reload delays post to it.
	 */
	private Handler handler;

	Map<String, Integer> portraitResources;
	private User(Context context) {
		this.context = context;
		
		this.isLogged = false;
		preferences = context.getSharedPreferences("USER", Context.MODE_PRIVATE);
		anonymouseId = loadIdForAnonymousUser();
		status = USER_LOGIN_CODE.NOT_LOGIN;
		
		callbacks = new ArrayList<User.UserCallback>();
		orderCallbacks = new ArrayList<User.OrderCallback>();
		
		handler = new Handler();

		portraitResources = new HashMap<String, Integer>();
		portraitResources.put("boy0", R.drawable.boy0);
		portraitResources.put("boy1", R.drawable.boy1);
		portraitResources.put("boy2", R.drawable.boy2);
		portraitResources.put("girl0", R.drawable.girl0);
		portraitResources.put("girl1", R.drawable.girl1);
		portraitResources.put("girl2", R.drawable.girl2);
	}

	private String getCachedAnonumousId() {
		File file = FileUtil.getSdCardHome();
		File userFile = new File(file, "userid");
		
		String id = null;
		if (!userFile.exists()) {
			return null;
		}

		id = FileUtil.readFile(userFile).trim();
		if (id.isEmpty()) {
			return null;
		}
		
		return id;
	}
	
	/**
	 * Looks in the cache file first, then preferences, and only then makes a random UUID. Either
	 * way the id ends up in preferences. An id from preferences or a new one is also written to
	 * the userid file under the external storage directory.
	 */
	private String loadIdForAnonymousUser() {
		String cachId = getCachedAnonumousId();
		
		if (cachId == null) {
			cachId = preferences.getString(KEY_ANONYMOUSE_ID, null);
			if (cachId == null) {
				cachId = UUID.randomUUID().toString();
				preferences.edit().putString(KEY_ANONYMOUSE_ID, cachId).commit();
			}
			
			File sdcard = Environment.getExternalStorageDirectory();
			File dir = new File(sdcard.getAbsolutePath(), "com.dalrovo.english.dbei");
			if (!dir.exists()) {
				dir.mkdirs();
			}
			
			File cachFile = new File(dir, "userid");
			FileUtil.writeFile(cachFile, cachId);
			
		} else {
			// the id came from the cache file; keep a copy in preferences too
			String id = preferences.getString(KEY_ANONYMOUSE_ID, null);
			if (id == null) {
				preferences.edit().putString(KEY_ANONYMOUSE_ID, cachId).commit();
			}
		}
		return cachId;
	}
	

	public synchronized void removeCallback(UserCallback callback) {
		callbacks.remove(callback);
	}

	/**
	 * Calls the new callback at once with the current status, so a listener added after login
	 * still learns the result.
	 */
	public synchronized void addCallback(UserCallback callback) {
		callbacks.add(callback);
		callback.OnLogin(this, status);
	}
	
	public synchronized void removeOrderCallback(OrderCallback callback) {
		orderCallbacks.remove(callback);
	}

	/**
	 * Delivers the current order at once, which may be null if none has been fetched.
	 */
	public synchronized void addOrderCallback(OrderCallback callback) {
		orderCallbacks.add(callback);
		callback.AfterGetOrder(mProductOrder);
	}
	
	public boolean isLoggedIn() {
		return isLogged;
	}

	public int getUserId() {
		return mUserId;
	}
	
	/**
	 * Logged-in users are identified by their numeric id as text, everyone else by the anonymous
	 * id; server calls and product reloads use this value.
	 */
	public String getUserIdString() {
		if (isLogged)
			return String.valueOf(mUserId);
		else
			return anonymouseId;
	}

	public String getPhoneNumber() {
		return mPhoneNumber;
	}

	public int getLoginCount() {
		return mLoginCount;
	}
	
	public EventLogger getEventLogger() {
		return mEventLogger;
	}

	/**
	 * Lazy singleton: the context from the first call is kept and later contexts are ignored.
	 */
	public static User getUserInstance(Context context) {
		if (instance == null) {
			instance = new User(context);
		}
		return instance;
	}

	public void persistUserInfo(String phone, String password) {
		preferences.edit().putString(KEY_PHONE, phone).commit();
		preferences.edit().putString(KEY_PASSWORD, password).commit();
	}
	
	public int getPortraitResource() {
		if (isLoggedIn()) {
			// A missing preference falls back to boy0, and an unknown stored name also maps to the
			// boy0 drawable.
			String portname = preferences.getString("portrait", PORTRAIT_NAMES[0]);
			Integer resource = portraitResources.get(portname);
			if (resource == null) {
				resource = R.drawable.boy0;
			} 
			
			return resource;
			
		} else {
			return R.drawable.anonymous;
		}
	}
	
	/**
	 * Stores the name, not the resource id; a resource that is not in PORTRAIT_RES stores nothing.
	 */
	public void setPortraitResource(int resource) {
		for (int i = 0; i < PORTRAIT_RES.length; i++) {
			if (PORTRAIT_RES[i] == resource) {
				preferences.edit().putString("portrait", PORTRAIT_NAMES[i]).commit();
			}
		}
	}
	
	public boolean isBookFinished(String bookId, String bookName) {
		return getStarCount(bookId, bookName) == 3;
	}
	
	/**
	 * Counts the distinct action types recorded for the finished book, with auto and manual
	 * reading together worth one star, and caps the total at 3. For example, AutoRead, ManualRead
	 * and one other action give 3 - 1 = 2 stars.
	 */
	public int getStarCount(String bookId, String bookName) {
		BookEvent.FinishedAction action = mEventLogger.getBookEvent().getFinishedAction(bookId, bookName);
		int count = action.actions.size();
		
		if (action.actions.containsKey(EventType.Book_AutoRead)
			&& action.actions.containsKey(EventType.Book_ManualRead)) {
			count--;
		}
		
		if (count > 3) {
			count = 3;
		}
		
		return count;
	}
	
	public void login(final String phonenumber, final String password, final boolean isAutoLogging) {
		// Set before the task starts, so a callback added in the meantime sees LOGGING.
		status = USER_LOGIN_CODE.LOGGING;
		AsyncTask<Void, Void, USER_LOGIN_CODE> loginTask = new AsyncTask<Void, Void, USER_LOGIN_CODE>() {

			@Override
			protected USER_LOGIN_CODE doInBackground(Void... params) {
				
				// Runs off the main thread; on success the user fields and the saved credentials
				// are updated here, before onPostExecute.
				Pair<USER_LOGIN_CODE, String> data = YunAdapter.login(phonenumber, password);
				if (data.first == USER_LOGIN_CODE.SUCCESS) {
					// parse user info
					Gson gson = new Gson();
					Type fooType = new TypeToken<JsonUser>() {
					}.getType();

					JsonUser user = gson.fromJson(data.second, fooType); 
					
					mPhoneNumber = user.phone_number;
					mUserId = user.identity;
					mLoginCount = user.login_count;
					mEventLogger = new EventLogger(String.valueOf(mUserId));

					// persist user info
					persistUserInfo(mPhoneNumber, password);
					
				} 
				
				return data.first;
			}

			@Override
			protected void onPostExecute(USER_LOGIN_CODE result) {
				if (result == USER_LOGIN_CODE.SUCCESS) {
					// Recreated on the main thread for both outcomes, so a failed login falls back
					// to logging under the anonymous id.
					mEventLogger = new EventLogger(String.valueOf(mUserId));
				
				} else {
					mEventLogger = new EventLogger(anonymouseId);
				}
				processLoginResponse(result, isAutoLogging);
			}

		};
		
		loginTask.execute();
	}

	public void logout() {
		YunAdapter.logout();
		
		preferences.edit().remove(KEY_PHONE).commit();
		preferences.edit().remove(KEY_PASSWORD).commit();

		mEventLogger = new EventLogger(anonymouseId);
		
		mProductOrder = null;
		mUserId = -1;
		mPhoneNumber = null;
		
		// Order listeners hear about the cleared order before user listeners get OnLogout.
		for (OrderCallback callback : orderCallbacks) {
			callback.AfterGetOrder(mProductOrder);
		}
		
		this.isLogged = false;
		this.status = USER_LOGIN_CODE.NOT_LOGIN;
		for (UserCallback callback : callbacks) {
			callback.OnLogout();
		}
		
		// Runs after isLogged is cleared, so products reload under the anonymous id.
		ZMApplication.getInstance().downloadService.reloadUserProducts(getUserIdString());
	}

	public void autoLogin() {
		String phone = preferences.getString(KEY_PHONE, null);
		String password = preferences.getString(KEY_PASSWORD, null);
		// With no saved credentials the result is NO_CACHE, which processLoginResponse does not
		// retry.
		if (phone == null || password == null) {
			mEventLogger = new EventLogger(anonymouseId);
			processLoginResponse(USER_LOGIN_CODE.NO_CACHE, true);
			return;
		}

		// NO_NETWORK is passed with isAutoLogging true, so it starts the 15-second retry.
		if (!Network.isNetworkAvailable(context)) {
			mEventLogger = new EventLogger(anonymouseId);
			processLoginResponse(USER_LOGIN_CODE.NO_NETWORK, true);
			return;
		}

		login(phone, password, true);
	}

	private synchronized void processLoginResponse(USER_LOGIN_CODE code, boolean isAutoLogging) {
		// Only SUCCESS counts as logged in; any other code clears isLogged.
		this.isLogged = code == USER_LOGIN_CODE.SUCCESS ? true : false;
		status = code;
		
		// 如果是自动登录并且登录失败，15秒后重试
		if (isAutoLogging 
			&& code != USER_LOGIN_CODE.NO_CACHE 
			&& code != USER_LOGIN_CODE.SUCCESS) {
			
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					// Skips the retry if a manual login succeeded during the wait.
					if (!isLogged) {
						autoLogin();
					}
				}
			}, 15000);
			
		} else {
			// Successes, NO_CACHE and failed manual logins land here. refreshOrderInfo returns at
			// once unless logged in, and listeners hear the code even when it is a failure.
			refreshOrderInfo();
			
			// The download service may not exist yet; one retry is made after one second, with no
			// further check.
			if (ZMApplication.getInstance().downloadService == null) {
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						ZMApplication.getInstance().downloadService.reloadUserProducts(getUserIdString());
					}
				}, 1000);
			} else {
				ZMApplication.getInstance().downloadService.reloadUserProducts(getUserIdString());
			}
			for (UserCallback callback : callbacks) {
				callback.OnLogin(this, code);
			}
		}
	}

	public void chooseBookLevel(Context mainActivity, final ProductOrder order) {
		Gson gson = new Gson();
		Type fooType = new TypeToken<List<ProductOrder.JsonProductLevelChoiceData>>() { }.getType();
		// order.product_data holds a JSON list of level choices that feeds the dialog.
		final List<ProductOrder.JsonProductLevelChoiceData> datas = gson.fromJson(order.product_data, fooType);
		
		final SelectLevelDialog selectLevelDialog = new SelectLevelDialog(mainActivity, order.product_description, datas);
		selectLevelDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				final String selectedLevel = selectLevelDialog.getSelectedLevel();
				final String levelDescript = selectLevelDialog.getSelectedLevelDescript();
				// A dialog dismissed without a choice sends nothing and notifies no one.
				if (selectedLevel == null) {
					return ;
				}
				
				
				AsyncTask<Void, Void, Boolean> task = new AsyncTask<Void, Void, Boolean>() {
					@Override
					protected Boolean doInBackground(Void... params) {
						Boolean isSuccess = YunAdapter.setBookLevel(getUserIdString(), order.order_id, selectedLevel);
						return isSuccess;
					}
					
					@Override
					protected void onPostExecute(Boolean isSuccess) {
						super.onPostExecute(isSuccess);
						if (isSuccess) {
							// Writes to the cached mProductOrder, not to the order argument.
							mProductOrder.product_identity = selectedLevel;
							mProductOrder.product_description = levelDescript;
							
							ZMApplication.getInstance().downloadService.reloadUserProducts(getUserIdString());
						}
						
						// Listeners are told on both success and failure.
						for (OrderCallback callback : orderCallbacks) {
							callback.AfterChooseBookLevel(isSuccess, mProductOrder);
						}
					}
				};
				task.execute();
			}
		});
		selectLevelDialog.show();
	}
	
	
	public void refreshOrderInfo() {
		if (!isLoggedIn()) {
			return ;
		}
		
		AsyncTask<Void, Void, ProductOrder> task = new AsyncTask<Void, Void, ProductOrder>() {
			@Override
			protected ProductOrder doInBackground(Void... params) {
				String result = YunAdapter.queryOrderInfoByAscendDate(getUserIdString());
				ProductOrder order = null;
				
				if (result == null || result.isEmpty()) {
					return null;
				}
				
				// Dates in the order JSON are parsed with this pattern.
				Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create();
				Type fooType = new TypeToken<ProductOrder>() { }.getType();
				order = (ProductOrder) gson.fromJson(result, fooType);
				
				// An order without order_id is treated as no order.
				if (order == null || order.order_id == null) {
					return null;
				} else {
					return order;
				}
			}
			
			@Override
			protected void onPostExecute(ProductOrder result) {
				super.onPostExecute(result);
				
				// Replaces the cached order even with null, so an empty or failed query clears it.
				mProductOrder = result;
				
				// 通知回调
				for (OrderCallback callback : orderCallbacks) {
					callback.AfterGetOrder(mProductOrder);
				}
			}
		};
		
		task.execute();
	}
	
}

/*
 * Runs as a started background service that polls for new messages every 10 seconds while a user
 * is logged in. Each tick sends the known message ids, saves the returned batch, and acts on each
 * message by type: type 1 may open a confirm dialog, types 2 and 4 trigger a silent re-login plus
 * a notification, and any other type only a notification. A single Handler runnable drives the
 * loop; onStartCommand resets it so one loop exists, and onDestroy starts the service again.
 */
package com.calvitix.lover.model.service;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.view.ContextThemeWrapper;
import android.view.WindowManager;
import android.widget.Toast;

import com.calvitix.lover.R;
import com.calvitix.lover.common.Constants;
import com.calvitix.lover.common.util.CallbackListener;
import com.calvitix.lover.common.util.CustomToast;
import com.calvitix.lover.common.util.Log;
import com.calvitix.lover.common.util.LoginInfoManage;
import com.calvitix.lover.common.util.MD5Util;
import com.calvitix.lover.common.util.MessageUtil;
import com.calvitix.lover.common.util.UILApplication;
import com.calvitix.lover.common.util.WelcomeActivityInstance;
import com.calvitix.lover.model.LoveModel;
import com.calvitix.lover.view.activity.MainTabActivity;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

//本地服务
public class LocalService extends Service {
	/**
	 * Recreated on every tick in loverService and used again by the response callback when it
	 * saves the batch.
	 */
	private MessageUtil messageUtil;

	/**
	 * Bound to the thread that constructs the service, which for an Android Service is the main
	 * thread, so the runnable and loverService run there.
	 */
	private final Handler handler = new Handler();
	/**
	 * Each run polls once and then schedules itself again, so the loop continues until
	 * removeCallbacks drops the pending run.
	 */
	private Runnable runnable = new Runnable() {
		@Override
		public void run() { // 定时要执行的内容
			Log.e("Message", "now get new message");
			loverService();
			handler.postDelayed(this, 10000); // 重新启动服务 时间 10s
		}
	};
	private String userName;
	private String password;
	/**
	 * Read from the start extras but replaced on every tick by loverService, which takes the id
	 * from LoginInfoManage.
	 */
	private String userId;

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// The restart from onDestroy sends an intent with no extras, so bundle is null there and
		// the fields keep their earlier values.
		if (intent != null) {
			Bundle bundle = intent.getExtras();
			if (bundle != null) {
				// With a WX_LOGIN_ID extra, that id fills both userName and password and is not
				// hashed; otherwise the plain password extra is MD5-encoded.
				if (bundle.getString(Constants.WX_LOGIN_ID) != null) {
					userName = bundle.getString(Constants.WX_LOGIN_ID);
					password = bundle.getString(Constants.WX_LOGIN_ID);
				}else{
				userName = bundle.getString("userName");
				password = bundle.getString("password");
				// 密码加密
				password = MD5Util.encode(password);
				}
				userId = bundle.getString("userId");
			}
		}
		// Removing first means a second start command replaces the pending run instead of adding a
		// second loop that would poll twice as often.
		handler.removeCallbacks(runnable); // 再次启动时只保留一个轮询
		handler.postDelayed(runnable, 10000); // 启动的时候不开始计时
		return super.onStartCommand(intent, Service.START_STICKY, startId);
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onDestroy() {
		handler.removeCallbacks(runnable);// 将定时器无效化。
		stopForeground(true);// 停止掉前台服务
		// Starting the service again through the application context means every destroy,
		// including one that follows stopLocalService, is followed by a fresh start with no
		// extras.
		Intent intent = new Intent(UILApplication.getInstance(),
				LocalService.class); // 设置抽象的Intent
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		UILApplication.getInstance().startService(intent); // 开启服务
		super.onDestroy();
	}

	/**
	 * Cancels the pending poll before stopSelf; the onDestroy that follows still starts a new
	 * instance.
	 */
	public void stopLocalService() {
		handler.removeCallbacks(runnable);// 将定时器无效化。
		this.stopSelf();
	}

	// 创建前台通知
	@SuppressLint("NewApi")
	private void showNotification(String content) {
		// Builds a notification that opens MainTabActivity, makes the service foreground with it
		// and posts it; the title is the app name and the text is the message content.
		NotificationManager notificationManager = (NotificationManager) LocalService.this
				.getSystemService(Context.NOTIFICATION_SERVICE);// 获取系统通知管理器

		// The current time in milliseconds, cast to int, serves as the notification id, so calls
		// made in different milliseconds normally get different ids and add a new notification
		// rather than replacing an earlier one.
		long when = System.currentTimeMillis();
		Notification.Builder notificationBuild = new Notification.Builder(
				getApplicationContext());

		Intent messageIntent = new Intent(LocalService.this.getApplicationContext(),
				MainTabActivity.class);// 跳转到主界面
		PendingIntent messagePendingIntent = null;
		if (messageIntent != null) {
			messagePendingIntent = PendingIntent.getActivity(LocalService.this, 0,
					messageIntent, 0);
		}
		
		if (notificationBuild != null && messagePendingIntent != null) {// 显示图标
			CharSequence contentTitle = LocalService.this.getString(R.string.app_name);
			CharSequence contentText = content;
			// A value equal to the literal text "null" is skipped like a missing one, leaving that
			// title or text unset.
			if (contentTitle != null && !contentTitle.equals("null")) {
				notificationBuild.setTicker(contentTitle);
				notificationBuild.setContentTitle(contentTitle);
			}

			if (contentText != null && !contentText.equals("null")) {
				notificationBuild.setContentText(contentText);
			}
			// Tapping the notification opens the main screen and removes the notification.
			notificationBuild.setAutoCancel(true);
			notificationBuild.setContentIntent(messagePendingIntent);
			notificationBuild
					.setSmallIcon(R.drawable.ic_launcher);

			Notification myNotification = null;

			myNotification = notificationBuild.build();
			myNotification.flags |= Notification.FLAG_SHOW_LIGHTS;
			// DEFAULT_ALL turns on the default sound, vibration and lights.
			myNotification.defaults = Notification.DEFAULT_ALL;

			// 让该service前台运行，避免手机休眠时系统自动杀掉该服务
			// 如果 id 为 0 ，那么状态栏的 notification 将不会显示。
			LocalService.this.startForeground((int) when, myNotification);

			notificationManager.notify((int) when, myNotification);
		}
	}

	/**
	 * One poll: resolves the logged-in user, sends the known message ids to getNewMessage, and
	 * handles the reply asynchronously in the callback.
	 */
	private void loverService() {
		// Reset each tick so that with no logged-in id, or an id stored as the text "null",
		// nothing is requested.
		userId = null;
		if (LoginInfoManage.getInstance().getUserInfo().get("id") != null&& !LoginInfoManage.getInstance().getUserInfo().get("id").equals("null")) {
			userId = LoginInfoManage.getInstance().getUserInfo().get("id") + "";
		}
		if (userId != null) {

			
			messageUtil = new MessageUtil(getApplicationContext());
			if (messageUtil != null) {
				// Each id is followed by a semicolon, e.g. ids 12 and 15 give "12;15;", and no
				// stored ids give an empty string.
				List<String> sendId = messageUtil.getMessageId();
				String messageIds="";
				for (int i = 0; i < sendId.size(); i++) {
		
					String messageId=sendId.get(i);
					messageIds = messageIds + messageId + ";";
				}
				LoveModel.getInstance().getMessageService()
						.getNewMessage(userId, messageIds, new CallbackListener() {
							@Override
							public void onError(String error) {
								// A failed poll only shows a short toast; the next tick still runs
								// because rescheduling happens in the runnable, not here.
								Toast.makeText(getApplicationContext(), error,
										Toast.LENGTH_SHORT).show();
							}

							@Override
							public void onCallback(Object result) {
								final JSONObject messages = (JSONObject) result;
								// Any JSONException, such as a reply without a result array or a
								// message without a type, ends handling of the whole batch and
								// skips the messages after it.
								try {
									if (messages == null
											|| messages.equals("null")
											|| messages.getJSONArray("result") == null)
										;
									else {
										final JSONArray messageArray = messages
												.getJSONArray("result");
										// The full batch goes to saveMessage before any
										// per-message handling, so a message that later fails has
										// still been handed over for storage.
										messageUtil.saveMessage(messages
												.getJSONArray("result"));

										for (int i = 0; i < messageArray
												.length(); i++) {
											// Final so the nested callbacks and dialog listeners
											// can read its relationid and content later.
											final JSONObject message = messageArray
													.getJSONObject(i);
											
											// Type 1 is a connection request: it posts no
											// notification, only a dialog when shouldShowAsking
											// returns "1".
											if (message.getString("type").equals(
													"1")) {// 判断是否要显示联接请求
												LoveModel.getInstance()
														.getMessageService()
														.shouldShowAsking(
																message.getString("relationid"),
																new CallbackListener() {
																	@Override
																	public void onError(
																			String error) {
																		
																	}

																	@Override
																	public void onCallback(
																			Object result) {
																		try {
																			JSONObject shouldResult = (JSONObject) result;
																			// Only a result of "1" opens the dialog; any other
																			// value drops the request silently.
																			if (shouldResult
																					.getString("result").equals(
																							"1")) {
																				AlertDialog.Builder alertDialog;
																				// A live welcome activity gives the dialog an
																				// activity window; otherwise the application context
																				// is used and the window is later made a system
																				// alert so a service can show it.
																				if(WelcomeActivityInstance.getInstance().welcomeActivity!=null){
																					alertDialog = new AlertDialog.Builder(
																							new ContextThemeWrapper(WelcomeActivityInstance.getInstance().welcomeActivity,
																									R.style.holoDialog));
																				}else{
																					alertDialog = new AlertDialog.Builder(
																							new ContextThemeWrapper(getApplicationContext(),
																									R.style.holoDialog));
																				}
																				
																				alertDialog
																						.setMessage(message
																								.getString("content"));
																				alertDialog
																						.setTitle("恋爱基金");
																				alertDialog
																						.setPositiveButton(
																								"联接",
																								new DialogInterface.OnClickListener() {
																									@Override
																									public void onClick(
																											DialogInterface dialog,
																											int which) {
																										
																										try {
																											// Status "2" accepts the request; the call is
																											// asynchronous, so the dialog is dismissed right
																											// away without waiting for the reply.
																											LoveModel.getInstance().getMessageService()
																													.setRelationStatus(
																															message.getString("relationid"),
																															"2",
																															new CallbackListener() {
																																@Override
																																public void onError(
																																		String error) {
																																	CustomToast.makeText(getApplicationContext(), "联接失败",
																																			3000).show();
																																}

																																@Override
																																public void onCallback(
																																		Object result) {

																																	JSONObject object = (JSONObject) result;
																																	
																																	try {
																																		// Only a returned status of "2" counts as success;
																																		// the re-login then reuses the name and password
																																		// saved in the "user" preferences, with an empty
																																		// string for any missing entry, and ignores its
																																		// outcome.
																																		if (object.getJSONObject("result").getString("status").equals("2")) {
																																			CustomToast.makeText(getApplicationContext(), "联接成功",
																																					3000).show();
																																			SharedPreferences sharedPreferences = getSharedPreferences("user", MODE_PRIVATE);
																																			String userName = sharedPreferences.getString("name", "");
																																			String password = sharedPreferences.getString("password", "");
																																			LoveModel.getInstance().getUserService().login(
																																					userName, 
																																					password, 
																																					new CallbackListener(){

																																						@Override
																																						public void onError(
																																								String error) {
																																						}

																																						@Override
																																						public void onCallback(
																																								Object result) {
																																						}
																																				
																																			});
																																		}
																																	} catch (JSONException e) {
																																		e.printStackTrace();
																																	}
																																}
																															 }
																														);
																										} catch (JSONException e) {
																											e.printStackTrace();
																										}
																										dialog.dismiss();
																									}
																								});
																				alertDialog
																						.setNegativeButton(
																								"取消",
																								new DialogInterface.OnClickListener() {
																									@Override
																									public void onClick(
																											DialogInterface dialog,
																											int which) {
																										// Cancel only closes the dialog and sends no status
																										// change.
																										dialog.dismiss();
																									}
																								});
																				Dialog alert = alertDialog
																						.create();
																				// TYPE_SYSTEM_ALERT lets the dialog appear without
																				// an activity; on Android this needs the system
																				// alert window permission.
																				if(WelcomeActivityInstance.getInstance().welcomeActivity== null){
																					alert.getWindow()
																							.setType(
																									WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
																				}
																				alert.show();
																			}
																		} catch (JSONException e) {
																			e.printStackTrace();
																		}
																	}
																});

											}else if(message.getString("type").equals("2")){//绑定自动刷新数据
												// Types 2 and 4 run the same silent re-login with
												// the stored credentials and then notify; the login
												// result, including errors, is ignored.
												SharedPreferences sharedPreferences = getSharedPreferences("user", MODE_PRIVATE);
												String userName = sharedPreferences.getString("name", "");
												String password = sharedPreferences.getString("password", "");
												LoveModel.getInstance().getUserService().login(
														userName, 
														password, 
														new CallbackListener(){

															@Override
															public void onError(
																	String error) {
															}

															@Override
															public void onCallback(
																	Object result) {
															}
													
												});
												showNotification(message.getString("content"));
											}else if(message.getString("type").equals("4")){//绑定自动刷新数据
												SharedPreferences sharedPreferences = getSharedPreferences("user", MODE_PRIVATE);
												String userName = sharedPreferences.getString("name", "");
												String password = sharedPreferences.getString("password", "");
												LoveModel.getInstance().getUserService().login(
														userName, 
														password, 
														new CallbackListener(){

															@Override
															public void onError(
																	String error) {
															}

															@Override
															public void onCallback(
																	Object result) {
															}
													
												});
												showNotification(message.getString("content"));
											}else{
											// Every other type, including an unknown one, only
											// posts a notification with the message content.
											showNotification(message.getString("content"));
											}
										}
									}
								} catch (JSONException e) {
									// A parse failure is printed and ends this tick; the next poll
									// is the only retry.
									e.printStackTrace();
								}
							}
						});
			}
		}
	}
}

/*
 * Posts scheduled local notifications from a sticky Android service. A start command brings a list
 * of entries, either in the intent's "LocalNotificationList" extra or, when the intent or its
 * extras are null, from JSON read through InitresView.readPushService and parsed by
 * MainActivity.getNotificationList. setNotification stores the list, clears earlier notifications
 * and starts MessageThread. Every two seconds the thread posts each entry whose hour, minute and
 * weekday match the time in GMT+8, unless the app's process is in the foreground. onDestroy stops
 * the thread by clearing its running flag.
 */
package com.evmeren.rxjh;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

import org.json.JSONException;

public class MessageService extends Service{

    public final static String TAG = "RXJH_Message_Server";
    //保存游戏的本地推送消息列表
    private ArrayList<LocalNotification> localNotificationList = null;
    private MessageThread messageThread = null;
    //通知消息ID
    private int messageNotificationID = 1000;
    private NotificationManager messageNotificatioManager = null;

    public IBinder onBind(Intent arg0) {
        return null;
    }

    public void onCreate() {
        Log.i(TAG,"MessageService.onCreate");
    }
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.i(TAG, "onStartCommand start by intent");
        // Only one polling thread is kept: while one exists, any later start command is ignored,
        // including one carrying a new list, until stopMessageThread clears the field.
        if (messageThread != null) {
            Log.i(TAG,"messageThread not null, return");
            return START_STICKY;
        }
        if (intent != null) {
            Bundle bundle = intent.getExtras();
            if (bundle != null) {
                ArrayList<LocalNotification> list = bundle.getParcelableArrayList("LocalNotificationList");
                // An intent whose extras hold no list, or an empty one, starts nothing; only a
                // null bundle falls through to autoStart.
                if (list != null && list.size() != 0) {
                    setNotification(list);
                    super.onStartCommand(intent, flags, startId);
                }
            }else {
                autoStart();
            }
        }else { //判断为service自己启动，会发送一个null的intent
            autoStart();
        }
        // START_STICKY asks the system to recreate the service after it is killed, and that
        // restart arrives with a null intent, which leads to autoStart.
        return START_STICKY;
    }

    public void onDestroy(){
        Log.i(TAG, "MessageService.onDestroy");
        stopMessageThread();
    }

    /**
     * A missing file, a parse error or a read error leaves the thread unstarted; the errors are
     * only logged.
     */
    public void autoStart() {
        Log.i(TAG, "onStartCommand auto start");
        try {
            String jsonString = InitresView.readPushService();
            Log.i(TAG, "auto start jsonString:" + jsonString);
            if (jsonString != null) {
                try {
                    ArrayList<LocalNotification> list = MainActivity.getNotificationList(jsonString);
                    if (list != null && list.size() != 0) {
                        setNotification(list);
                    }else {
                        Log.i(TAG, "autoStart list is null or empty");
                    }
                }
                catch (JSONException ex) {
                    ex.printStackTrace();
                }
            }else {
                Log.i(TAG, "autoStart jsonString is null. File not found.");
            }

        }catch (IOException ex) {
            ex.printStackTrace();
        }
    }

    public void setNotification(ArrayList<LocalNotification> list) {
        if (list != null && list.size() != 0) {
            Log.i(TAG, "MessageService.setNotification");
            localNotificationList = list;
            // cancelAll removes notifications posted earlier, so a new list starts from a clean
            // tray.
            messageNotificatioManager = (NotificationManager)getSystemService(android.content.Context.NOTIFICATION_SERVICE);

            messageNotificatioManager.cancelAll();

            messageThread = new MessageThread();
            messageThread.isRunning = true;
            messageThread.start();
        }
    }

    /**
     * Clearing the flag only asks the thread to stop; it checks the flag at the top of its loop,
     * so it can finish a pass already under way.
     */
    public void stopMessageThread() {
        if (messageThread != null) {
            messageThread.isRunning = false;
            messageNotificatioManager.cancelAll();
        }
        messageThread = null;
    }
    
    /**
     * Returns true only when a process named exactly after the package is at
     * IMPORTANCE_FOREGROUND; a null process list gives false.
     */
    public boolean checkGameIsRunning() {
    	boolean result = false;
    	ActivityManager myManager = (ActivityManager) getApplicationContext().getSystemService(
    			Context.ACTIVITY_SERVICE);
    	
    	String myPkgName = getApplicationContext().getPackageName();
    	List<RunningAppProcessInfo> runningAppProcesses = myManager.getRunningAppProcesses();
    	if (runningAppProcesses != null) {
    		for (RunningAppProcessInfo info : runningAppProcesses) {
    			if (info.processName.equals(myPkgName)) {
    				if (info.importance == RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
    					result = true;
    					break;
    				}
    			}
    		}
    	}

    	return result;
    }

    //消息发送处理线程
    class MessageThread extends Thread
    {
        /**
         * volatile, so the loop sees the false written by stopMessageThread on another thread.
         */
        public volatile boolean isRunning = true;
        public void run() {
            while (isRunning && localNotificationList != null) {
                try {
                	if (localNotificationList.size() != 0) {
	                    // At one pass about every two seconds, a matching minute is seen roughly
	                    // 30 times, and isSend is what keeps it to one post.
	                    Thread.sleep(2000);
	                    // Hours and minutes in the entries are read in GMT+8, whatever the
	                    // device's own zone is.
	                    Calendar currentTime = Calendar.getInstance(TimeZone.getTimeZone("GMT+8"));
	                    for (int i = 0; i < localNotificationList.size(); i++) {
	                        LocalNotification pushNotification = localNotificationList.get(i);
	                        // Example: an entry at hour 20, minute 0 posts on the first pass at
	                        // 20:00 and sets isSend to 1. Later passes in that minute skip it, and
	                        // at 20:01 the else branch resets it.
	                        if (currentTime.get(Calendar.HOUR_OF_DAY) == pushNotification.hour && currentTime.get(Calendar.MINUTE) == pushNotification.min && pushNotification.isSend == 0) {
		                        // DAY_OF_WEEK runs 1 for Sunday to 7 for Saturday, so checkWeekday
		                        // receives 0 for Sunday through 6 for Saturday.
		                        if (pushNotification.checkWeekday(currentTime.get(Calendar.DAY_OF_WEEK) - 1)) {
		                            // When the game is in the foreground, nothing is posted and
		                            // isSend stays 0. If the game leaves the foreground before the
		                            // minute ends, the entry posts on a later pass.
		                            if (!checkGameIsRunning()) {
		                            	Log.i(TAG, "MessageService.MessageThread.notify");
		                            	pushNotification.isSend = 1;
		                            	Notification notification;
		                            	// Tapping the notification opens MainActivity, and
		                            	// auto-cancel removes it from the tray.
		                            	notification = new Notification.Builder(MessageService.this)
		                                    .setDefaults(Notification.DEFAULT_ALL)
		                                    .setSmallIcon(GlobalSettings.GetResID("drawable", "ic_launcher"))
		                                    .setContentTitle(pushNotification.title)
		                                    .setContentText(pushNotification.msg)
		                                    .setContentIntent(PendingIntent.getActivity(MessageService.this, 0, new Intent(
		                                        MessageService.this, MainActivity.class), 0))
		                                    .setAutoCancel(true)
		                                    .getNotification();
		                            	messageNotificatioManager.notify(messageNotificationID, notification);
		                            	
		                            	if ((messageNotificationID + 1) > Integer.MAX_VALUE) {
		                            		messageNotificationID = 1000;
		                            	} else {
		                            		messageNotificationID++;
		                            	}
		                            }
		                        }
	                        } else if (currentTime.get(Calendar.HOUR_OF_DAY) != pushNotification.hour || currentTime.get(Calendar.MINUTE) != pushNotification.min) {
	                            // Once its minute has passed the entry may post again, on its next day.
	                            pushNotification.isSend = 0;
	                        }
	                    }
                	}else {
                		// An emptied list ends the thread.
                		break;
                	}
                }
                catch (Exception ex) {
                    // Any failure, including an interrupt during the sleep, is logged and the loop
                    // carries on.
                    ex.printStackTrace();
                }
            }
        }
    }
}

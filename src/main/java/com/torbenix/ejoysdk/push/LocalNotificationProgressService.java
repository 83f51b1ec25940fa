/*
 * Runs as a started Android service that holds the app's download progress notification in the
 * foreground and reacts to notification actions sent as Intents. onStartCommand dispatches on the
 * Intent action. Notifications are looked up by task id in
 * LocalNotificationManager.progressNotificationMaps, a map shared with that manager that this
 * service also removes entries from or clears. ACTION_STOP_SERVICE and removal of the app task
 * both go through killService, which clears notifications, finishes the SDK's activity and ends
 * the process.
 */
package com.torbenix.ejoysdk.push;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;
import android.os.Process;

import com.torbenix.ejoysdk.EjoySDK;
import com.torbenix.ejoysdk.utils.LogUtil;

public class LocalNotificationProgressService extends Service {

    /**
     * Compared against incoming Intent actions. ProgressNotifiPassiveModePresenter also sets this
     * value as the task_action of every progress notification it builds.
     */
    public static String ACTION_STOP_SERVICE = "ACTION_STOP_SERVICE";

    /**
     * Stops the service and clears notifications the same way killService does, but leaves the
     * activity and the process running.
     */
    public static String ACTION_STOP_SERVICE_NOTIFICATION = "ACTION_STOP_SERVICE_NOTIFICATION";
    private static final String TAG = "LocalNotificationProgressService";

    /**
     * Created in onCreate, so it exists before any onStartCommand can dispatch ACTION_INVOKE_LUA
     * to it.
     */
    private LocalNotificationLuaActionHandler mLuaActionHandler;

    public LocalNotificationProgressService() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means clients can only start this service, not bind to it.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        mLuaActionHandler = new LocalNotificationLuaActionHandler();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        LogUtil.d(TAG, "onDestroy received");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        LogUtil.d(TAG, "onStartCommand received:" + intent.getAction());
        try {
            String intentAction = intent.getAction();
            LogUtil.i("ACTION_NOTI", intentAction);
            if ("ACTION_CREATE_NOTI".equals(intentAction)) {
                // A missing task_id reads as 0, which the check below rejects. The notification
                // must already be stored in the shared map under this id before this action
                // arrives.
                int taskId = intent.getIntExtra("task_id", 0);
                if (taskId > 0) {
                    Notification notification = LocalNotificationManager.progressNotificationMaps.get(taskId);
                    if (notification != null) {
                        startForeground(taskId, notification);
                    } else {
                        LogUtil.e("ACTION_NOTI", "startForeground notification is null");
                    }
                } else {
                    LogUtil.e("ACTION_NOTI", "taskId <= 0");
                }
            } else if ("ACTION_REMOVE_NOTI".equals(intentAction)) {
                // Leaves the foreground state and removes the notification even when task_id is
                // missing; only the map cleanup depends on a valid id.
                stopForeground(true);
                int taskId = intent.getIntExtra("task_id", 0);
                if (taskId > 0) {
                    LocalNotificationManager.progressNotificationMaps.remove(taskId);
                }

            } else if ("ACTION_STOP_FOREGROUND".equals(intentAction)) {
                LogUtil.d(TAG, "ACTION_STOP_FOREGROUND received, now begin stopForeground and stopSelf");
                // STOP_FOREGROUND_DETACH needs API 24. Older versions use stopForeground(false),
                // which also keeps the notification on screen after leaving the foreground.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    LogUtil.d(TAG, "ACTION_STOP_FOREGROUND received, stopForeground STOP_FOREGROUND_DETACH");
                    stopForeground(STOP_FOREGROUND_DETACH);
                } else {
                    LogUtil.d(TAG, "ACTION_STOP_FOREGROUND received, stopForeground false");
                    stopForeground(false);
                }
            } else if (ACTION_STOP_SERVICE.equals(intentAction)) {
                LogUtil.d(TAG, "ACTION_STOP_SERVICE received");
                killService();
            } else if (ACTION_STOP_SERVICE_NOTIFICATION.equals(intentAction)) {
                stopForeground(true);
                stopSelf();
                //删除 被动通知管理下的通知栏消息
                ((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
                LocalNotificationManager.progressNotificationMaps.clear();
            } else if ("ACTION_OPEN_NOTI".equals(intentAction)) {
                // 打开通知的动作在此无需处理
            } else if ("ACTION_INVOKE_LUA".equals(intentAction)) {
                String ext = intent.getStringExtra("ext");
                // A null result, for example from an unparsable ext, is logged and ignored.
                LocalNotificationLuaActionHandler.LuaAction action = LocalNotificationLuaActionHandler.LuaAction.parseLuaAction(ext);
                if (action != null) {
                    mLuaActionHandler.handle(action);
                } else {
                    LogUtil.e(TAG, "parse lua action failed for ext:" + ext);
                }

            }
        } catch (Exception exception) {
            // A failure while handling one action is printed and swallowed, so the method still
            // returns normally.
            exception.printStackTrace();
        }
        // START_NOT_STICKY: if the system kills the service, it is not recreated until a new start
        // command arrives.
        return START_NOT_STICKY;
    }

    /**
     * The steps run in this order because nothing after Process.killProcess runs. Notifications
     * and the shared map are cleared and the activity is finished before the process ends.
     */
    private void killService() {
        LogUtil.d(TAG, "foreground notification removed, now stop self");
        stopForeground(true);
        stopSelf();
        //删除 被动通知管理下的通知栏消息
        ((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
        LocalNotificationManager.progressNotificationMaps.clear();

        Activity mainActivity = EjoySDK.getInstance().getCtx();
        if (mainActivity != null) {
            LogUtil.d(TAG, "begin finish activity:" + mainActivity.getClass().getSimpleName());
            // finishAndRemoveTask needs API 21. Older versions can only finish the activity, which
            // leaves its task behind.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                mainActivity.finishAndRemoveTask();
            } else {
                mainActivity.finish();
            }
        } else {
            LogUtil.w(TAG, "activity finish skip, activity is not exists");
        }

        Process.killProcess(Process.myPid());
    }

    /**
     * task 被移除时，停止本 service 并结束进程
     */
    @Override
    public void onTaskRemoved(Intent rootIntent) {
        super.onTaskRemoved(rootIntent);
        LogUtil.d(TAG, "onTaskRemoved received now kill service");
        killService();
    }
}

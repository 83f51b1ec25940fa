/*
 * Turns download state events from EjoyHttp into a throttled progress-bar notification, shown only
 * while the SDK is in passive mode and stopped. setupPassiveModeNotificationPresenterInfo parses
 * an init JSON into a ProgressPresentInfo and registers a listener that forwards each event to it;
 * a later setup disables the previous listener. ProgressPresentInfo.onDownloadStateChange folds
 * each task's state into shared counters and sizes. updateNotification then sums those into a
 * downloaded size, speed and percentage, fills the text placeholders and hands the result to
 * LocalNotificationManager.
 */
package com.torbenix.ejoysdk.push;

import android.content.Context;
import android.text.TextUtils;

import com.torbenix.ejoysdk.EjoyHttp;
import com.torbenix.ejoysdk.EjoySDK;
import com.torbenix.ejoysdk.utils.EjoyUtils;
import com.torbenix.ejoysdk.utils.JsonUtil;
import com.torbenix.ejoysdk.utils.LogUtil;

import java.util.Iterator;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

import org.json.JSONObject;

/**
 * 被动模式下 监听下载状态变化，并以通知栏进度条展示下载进度
 */
public class ProgressNotifiPassiveModePresenter {

    private static final String TAG = "ProgressNotifiPassiveModePresenter";
    private static final long PROCESS_DOWNLOADING_INTERVAL = 1000;

    /**
     * Eagerly created singleton. Each setup call replaces the single live listener and info held
     * in the fields below.
     */
    private static ProgressNotifiPassiveModePresenter mInstance = new ProgressNotifiPassiveModePresenter();

    private PresenterDownloadStateChangeListener mDownloadStateChangeListener;

    private ProgressPresentInfo mProgressPresentInfo;

    private ProgressNotifiPassiveModePresenter() {

    }

    public static ProgressNotifiPassiveModePresenter getInstance() {
        return mInstance;
    }

    /**
     * Keeps a mutable reference to its info because this class never unregisters the listener. An
     * old listener is disabled by nulling the reference instead.
     */
    private static class PresenterDownloadStateChangeListener implements EjoyHttp.DownloadStateChangeListener {

        protected ProgressPresentInfo mProgressPresentInfo;

        public PresenterDownloadStateChangeListener(ProgressPresentInfo progressPresentInfo) {
            this.mProgressPresentInfo = progressPresentInfo;
        }

        @Override
        public void onDownloadStateChanged(String taskId, EjoyHttp.DownloadStateInfo info) {
            if (mProgressPresentInfo == null) {
                return;
            }
            mProgressPresentInfo.onDownloadStateChange(taskId, info);

        }
    }


    public void setProgressInfo(ProgressPresentInfo presentInfo) {

    }


    /**
     * Returns null when the init JSON has no present_info; by then the previous listener is
     * already disabled and no new one is registered. A listener is registered only when
     * downloading_list_info.task_ids exists, so without a task list the returned info receives no
     * events.
     */
    public ProgressPresentInfo setupPassiveModeNotificationPresenterInfo(Context context, JSONObject initJson) {
        if (mDownloadStateChangeListener != null) {
            // A new setup replaces the last one, whose listener stops updating.
            mDownloadStateChangeListener.mProgressPresentInfo = null;
        }
        mProgressPresentInfo = ProgressPresentInfo.parseInfo(initJson);
        if (mProgressPresentInfo == null) {
            return null;
        }

        if (mProgressPresentInfo.initProgressPresenterDownloadingList != null) {
            mDownloadStateChangeListener = new PresenterDownloadStateChangeListener(mProgressPresentInfo);
            EjoyHttp.registerDownloadStateChangeListener(mDownloadStateChangeListener);
        }
        return mProgressPresentInfo;
    }

    public static class NotificationPresentInfo {
        public String titleTxtPlaceHolder;
        public String leftTxtPlaceHolder;
        public String rightTxtPlaceHolder;

        public String completeTitleTxtPlaceHolder;
        public String completeLeftTxtPlaceHolder;
        public String completeRightTxtPlaceHolder;

        /**
         * Each template defaults to an empty string when its key is absent, so getProgressInfo
         * never receives null templates.
         */
        public static NotificationPresentInfo parseInfo(JSONObject data) {
            NotificationPresentInfo presentInfo = new NotificationPresentInfo();
            presentInfo.titleTxtPlaceHolder = data.optString("title_txt_placeholder", "");
            presentInfo.leftTxtPlaceHolder = data.optString("left_txt_placeholder", "");
            presentInfo.rightTxtPlaceHolder = data.optString("right_txt_placeholder", "");

            presentInfo.completeTitleTxtPlaceHolder = data.optString("complete_title_txt_placeholder", "");
            presentInfo.completeLeftTxtPlaceHolder = data.optString("complete_left_txt_placeholder", "");
            presentInfo.completeRightTxtPlaceHolder = data.optString("complete_right_txt_placeholder", "");
            return presentInfo;
        }
    }

    public static class PresentConvertInfo {

        /**
         * When target_unit has this value, updateNotification shows a size in megabytes with one
         * decimal place instead of raw bytes.
         */
        public static final String UNIT_MEGA = "mega";
        public String originKey;
        public String targetUnit;

        public PresentConvertInfo(String originKey, String targetUnit) {
            this.originKey = originKey;
            this.targetUnit = targetUnit;
        }

    }

    public static class ProgressPresentInfo {

        /**
         * Static, so it serializes notification building across all instances.
         * onDownloadStateChange uses the instance's own lock for its state updates.
         */
        private static final Object mNofiyLock = new Object();
        public JSONObject initProgressInfo;
        public JSONObject initPresentInfoData;
        public JSONObject initPresentInfoConvert;
        /**
         * Object from downloading_list_info.task_ids whose keys are the task ids being tracked. A
         * task counts only if its value reads as boolean true.
         */
        public JSONObject initProgressPresenterDownloadingList;
        public JSONObject initDownloadingListInfo;

        public long initTotalSize;
        public long initDownloadingSize;
        /**
         * Starts at progress_info.downloading_size and grows by a task's total size when that task
         * completes. This is the base of every downloaded-size sum.
         */
        public long finishDownloadingSize;

        public int initProgress;

        private NotificationPresentInfo mNotificationPresentInfo;
        private int notifyTaskId;

        //保存所有标记为完成的 下载taskId  K: taskId V: 无业务 无作用
        public ConcurrentHashMap<String, Boolean> finishDownloadingMap=new ConcurrentHashMap<>();

        public AtomicInteger finishCount = new AtomicInteger(0);

        /**
         * Set to the number of keys in task_ids. When finishCount reaches it, the notification
         * shows 100%. Both stay 0 if task_ids is absent.
         */
        public AtomicInteger totalDownloadingCount = new AtomicInteger(0);

        //保存所有未完成的 下载task的已下载size
        public ConcurrentHashMap<String, Long> unfinishedDownloadingSize = new ConcurrentHashMap<>();

        // 用于控制通知刷新频率，避免刷新过于频繁
        public AtomicLong lastUpdateNotificationTime = new AtomicLong(0);
        /**
         * False means the next update goes through without throttling. It is reset to false
         * whenever the SDK is not in the passive, stopped state.
         */
        public boolean isProcessingNotification = false;
        public long lastUpdateDownloadingSize;

        /**
         * Minimum gap in milliseconds between two in-progress notification refreshes.
         */
        private static final int NOTIFICATION_UPDATE_INTERVAL=500;

        //上次计算出的下载速度，本次没有新进度时沿用
        public double lastUpdateDownloadSpeedKps;

        /**
         * Returns null only when present_info is missing. The other sections are optional and
         * leave their fields null or 0. notifyTaskId defaults to 1000.
         */
        public static ProgressPresentInfo parseInfo(JSONObject initJson) {
            JSONObject presentInfo = initJson.optJSONObject("present_info");
            JSONObject progressInfoJson = initJson.optJSONObject("progress_info");
            JSONObject presentInfoData = initJson.optJSONObject("present_info_data");
            if (presentInfo == null) {
                return null;
            }
            ProgressPresentInfo progressPresentInfo = new ProgressPresentInfo();
            progressPresentInfo.initProgressInfo = progressInfoJson;
            if (progressInfoJson != null) {
                progressPresentInfo.initTotalSize = progressInfoJson.optLong("total_size", 0);
                progressPresentInfo.initDownloadingSize = progressInfoJson.optLong("downloading_size", 0);
                progressPresentInfo.finishDownloadingSize = progressPresentInfo.initDownloadingSize;
                progressPresentInfo.initProgress = progressInfoJson.optInt("progress", 0);
            }
            progressPresentInfo.initPresentInfoData = presentInfoData;
            progressPresentInfo.initPresentInfoConvert = initJson.optJSONObject("present_info_convert");
            progressPresentInfo.notifyTaskId = presentInfo.optInt("task_id", 1000);

            progressPresentInfo.initDownloadingListInfo = initJson.optJSONObject("downloading_list_info");
            if (progressPresentInfo.initDownloadingListInfo != null) {
                progressPresentInfo.initProgressPresenterDownloadingList = progressPresentInfo.initDownloadingListInfo.optJSONObject("task_ids");
            }
            if (progressPresentInfo.initProgressPresenterDownloadingList != null) {
                progressPresentInfo.totalDownloadingCount.set(progressPresentInfo.initProgressPresenterDownloadingList.length());
            }
            progressPresentInfo.mNotificationPresentInfo = NotificationPresentInfo.parseInfo(presentInfo);
            return progressPresentInfo;
        }


        private void updateNotification(String taskId, String state) {
            // Outside the passive, stopped state nothing is shown. The flag is cleared so that the
            // first update after stopping is not throttled.
            if (!EjoySDK.getInstance().isPassiveMode() || !EjoySDK.getInstance().isStopped()) {
                if (isProcessingNotification) {
                    isProcessingNotification = false;
                }
                return;
            }

            boolean skipUpdateImmediatly=false;
            if (!isProcessingNotification) {
                // True here means this call bypasses the throttle below, because it is the first
                // call since processing began.
                skipUpdateImmediatly = true;
                isProcessingNotification = true;
            }

            long now=System.currentTimeMillis();
            long betweenUpdateTime = now - lastUpdateNotificationTime.get();

            // finishCount equal to totalDownloadingCount means every tracked task has completed.
            boolean allDownloadFinished=finishCount.get()==totalDownloadingCount.get();

            if (state!="failed"&&state!="complete"){
                // In-progress updates within 500 ms of the last shown one are dropped. The
                // exceptions are the first update, the case where all tasks are done, and failed
                // or complete states.
                if (!skipUpdateImmediatly&&betweenUpdateTime <=NOTIFICATION_UPDATE_INTERVAL&& !allDownloadFinished){
                    return;
                }
            }

            synchronized (mNofiyLock) {
                String downloadSpeedStr = "0";
                int progress = 0;
                lastUpdateNotificationTime.set(now);

                long currentDownloadSize=0;

                // When everything is done, the bar is pinned to the total size and 100%, and the
                // stored speed is reset to 0.
                if (allDownloadFinished) {
                    currentDownloadSize=initTotalSize;
                    progress = 100;
                    lastUpdateDownloadingSize=initTotalSize;
                    lastUpdateDownloadSpeedKps=0;
                } else {
                    // Downloaded size is the completed bytes plus the latest partial size of each
                    // unfinished task. For example, 10 MB initially done + a 20 MB completed task
                    // + 5 MB partial gives 35 MB.
                    currentDownloadSize = finishDownloadingSize;
                    for (Long val : unfinishedDownloadingSize.values()) {
                        currentDownloadSize +=val;
                    }
                    LogUtil.d(TAG, "onDownloadStateChange calculate downloading_size:" + currentDownloadSize+", initTotalSize:"+initTotalSize+", progress:"+((float)currentDownloadSize/(float) initTotalSize*100));

                    double speedKps = 0;
                    // Speed is the byte growth since the last refresh divided by the elapsed time,
                    // e.g. 2,097,152 bytes over 2000 ms gives 2048 / 2.0 = 1024.0. The byte count
                    // is divided as a long, so partial KB are dropped.
                    long downloadedSizeBetweenLast=currentDownloadSize-lastUpdateDownloadingSize;
                    if (downloadedSizeBetweenLast>0){
                        double downloadedKbBetweenLast=downloadedSizeBetweenLast/1024;
                        double betweenUpdateTimeSecond=((double)betweenUpdateTime)/1000;
                        speedKps=downloadedKbBetweenLast/betweenUpdateTimeSecond;
                        LogUtil.d(TAG,"calculate speed, diffKb:"+downloadedKbBetweenLast+", diffSec:"+betweenUpdateTimeSecond+", speedKps:"+speedKps);
                    }

                    lastUpdateDownloadingSize=currentDownloadSize;
                    if (speedKps>0){
                        lastUpdateDownloadSpeedKps=speedKps;
                    }else {
                        speedKps=lastUpdateDownloadSpeedKps;
                    }


                    downloadSpeedStr = String.format("%.1f",speedKps);// 这个是多次延展的 速度值 ， 而非当前会话的实际速度
                    // Truncated percentage. For example, 30 MB of 120 MB gives 25, and 119.9 MB of
                    // 120 MB gives 99.
                    progress = (int) ((double) currentDownloadSize / initTotalSize * 100);
                }
                LogUtil.d(TAG, "onDownloadStateChange taskId before present:" + taskId + ", state:" + state + ", downloading_size:" + currentDownloadSize + ", total_size:" + initTotalSize + ", finishDownloadingSize:" + finishDownloadingSize + ", speed:" + downloadSpeedStr + ", progress:" + progress+", finishCount:"+finishCount+", totalCount:"+totalDownloadingCount);
                JSONObject presentInfoData = initPresentInfoData;
                JSONObject presentInfoConvert = initPresentInfoConvert;
                JSONObject presentProgressInfo = new JSONObject();

                // Builds the placeholder values. Each key of present_info_data is kept; its value
                // becomes a converted size when present_info_convert names the key, the computed
                // speed or progress for the keys speed and progress, or otherwise the given value.
                // If either object is missing, no values are filled.
                if (presentInfoData != null && presentInfoConvert != null) {
                    Iterator<String> iterator = presentInfoData.keys();
                    while (iterator.hasNext()) {
                        String key = iterator.next();
                        Object targetValue = null;
                        if (presentInfoConvert.has(key)) {
                            JSONObject convertInfo = presentInfoConvert.optJSONObject(key);
                            // origin_key selects downloading_size or total_size, and any other
                            // origin leaves the key's value null. With target_unit mega,
                            // 52,428,800 bytes becomes "50.0"; otherwise the raw byte count is
                            // used.
                            String originKey = convertInfo.optString("origin_key");
                            String targetUnit = convertInfo.optString("target_unit");
                            if ("downloading_size".equals(originKey)) {
                                if (PresentConvertInfo.UNIT_MEGA.equals(targetUnit)) {
                                    targetValue = String.format("%.1f",(double) currentDownloadSize / 1024 / 1024);
                                } else {
                                    targetValue = currentDownloadSize;
                                }
                            } else if ("total_size".equals(originKey)) {
                                long totalSize = initTotalSize;
                                if (PresentConvertInfo.UNIT_MEGA.equals(targetUnit)) {
                                    targetValue =String.format("%.1f", (double) totalSize / 1024 / 1024);
                                } else {
                                    targetValue = totalSize;
                                }
                            }
                        } else {
                            if ("speed".equals(key)) {
                                targetValue = downloadSpeedStr;
                            } else if ("progress".equals(key)) {
                                targetValue = progress;
                            } else {
                                targetValue = presentInfoData.opt(key);
                            }

                        }
                        JsonUtil.pubObject(presentProgressInfo, key, targetValue);
                    }
                }
                // Uses the SDK's current activity as the context for LocalNotificationManager.
                JSONObject executeInfo = getProgressInfo(presentProgressInfo, progress);
                if (executeInfo != null) {
                    LocalNotificationManager.updateProgressBarNotification(EjoySDK.getInstance().getCtx(), executeInfo);
                }

            }


        }

        /**
         * Builds the first notification from the raw present_info_data values and
         * progress_info.progress, with no unit conversion or speed.
         */
        public JSONObject getInitNotifyProgressInfo() {
            int progress = 0;
            if (initProgressInfo != null) {
                progress = initProgressInfo.optInt("progress", 0);
            }
            return getProgressInfo(initPresentInfoData, progress);
        }

        /**
         * Progress of exactly 100 switches to the complete templates, hides the bar and drops the
         * stop icon. Any other value uses the normal templates with a bar and the epn_stop_service
         * icon. Every result carries ACTION_STOP_SERVICE as its action and notifyTaskId as its id.
         */
        public JSONObject getProgressInfo(JSONObject presentProgressInfo, int progress) {
            JSONObject progressInfo = new JSONObject();
            String titleTxt;
            String leftTxt;
            String rightTxt;
            boolean progressBarVisibility = false;
            boolean isHideAction = false;

            if (progress == 100) {
                isHideAction = true;
            }
            if (isHideAction) {
                titleTxt = EjoyUtils.replaceContentPlaceHolders(mNotificationPresentInfo.completeTitleTxtPlaceHolder, presentProgressInfo);
                leftTxt = EjoyUtils.replaceContentPlaceHolders(mNotificationPresentInfo.completeLeftTxtPlaceHolder, presentProgressInfo);
                rightTxt = EjoyUtils.replaceContentPlaceHolders(mNotificationPresentInfo.completeRightTxtPlaceHolder, presentProgressInfo);
            } else {
                titleTxt = EjoyUtils.replaceContentPlaceHolders(mNotificationPresentInfo.titleTxtPlaceHolder, presentProgressInfo);
                leftTxt = EjoyUtils.replaceContentPlaceHolders(mNotificationPresentInfo.leftTxtPlaceHolder, presentProgressInfo);
                rightTxt = EjoyUtils.replaceContentPlaceHolders(mNotificationPresentInfo.rightTxtPlaceHolder, presentProgressInfo);
                progressBarVisibility = true;
            }


            JsonUtil.pubObject(progressInfo, "title", titleTxt);
            JsonUtil.pubObject(progressInfo, "left_text", leftTxt);
            JsonUtil.pubObject(progressInfo, "right_text", rightTxt);
            JsonUtil.pubObject(progressInfo, "task_status", 1);
            JsonUtil.pubObject(progressInfo, "task_action", LocalNotificationProgressService.ACTION_STOP_SERVICE);
            JsonUtil.pubObject(progressInfo, "task_id", notifyTaskId);
            JsonUtil.pubObject(progressInfo, "task_status_icon", isHideAction ? null : "epn_stop_service");
            JsonUtil.pubObject(progressInfo, "progress", progress);
            JsonUtil.pubObject(progressInfo, "progress_visibility", progressBarVisibility);
            return progressInfo;
        }

        public void onDownloadStateChange(String taskId, EjoyHttp.DownloadStateInfo info) {
            // Filters events before touching shared state. Empty ids and ids not marked true in
            // task_ids are ignored. Downloading events are taken only when more than 1000 ms have
            // passed since the event's lastUpdateTime, while complete and failed events pass at
            // once.
            if (TextUtils.isEmpty(taskId)) {
                return;
            }

            if (initProgressPresenterDownloadingList != null) {
                if (!initProgressPresenterDownloadingList.optBoolean(taskId)) {
                    return;
                }
            }

            long currentTime = System.currentTimeMillis();
            boolean isProgressChange = info.state == "downloading" && currentTime - info.lastUpdateTime > PROCESS_DOWNLOADING_INTERVAL;
            if (info.state != "complete" && !isProgressChange && info.state != "failed") {
                return;
            }
            info.setLastUpdateTime(currentTime);

            // Locks on the instance so that concurrent events update counters and sizes together.
            // The notification is built after the lock is released.
            synchronized (this) {
                long totalSize = info.totalSize;
                long downloadingSize = info.downloadingSize;
                // finishDownloadingMap makes each completion count once per task, so a repeated
                // complete event does not add its size twice. For example, with two tracked tasks,
                // the first completion adds its totalSize and moves finishCount to 1.
                if (info.state == "complete" && !finishDownloadingMap.containsKey(taskId)) {
                    finishCount.addAndGet(1);

                    finishDownloadingSize += totalSize;

                    unfinishedDownloadingSize.remove(taskId);

                    finishDownloadingMap.put(taskId,true);
                    LogUtil.d(TAG, "onDownloadStateChange complete, unfinish size:" + unfinishedDownloadingSize.size()+", finishDownloadingSize:"+finishDownloadingSize+", finishCount:"+finishCount.get()+", total_cnt:"+totalDownloadingCount.get());
                } else if (info.state == "downloading") {
                    int beforeSize=unfinishedDownloadingSize.size();
                    // Stores the latest partial size, replacing the earlier value for the same
                    // task rather than adding to it.
                    unfinishedDownloadingSize.put(taskId, downloadingSize);
                    int afterSize=unfinishedDownloadingSize.size();
                    LogUtil.d(TAG, "onDownloadStateChange downloading, unfinish size:" + unfinishedDownloadingSize.size()+", beforeSize:"+beforeSize+", afterSize:"+afterSize);
                    // A completed task that starts downloading again goes back to unfinished: its
                    // counted total is subtracted and finishCount drops. This happens only when
                    // totalSize is above 0.
                    if (finishDownloadingMap.containsKey(taskId)){
                        long finishSizeBefore=finishDownloadingSize;
                        if (info.totalSize>0){
                            finishDownloadingSize -=info.totalSize;
                            finishDownloadingMap.remove(taskId);
                            finishCount.decrementAndGet();
                            LogUtil.d(TAG, "onDownloadStateChange taskId has already marked finished, now its restarting download, so need reset finishDownloadingSize, before:"+finishSizeBefore+", after:"+finishDownloadingSize);
                        }
                    }
                } else if (info.state == "failed") {
                    // Only CODE_DOWNLOAD_BAD_STATUS drops the task's partial size. Other failures
                    // keep its last partial size in the sum.
                    if (info.errCode==EjoyHttp.CODE_DOWNLOAD_BAD_STATUS){
                        // 错误码 7009001 时，移除该 task 的未完成下载大小
                        int beforeSize=unfinishedDownloadingSize.size();
                        unfinishedDownloadingSize.remove(taskId);
                        LogUtil.d(TAG, "onDownloadStateChange failed, unfinish size:" + unfinishedDownloadingSize.size());
                        LogUtil.d(TAG, "onDownloadStateChange taskId failed, remove it:" + taskId+", beforeSize:"+beforeSize+", afterSize:"+unfinishedDownloadingSize.size());
                    }

                }
                LogUtil.d(TAG, "onDownloadStateChange finishDownloadingSize:"+finishDownloadingSize+", unfinishedDownloadingCnt:"+unfinishedDownloadingSize.size());
            }

            // Called after the lock is released with the event's state, which lets complete and
            // failed events skip the notification throttle.
            updateNotification(taskId, info.state);


        }


    }
}

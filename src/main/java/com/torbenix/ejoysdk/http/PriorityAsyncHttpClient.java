/*
 * Runs the inherited HttpClient requests on a pool of 20 threads whose queue orders waiting tasks
 * by the "priority" value in params. Each call wraps the superclass call in a PriorityTask and a
 * PriorityFutureTask and hands it to safeRequest. safeRequest records the task under its "taskId"
 * as a weak reference so that cancelQueuedTask can find it later. A cancelled task stays in the
 * queue until a message on a dedicated HandlerThread makes the pool purge it.
 */
package com.torbenix.ejoysdk.http;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.torbenix.ejoysdk.EjoyHttp;
import com.torbenix.ejoysdk.utils.JFUtil;
import com.torbenix.ejoysdk.utils.LogUtil;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.FutureTask;
import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

public class PriorityAsyncHttpClient extends HttpClient {
	
	private static final String TAG = "PriorityAsyncHttpClient";

	private static final int INITIAL_CAPACITY = 1000;
	
	private static final int MSG_PURGE_WORK_QUEUE = 101;
	
	/**
	 * getForVal maps 0 to 4 to the matching constant and any other value, such as -1 or 7, to
	 * LOWEST.
	 */
	public enum Priority {
		HIGHEST(0),
		HIGH(1),
		MEDIUM(2),
		LOW(3),
		LOWEST(4)
		;
		private Priority(int val){
			value = val;
		}
		int value;
		public static Priority getForVal(int val){
			if (val == HIGHEST.value) {
				return HIGHEST;
			}else if (val == HIGH.value){
				return HIGH;
			}else if (val == MEDIUM.value){
				return MEDIUM;
			}else if (val == LOW.value){
				return LOW;
			} else {
				return LOWEST;
			}
		}
		public int getValue(){
			return value;
		}
	}
	
	private final ThreadPoolExecutor threadPool;
	private final PriorityBlockingQueue<Runnable> workQueue;
	private final EjoysdkThreadFactory threadFactory;
	
	private HandlerThread mHandlerThread;
	private PurgeEventHandler mHandler;
	
	/**
	 * Entries are never removed, and a repeated taskId replaces the earlier entry, so only the
	 * newest task with that id can be cancelled. Once a task has run and is no longer queued, its
	 * reference can be cleared.
	 */
	private final Map<String, WeakReference<PriorityFutureTask>> mCacheTaskRef = new HashMap<String, WeakReference<PriorityFutureTask>>();
	
	/**
	 * Catches and prints any Throwable from the wrapped call, so a failure ends this one task
	 * without being rethrown.
	 */
	private class PriorityTask implements Runnable{

		public String taskId;
		public Priority priority;
		public Runnable runnable;
		
		public PriorityTask(Runnable run, Priority pri, String taskId) {
			priority = pri;
			this.taskId = taskId;
			runnable = run;
		}
		public int getPriority(){
			return priority.getValue();
		}
		@Override
		public void run() {
				try {
					runnable.run();
				} catch (Throwable e){
					e.printStackTrace();
				}
		}
	};
	
	/**
	 * The future's result is always null; it exists only so the queue can order and cancel tasks.
	 */
	private class PriorityFutureTask extends FutureTask<PriorityFutureTask> implements Comparable<PriorityFutureTask> {
		
		private PriorityTask priorityTask;

		public PriorityFutureTask(PriorityTask pt) {
			super(pt, null);
			priorityTask = pt;
		}

		@Override
		public int compareTo(PriorityFutureTask another) {
			return priorityTask.getPriority() - another.priorityTask.getPriority();
		}
		
		public String taskId(){
			return priorityTask.taskId;
		}
		
	}
	
	/**
	 * The task is registered before execute so it can be cancelled as soon as it is queued. An
	 * empty taskId, which is the default, is not registered. If execute throws, the failure is
	 * reported with the thread count, and the task is put straight into the queue, where a live
	 * worker can still take it.
	 */
	private void safeRequest(PriorityFutureTask ft, String url, String methodName) {
		try {
			// 保存缓存任务, 使WEAK reference能够工作
			if (!TextUtils.isEmpty(ft.taskId())) {
				mCacheTaskRef.put(ft.taskId(), new WeakReference<PriorityFutureTask>(ft));
			}
			threadPool.execute(ft);
		} catch (Throwable e) {
			Map<String, String> param = new HashMap<String, String>();
			param.put("method", methodName);
			param.put("url", url);
			param.put("exception", e.getMessage());
			param.put("threadNumber", String.valueOf(threadFactory.getThreadNumber()));
			JFUtil.uploadEvent(TAG, param);
			
			e.printStackTrace();
			// add to work queue for retry
			workQueue.add(ft);
		}
	}
	
	// cancels a queued task and schedules a purge of the work queue
	public boolean cancelQueuedTask(String taskId) {
		// Returns false for an unknown id or a reference that has been cleared. cancel(false) does
		// not interrupt a task that is already running. Removing the pending message before
		// sending debounces the purge: several cancels within a second give one purge, one second
		// after the last.
		WeakReference<PriorityFutureTask> wr = mCacheTaskRef.get(taskId);
		if (wr == null) {
			return false;
		} else {
			PriorityFutureTask t = wr.get();
			if (t == null) {
				return false;
			} else {
				t.cancel(false);
				
				mHandler.removeMessages(MSG_PURGE_WORK_QUEUE);
				mHandler.sendEmptyMessageDelayed(MSG_PURGE_WORK_QUEUE, 1000);
				
				return true;
			}
		}
	}
	
	/**
	 * Core and maximum sizes are both 20. The priority queue grows past its initial capacity, so
	 * no more than 20 threads are ever made. allowCoreThreadTimeOut lets all of them exit after 30
	 * idle seconds.
	 */
	public PriorityAsyncHttpClient(String name) {
		threadFactory = new EjoysdkThreadFactory(name);
		
		workQueue = new PriorityBlockingQueue<>(INITIAL_CAPACITY);
		
	    ThreadPoolExecutor threadPoolExecutor = new ThreadPoolExecutor(
	            20, 
	            20, 
	            30, 
	            TimeUnit.SECONDS,
	            workQueue,
	            threadFactory
	    );
	    threadPoolExecutor.allowCoreThreadTimeOut(true);
	    
	    threadPool = threadPoolExecutor;
	    
	    mHandlerThread = new HandlerThread(name);
	    mHandlerThread.start();
	    // The purge handler runs on its own thread, named like the pool.
	    mHandler = new PurgeEventHandler(mHandlerThread.getLooper());
	}

	
	private class PurgeEventHandler extends Handler {

		public PurgeEventHandler(Looper looper) {
			super(looper);
		}

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_PURGE_WORK_QUEUE:
				LogUtil.d(TAG, "MSG_PURGE_WORK_QUEUE received");
				// Removes cancelled futures still waiting in the queue.
				threadPool.purge();
				break;				
			}
		}
		
	}
	
	@Override
	public void downloadWithOkHttp(final HttpRequestMethod method, final String uri, final JSONObject params,
			final byte[] content, final EjoyHttp.EjoyFileHttpHandler handler) {
		// params is dereferenced here, so null params throw before anything is queued. A missing
		// priority defaults to LOWEST, and a missing taskId becomes an empty string.
		int prt = params.optInt("priority", Priority.LOWEST.getValue());
		final String taskId = params.optString("taskId");
		
		LogUtil.d(TAG, "downloadWithOkHttp:" + uri + ", taskId:" + taskId);
		
		PriorityTask r = new PriorityTask(
		        new Runnable() {
					@Override
					public void run() {
						// Runs on a pool thread once the task is dequeued.
						PriorityAsyncHttpClient.super.downloadWithOkHttp(method, uri, params, content, handler);
					}
	            }, 
	            Priority.getForVal(prt),
	            taskId);
		safeRequest(new PriorityFutureTask(r), uri, "downloadWithOkHttp");
	}


	@Override
	public void request(final HttpRequestMethod method, final String uri,
			final JSONObject params, final byte[] content, final HttpResponseHandler handler) {

		// The same wrapping as downloadWithOkHttp, delegating to the superclass request.
		int prt = params.optInt("priority", Priority.LOWEST.getValue());
		final String taskId = params.optString("taskId");
		
		PriorityTask r = new PriorityTask(
		        new Runnable() {
					@Override
					public void run() {
						PriorityAsyncHttpClient.super.request(method, uri, params, content, handler);
					}
	            }, 
	            Priority.getForVal(prt),
	            taskId);
		safeRequest(new PriorityFutureTask(r), uri, "request");
	}
	
	@Override
	public void requestWithOkHttp(final HttpRequestMethod method, final String uri,
			final JSONObject params, final byte[] content, final HttpResponseHandler handler) {
		// The same wrapping, delegating to the superclass requestWithOkHttp.
		int prt = params.optInt("priority", Priority.LOWEST.getValue());
		final String taskId = params.optString("taskId");
		
		PriorityTask r = new PriorityTask(
		        new Runnable() {
					@Override
					public void run() {
						PriorityAsyncHttpClient.super.requestWithOkHttp(method, uri, params, content, handler);
					}
	            }, 
	            Priority.getForVal(prt),
	            taskId);
		
		safeRequest(new PriorityFutureTask(r), uri, "requestWithOkHttp");
	}

}

/*
 * Routes recorded audio chunks into recognition tasks and runs the recognition work on its own
 * audio-priority handler thread. feedAudio reports each chunk to the listener, starts a task on a
 * first chunk and passes chunks to dispatch, which posts them as messages to RecogHandler. In
 * wake-up (hey) mode, task creation and recognition are both queued as messages, so they keep
 * their order on the handler thread. In the other modes, the task starts on the caller's thread
 * and only the recog calls are queued. currentTask receives the audio, and tasks holds each
 * started task so destroy can cancel them before quitting the looper.
 */
package com.synenix.sdk.proguard;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.Process;

import com.synenix.audio.recog.HeyLocalTask;
import com.synenix.audio.recog.RecogListener;
import com.synenix.audio.recog.RecogParam;
import com.synenix.audio.spect.SpectResult;
import com.synenix.common.LeleLog;
import com.synenix.common.Utils;
import com.synenix.sdk.EngineMode;

import java.util.ArrayList;

public class RecogEngine {

	private static LeleLog log = LeleLog.getLogger(RecogEngine.class.getSimpleName());

	/**
	 * Guarded by its own monitor, because startTask can run on the handler thread while destroy
	 * runs on the caller's thread.
	 */
	private ArrayList<RecogTask> tasks = new ArrayList<RecogTask>();
	private volatile RecogTask currentTask = null;
	/**
	 * Set by the first last-chunk of a task and cleared by startTask, so each task is sent at most
	 * one chunk with isLast set.
	 */
	private boolean speechStarted   = false;
	private RecogListener listener = null;
	private RecogParam param = null;
	private Handler handler = null;
	/**
	 * Stamped on each first chunk and shared by the listener, the hey payloads and case 0 of the
	 * handler.
	 */
	private long lastRecordTime = System.currentTimeMillis();

	public RecogEngine(RecogParam param, RecogListener listener) {
		this.listener = listener;
		this.param = param;
		HandlerThread handlerThread = new HandlerThread( RecogEngine.class.getSimpleName(), Process.THREAD_PRIORITY_AUDIO);
		handlerThread.start();
		this.handler = new RecogHandler(handlerThread.getLooper());
	}

	/**
	 * The listener receives every chunk before validation, invalid ones included. isFirst stamps
	 * lastRecordTime and creates a task. Later chunks without a task get NO_TASK_IN_WORK, except in
	 * hey mode.
	 */
	public TaskError feedAudio(byte[] audio,SpectResult spect,boolean isFirst, boolean isLast) {
		if (isFirst) {
			lastRecordTime = System.currentTimeMillis();
		}
		//		将录制的数据传给客户端，用于段尾检测
		listener.onVadRecording(audio, isFirst, isLast, lastRecordTime);
		if (!Utils.IsValidPcm(audio)) {
			return TaskError.PARAM_INVALID;
		}

		if (isFirst) {
			if (audio == null || audio.length==0) {
				return TaskError.PARAM_INVALID;				
			}
			if (isHeyMode()) {
				sendTaskMessage();
			} else {
				startTask();				
			}
		} else {
			//not first, no task: can't process data. Hey audio goes to the handler thread, behind
			// the queued task creation.
			if (!isHeyMode() && hasNoTask()) {
				return TaskError.NO_TASK_IN_WORK;
			}
		}

		dispatch(audio,spect,isLast);

		return TaskError.NONE;
	}

	public void destroy(){
		synchronized (this.tasks) {
			for (int i=0; i<this.tasks.size(); i++) {
				this.tasks.get(i).cancel();
			}
			this.tasks.clear();
		}
		// Code 1 quits the looper. Messages queued before it are handled first, since the queue is
		// first in, first out.
		Message message = new Message();
		message.what = 1;
		this.handler.sendMessage(message);
	}

	public boolean isTaskFinished() {
		if (currentTask==null|| currentTask.IsTaskTermination()) {
			return true;
		}
		return false;
	}

	private void dispatch(byte[] audio,SpectResult spect,boolean isLast) {

		if (isHeyMode()) {
			sendRecogMessage(audio,spect,isLast);
		} else {
			// For example, chunks first, middle and last all reach the task, but a second
			// last-chunk before the next startTask is dropped.
			if (isLast) {
				if (speechStarted) {
					return;
				} else {
					speechStarted = true;
				}
			}
			
			
			// Audio is also dropped when the task has already terminated, for example after it
			// reported an error.
			if (hasNoTask() || isTaskFinished()) {
				return;
			}
			
			
			sendRecogTask(currentTask,audio,spect,isLast);
		}
	}

	private void sendRecogMessage(byte[] audio,SpectResult spect,boolean isLast) {
		Message message = new Message();
		message.what = 3;

		TaskPayload taskPayload = new TaskPayload();
		// The hey path carries the first-chunk time, so the handler can judge the messages by when
		// the utterance began.
		taskPayload.time = lastRecordTime;
		taskPayload.isLast = isLast;
		taskPayload.spect = spect;
		taskPayload.audio = audio;
		message.obj = taskPayload;
		handler.sendMessage(message);
	}
	private void sendTaskMessage() {
		Message message = new Message();
		message.what = 2;
		TaskPayload taskPayload = new TaskPayload();
		taskPayload.time = lastRecordTime;
		message.obj = taskPayload;
		handler.sendMessage(message);
	}

	void sendRecogTask(RecogTask task, byte[] audio,SpectResult spect,boolean isLast) {
		Message message = new Message();
		// Code 0 runs recog on the given task. Code 1 quits, code 2 creates a hey task and code 3
		// feeds the hey task.
		message.what = 0;

		TaskPayload taskPayload = new TaskPayload();
		taskPayload.isLast = isLast;
		taskPayload.task = task;
		taskPayload.spect = spect;		
		taskPayload.audio = audio;
		message.obj = taskPayload;

		handler.sendMessage(message);
	}


	private boolean hasNoTask(){
		return currentTask==null;
	}


	private boolean isHeyMode() {
		if (param.getMode()==RecogParam.WAKEUP_MODE) {			
			return true;
		}
		return false;
	}

	private boolean isIsolatedMode() {
		if (param.getMode()==RecogParam.ISOLATED_WORD_MODE) {
			return true;
		}
		return false;
	}


	protected void createTask() {

		if (isHeyMode()) {
			currentTask = RecogTaskFactory.createHeyTask();
		} else if (isIsolatedMode()){
			currentTask = RecogTaskFactory.createIsolatedWordTask();
		} else {
			if (param.getEngineMode()==EngineMode.CLOUD) {
				currentTask = RecogTaskFactory.createCloudTask();
			} else {
				currentTask = RecogTaskFactory.createLocalTask();
			}
		}
	}
	protected void startTask() {
		createTask();
		// On failure currentTask is cleared, so later chunks of this utterance get NO_TASK_IN_WORK
		// or are skipped by dispatch.
		if (currentTask.start(param, listener) != RecogTask.kErrorNone) {
			currentTask = null;
			return;
		}

		synchronized (this.tasks) {
			this.tasks.add(currentTask);
		}
		// A new task may again receive one last-chunk.
		speechStarted = false;
	}

	class TaskPayload {
		RecogTask task = null;
		byte[] audio = null;
		boolean isLast = false;
		long time = 0L;
		SpectResult spect;

		private TaskPayload() {
		}
	}

	final class RecogHandler extends Handler {
		private boolean abandoned = false;

		public RecogHandler(Looper looper) {
			super(looper);
		}

		public void handleMessage(Message msg) {
			TaskPayload payload = (TaskPayload)msg.obj;
			switch (msg.what) {
			case 0:
				// Reads lastRecordTime when the message is handled, not when it was queued, so a
				// newer first chunk can already have changed it.
				payload.task.recog(payload.audio, payload.spect, payload.isLast, lastRecordTime);
				break;
			case 1:
				Looper.myLooper().quit();
				break;
			case 2:
				abandoned=false;
				// If the handler reaches the task message more than 500 ms after the first chunk,
				// no task is started. abandoned then stays true until the next task message, so
				// all recog messages queued in between are dropped.
				if (System.currentTimeMillis()-payload.time>500) {
					abandoned = true;
					log.printInfo("abandon new taskMessage");
					break;
				}
				startTask();
				break;
			case 3:
				if (abandoned) {
					log.printInfo("abandon recogMessage");
					break;
				}
				// createHeyTask returns this same shared instance, so this feeds the task that
				// startTask started in case 2.
				HeyLocalTask.getInstance().recog(payload.audio, payload.spect, payload.isLast, payload.time);
				break;
			default:
				break;
			}
		}
	}

}

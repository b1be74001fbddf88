/*
 * Picks the RecogTask for each recognition mode. Cloud and local tasks are new objects on each
 * call, while the hey and isolated-word tasks are shared getInstance objects.
 */
package com.synenix.sdk.proguard;

import com.synenix.audio.recog.HeyLocalTask;
import com.synenix.audio.recog.IsolatedWordTask;
import com.synenix.audio.recog.LocalRecogTask;

class RecogTaskFactory {
	
	public static RecogTask createCloudTask(){
		return new CloudRecogTask();
	}
	
	public static RecogTask createLocalTask(){
		return new LocalRecogTask();
	}
	
	public static RecogTask createHeyTask(){
		return HeyLocalTask.getInstance();
	}
	
	public static RecogTask createIsolatedWordTask() {
		return IsolatedWordTask.getInstance();
	}
}

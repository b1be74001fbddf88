package com.synenix.sdk.proguard;

/**
 * Result codes for task calls; NONE is the only success value.
 */
public enum TaskError {
	NONE, // success
	PARAM_INVALID, // 参数无效
	NO_TASK_IN_WORK, // 无任务工作
}

package com.tasks.async.core;

/**
 * Told by a TaskRetainer when one of its tasks has ended, cancelled or not; get() then gives the
 * task's result.
 */
public interface TaskCallback {

    void onTaskCompleted(TaskResult task);
}

package com.tasks.async.core;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;

/**
 * Runs a TaskResult for an activity and keeps it running across a configuration change: the old
 * instance hands the task on through retainState, the new one takes it over in restoreState.
 * Progress texts are shown in a progress dialog, whose cancelling cancels the task; when the task
 * ends the callback is told once.
 */
public class TaskRetainer implements DialogInterface.OnCancelListener {

    private final Activity activity;
    private final TaskCallback callback;
    private TaskResult task;
    private ProgressDialog dialog;

    public TaskRetainer(Activity activity, TaskCallback callback) {
        this.activity = activity;
        this.callback = callback;
    }

    @SuppressWarnings("unchecked")
    public void execute(TaskResult task, String... params) {
        attach(task);
        task.execute((Object[]) params);
    }

    /**
     * Takes over the task that the previous instance returned from retainState; null or anything
     * else is ignored.
     */
    public void restoreState(Object state) {
        if (state instanceof TaskResult) {
            attach((TaskResult) state);
        }
    }

    /**
     * Detaches the current task from this instance and returns it (or null) for the next one.
     */
    public Object retainState() {
        TaskResult current = this.task;
        dismissDialog();
        this.task = null;
        if (current != null) {
            current.setRetainer(null);
        }
        return current;
    }

    private void attach(TaskResult newTask) {
        this.task = newTask;
        newTask.setRetainer(this);
    }

    void showProgress(String text) {
        if (this.dialog == null) {
            this.dialog = new ProgressDialog(this.activity);
            this.dialog.setOnCancelListener(this);
            this.dialog.setMessage(text);
            this.dialog.show();
        } else {
            this.dialog.setMessage(text);
        }
    }

    void completed(TaskResult finished) {
        dismissDialog();
        finished.setRetainer(null);
        if (this.task == finished) {
            this.task = null;
        }
        this.callback.onTaskCompleted(finished);
    }

    @Override
    public void onCancel(DialogInterface dialogInterface) {
        this.dialog = null;
        if (this.task != null) {
            this.task.cancel(true);
        }
    }

    private void dismissDialog() {
        if (this.dialog != null) {
            this.dialog.dismiss();
            this.dialog = null;
        }
    }
}

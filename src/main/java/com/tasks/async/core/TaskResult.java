package com.tasks.async.core;

import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;

import java.util.Arrays;

/**
 * A background task that a TaskRetainer runs. The work is done in doInBackground(String...).
 * Progress texts and the end of the task go to the retainer the task is attached to; while it is
 * attached to none (during a configuration change) they are kept and handed over on attach.
 */
@SuppressWarnings({"rawtypes", "unchecked"})
public abstract class TaskResult extends AsyncTask {

    private TaskRetainer retainer;
    private String progress;
    private boolean completed = false;

    protected TaskResult(Resources resources) {
    }

    protected abstract String doInBackground(String... params);

    @Override
    protected Object doInBackground(Object[] params) {
        return doInBackground(Arrays.copyOf(params, params.length, String[].class));
    }

    @Override
    protected void onPostExecute(Object result) {
        onPostExecute((String) result);
    }

    protected void onPostExecute(String result) {
        complete();
    }

    @Override
    protected void onCancelled(Object result) {
        complete();
    }

    @Override
    protected void onProgressUpdate(Object[] values) {
        showProgress((String) values[0]);
    }

    /**
     * Shows a progress text like publishProgress, by posting it to the main thread itself.
     */
    protected void alt_publishProgress(final String text) {
        new Handler(Looper.getMainLooper()).post(() -> showProgress(text));
    }

    private void showProgress(String text) {
        this.progress = text;
        if (this.retainer != null) {
            this.retainer.showProgress(text);
        }
    }

    private void complete() {
        this.completed = true;
        if (this.retainer != null) {
            this.retainer.completed(this);
        }
    }

    void setRetainer(TaskRetainer retainer) {
        this.retainer = retainer;
        if (retainer != null) {
            if (this.completed) {
                retainer.completed(this);
            } else if (this.progress != null) {
                retainer.showProgress(this.progress);
            }
        }
    }
}

package com.fenvozo.stovesdkcore.loader;

import android.os.AsyncTask;

import java.util.ArrayList;

/**
 * Starts load tasks and keeps the ones not finished, so that cancel() can stop them all.
 */
public class LoadManager {

    private static final ArrayList<LoadTask<?>> tasks = new ArrayList<>();

    public static synchronized void startLoad(LoadTask<?> task) {
        for (int i = tasks.size() - 1; i >= 0; i--) {
            if (tasks.get(i).getStatus() == AsyncTask.Status.FINISHED) {
                tasks.remove(i);
            }
        }
        tasks.add(task);
        task.execute();
    }

    /**
     * Cancels every task started and not finished; their listeners hear nothing.
     */
    public static synchronized void cancel() {
        for (LoadTask<?> task : tasks) {
            task.cancel(true);
        }
        tasks.clear();
    }
}

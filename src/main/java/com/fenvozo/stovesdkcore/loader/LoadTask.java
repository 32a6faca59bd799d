package com.fenvozo.stovesdkcore.loader;

import android.os.AsyncTask;

/**
 * Runs onTask() in the background and hands its result to the listener on the main thread.
 * After loadFail only onLoadFail is delivered; otherwise onLoadSuccess gets the result, which
 * may be null. A cancelled task delivers nothing.
 */
public abstract class LoadTask<T> extends AsyncTask<Void, Void, T> {

    private OnLoadListener<T> loadListener;

    private volatile boolean isFail = false;
    private volatile int failCode;
    private volatile String failMessage;

    public LoadTask(OnLoadListener<T> loadListener) {
        this.loadListener = loadListener;
    }

    public abstract T onTask();

    @Override
    protected T doInBackground(Void... params) {
        return onTask();
    }

    protected void loadFail(int code, String msg) {
        failCode = code;
        failMessage = msg;
        isFail = true;
    }

    @Override
    protected void onPostExecute(T result) {
        if (loadListener == null) {
            return;
        }
        if (isFail) {
            loadListener.onLoadFail(failCode, failMessage);
        } else {
            loadListener.onLoadSuccess(result);
        }
    }

    public interface OnLoadListener<T> {
        void onLoadSuccess(T result);

        void onLoadFail(int code, String msg);
    }
}

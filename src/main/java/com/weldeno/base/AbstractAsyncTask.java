package com.weldeno.base;

import android.os.Handler;
import android.os.Looper;

/**
 * A task with a background step: execute() runs onPreExecute on the calling (main) thread,
 * doInBackground on a new thread, and then onPostExecute with its result on the main thread.
 */
public abstract class AbstractAsyncTask<T> {

    public void execute() {
        onPreExecute();
        final Handler main = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                final T result = doInBackground();
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        onPostExecute(result);
                    }
                });
            }
        }, getClass().getSimpleName()).start();
    }

    public void onPreExecute() {
    }

    public abstract T doInBackground();

    public void onPostExecute(T result) {
    }
}

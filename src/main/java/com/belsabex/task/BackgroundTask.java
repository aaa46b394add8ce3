/*
 * Base for AsyncTask subclasses that adds a one-shot result callback and picks an executor. After
 * the background work, finish() runs on the UI thread before the callback gets the result.
 */
package com.belsabex.task;

import android.os.AsyncTask;

import com.belsabex.task.impl.APIRequestTask;

public abstract class BackgroundTask<P, V, R> extends AsyncTask<P, V, R> {

	private Callback<R> callback;

	@Override
	protected abstract R doInBackground(P... params);

	@Override
	protected void onPostExecute(R result) {
		finish();

		if (callback != null) {
			// Exceptions thrown by the callback are printed and swallowed, so they do not escape
			// onPostExecute.
			try {
				callback.done(result);
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	}

	public void run(P... params) {
		// APIRequestTask instances use the shared thread pool when their request is parallel and
		// the serial executor otherwise.
		if (this instanceof APIRequestTask) {
			APIRequestTask task = (APIRequestTask) this;
			boolean parallel = task.request.isParallel();
			this.executeOnExecutor(parallel ? AsyncTask.THREAD_POOL_EXECUTOR
					: AsyncTask.SERIAL_EXECUTOR, params);
		} else {
			this.execute(params);
		}
	}

	/**
	 * Returns this for chaining, and a second call throws.
	 */
	public BackgroundTask<P, V, R> callback(Callback<R> callback) {
		if (this.callback != null) {
			throw new RuntimeException("Callback is already set!");
		}
		this.callback = callback;
		return this;
	}

	public abstract void finish();
}

/*
 * Single-method listener that is given a background task's result.
 */
package com.belsabex.task;

public interface Callback<R> {

	public void done(R result);

}

/*
 * Background step that produces no view, since doInBackground always returns null.
 */
package com.belsabex.task;

import android.os.AsyncTask;
import android.view.View;

public class SwitchSceneTask extends AsyncTask<Integer, Void, View> {

	@Override
	protected View doInBackground(Integer... p) {
		return null;
	}
}

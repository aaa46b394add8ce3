/*
 * Base for scene controllers, declaring name, setup, refresh and cleanup hooks, plus a helper that
 * formats a string resource with arguments through the activity returned by
 * OverviewActivity.get().
 */
package com.belsabex.scene;

import android.content.Context;
import android.view.View;

import com.belsabex.OverviewActivity;

public abstract class SceneManager {
	
	public abstract String getSceneName();

	public abstract void setup(Context context, View view);

	public abstract void refresh();

	public abstract void cleanUp();
	
	public String string(int res_id, Object... vars) {
		return OverviewActivity.get().getString(res_id, vars);
	}
	
}

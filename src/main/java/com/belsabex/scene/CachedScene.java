/*
 * Holds an inflated scene view together with the SceneManager that drives it, plus dialogs that
 * are attached after construction.
 */
package com.belsabex.scene;

import android.app.Dialog;
import android.view.View;

public class CachedScene {
	private final SceneManager manager;
	private final View view;
	/**
	 * Stays null until setDialogs is called.
	 */
	private Dialog[] dialogs;

	public CachedScene(View view, SceneManager manager) {
		this.view = view;
		this.manager = manager;
	}

	public View getView() {
		return view;
	}

	public SceneManager getManager() {
		return manager;
	}

	public Dialog[] getDialogs() {
		return dialogs;
	}
	
	public void setDialogs(Dialog... dialog) {
		this.dialogs = dialog;
	}

}

/*
 * Fluent wrapper around a single ProgressDialog made in create(): each setter changes that dialog
 * and returns the builder so calls chain, show() displays it, and get() hands the dialog back so
 * the caller can dismiss it later.
 */
package com.belsabex.helpers;

import android.app.ProgressDialog;
import android.content.Context;

public class ProgressDialogBuilder {
    private ProgressDialog dialog;

    private ProgressDialogBuilder(Context context) {
        this.dialog = new ProgressDialog(context);
    }
    public static ProgressDialogBuilder create(Context context) {
        return new ProgressDialogBuilder(context);
    }
    public ProgressDialogBuilder title(int res, Object... format) {
        // Resolves the string resource through the dialog's own context and fills its format
        // placeholders from the varargs.
        this.dialog.setTitle(get().getContext().getString(res, format));
        return this;
    }
    public ProgressDialogBuilder title(String title) {
        this.dialog.setTitle(title);
        return this;
    }
    public ProgressDialogBuilder msg(String message) {
        this.dialog.setMessage(message);
        return this;
    }
    public ProgressDialogBuilder msg(int res, Object... format) {
        this.dialog.setMessage(get().getContext().getString(res, format));
        return this;
    }
    /**
     * Supply -1 for infinetly looping ProgressDialog
     * @param progress the progress value, or -1 for indeterminate
     * @return this builder
     */
    public ProgressDialogBuilder progress(int progress) {
        // -1 switches to indeterminate mode; any other value, including other negatives, goes to
        // setProgress.
        if(progress == -1) {
            this.dialog.setIndeterminate(true);
        } else
            this.dialog.setProgress(progress);
        return this;
    }
    public ProgressDialogBuilder onTop() {
        // Neither back nor an outside tap can close the dialog, so the caller must dismiss it.
        this.dialog.setCancelable(false);
        this.dialog.setCanceledOnTouchOutside(false);
        return this;
    }
    public ProgressDialogBuilder show() {
        this.dialog.show();
        return this;
    }
    public ProgressDialog get() {
        return dialog;
    }
}

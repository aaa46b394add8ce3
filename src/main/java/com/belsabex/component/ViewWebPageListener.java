/*
 * Click listener that keeps one URL, fixed at construction, and on every click starts an
 * ACTION_VIEW intent for it from the clicked view's context.
 */
package com.belsabex.component;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.View.OnClickListener;

/**
 * Opens its web page in the browser when the view is clicked.
 */
public class ViewWebPageListener implements OnClickListener {

    private final String url;

    public ViewWebPageListener(String url) {
        this.url = url;
    }

    @Override
    public void onClick(View v) {
        v.getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }
}

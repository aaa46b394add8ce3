/*
 * Shows a confirmation dialog built from the custom_dialog layout, with a title, one or two lines
 * of question text and one or two buttons. The constructor sets the content view before calling
 * setTitle, which writes into the layout's own title view, so that order is required. Both buttons
 * go through onClick. onClick passes the clicked view to the listener registered with setListener
 * and then dismisses the dialog.
 */
package com.belsabex.component;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.belsabex.R;
import com.belsabex.util.TypefaceManager;

public class ThemedDialog extends Dialog implements android.view.View.OnClickListener {

    private final View view;
    private android.view.View.OnClickListener listener;

    @Override
    public void onCreate(Bundle savedInstance) { }
    
    public ThemedDialog(final Context context, final View view, final String title, final String[] question, final String ... buttons) {
        super(context);
        this.view = view;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.custom_dialog);
        
        TextView questionView = (TextView) findViewById(R.id.questionLabel1);
        TextView questionView2 = (TextView) findViewById(R.id.questionLabel2);
        
        setTitle(title);
        
        // question must hold at least one line. A second line fills the second label, which is
        // otherwise hidden; any further lines are ignored.
        questionView.setText(question[0]);
        if(question.length < 2) {
        	questionView2.setVisibility(View.GONE);
        }
        else {
        	questionView2.setText(question[1]);
        }

        questionView.setTypeface(TypefaceManager.get().get("agenda-med"));
        questionView2.setTypeface(TypefaceManager.get().get("agenda-med"));
        
        Button cancelButton = (Button) findViewById(R.id.cancelButton);
        Button confirmButton = (Button) findViewById(R.id.confirmButton);
        
        cancelButton.setOnClickListener(this);
        confirmButton.setOnClickListener(this);
        
        cancelButton.setTypeface(TypefaceManager.get().get("agenda-light"));
        confirmButton.setTypeface(TypefaceManager.get().get("agenda-light"));
        
        // buttons[0] labels the cancel button and buttons[1] the confirm button. A single label
        // hides the confirm button, and null or no labels leave the layout's text on both.
        if(buttons != null && buttons.length > 1) {
        	cancelButton.setText(buttons[0]);
        	confirmButton.setText(buttons[1]);
        } else if(buttons != null && buttons.length == 1 ) {
        	cancelButton.setText(buttons[0]);
        	confirmButton.setVisibility(View.GONE);
        }
    }
    
    @Override
    public void show() {
        super.show();
    }
    
    @Override
    public void setTitle(CharSequence title) {
    	super.setTitle(title);
    	
    	Typeface face=Typeface.createFromAsset(getContext().getAssets(),
                "fonts/agenda-light.ttf");
    	
    	TextView titleView = (TextView) this.findViewById(R.id.dialogTitle);
    	titleView.setTypeface(TypefaceManager.get().get("agenda-light"));
    	titleView.setText(title);
    }
    
    public android.view.View.OnClickListener getListener() {
		return listener;
	}

	public void setListener(android.view.View.OnClickListener listener) {
		this.listener = listener;
	}

	@Override
	public void onClick(View v) {
		if(listener != null) {
			listener.onClick(v);
		}
		
		dismiss();
	}
}

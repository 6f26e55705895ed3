/*
 * Looks up the back button, loading spinner and title text of an activity's title bar by view id,
 * and exposes setters for them.
 */
package com.ralvatra.battlemusic.bonebh.support;

import android.app.Activity;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ralvatra.battlemusic.bonebh.R;

public class TitleBar {

	private Button backButton;
    private ProgressBar loadingBar;
    private TextView titleView;
    
    /**
     * The activity's content view must already contain BackBtn, LoadingProg and ViewTitle;
     * otherwise these fields are null and the calls below throw. The spinner starts hidden.
     */
    public TitleBar(Activity ctx){
    	backButton=(Button)ctx.findViewById(R.id.BackBtn);
    	loadingBar=(ProgressBar)ctx.findViewById(R.id.LoadingProg);
    	titleView=(TextView)ctx.findViewById(R.id.ViewTitle);
    	this.hideLoading();
    }
    public void setBackListener(View.OnClickListener listener){
    	backButton.setOnClickListener(listener);
    }
    public void hideLoading(){
    	// INVISIBLE keeps the spinner's space in the layout, so the title does not shift.
    	loadingBar.setVisibility(View.INVISIBLE);
    }
    public void setTitle(String title){
    	titleView.setText(title);
    }
}

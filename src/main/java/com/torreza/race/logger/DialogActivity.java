/*
 * Activity that shows the new_dlg layout without a title bar, requesting the window feature before
 * setContentView.
 */
package com.torreza.race.logger;

import android.app.Activity;
import android.os.Bundle;
import android.view.Window;

public class DialogActivity extends Activity {
  
  @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.new_dlg);
		
	}
  
  

}

/*
 * Shows the open source license text that Google Play services supplies, placing it in the text
 * view of the legal layout when the activity is created.
 */
package com.torreza.race.logger;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import com.google.android.gms.common.GooglePlayServicesUtil;

// shows the open source license info of Google Play services
public class LegalNoticesActivity extends Activity {
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.legal);
        TextView x = (TextView) (findViewById(R.id.legal));
        x.setText(
        		GooglePlayServicesUtil.getOpenSourceSoftwareLicenseInfo(this));
		
	}

}

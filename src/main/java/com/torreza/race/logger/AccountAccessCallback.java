/*
 * Takes the account chosen for the owning GetConfigClickListener, passes its name to
 * GPSService.setUserName and confirms with a long toast on the owner's activity; a null account
 * does nothing.
 */
package com.torreza.race.logger;

import android.accounts.Account;
import android.widget.Toast;

import com.torreza.race.logger.account.AccountCallback;

final class AccountAccessCallback implements AccountCallback {

	final GetConfigClickListener owner;
	
	AccountAccessCallback(GetConfigClickListener owner){
		this.owner = owner;
	}
	
	@Override
	public final void onAccountChosen(Account account) {
		if (account != null) {
			
			GPSService.setUserName(account.name);
            
			final Toast toast = Toast.makeText(this.owner.activity, "Account access successfull\n["+ Prefs.prefs_user +"]", Toast.LENGTH_LONG);
			toast.show();
		}
	}
	
}

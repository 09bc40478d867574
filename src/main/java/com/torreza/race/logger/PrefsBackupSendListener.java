/*
 * Exports the preferences to ugl_prefs_bkp.xml in the storage directory. It then opens a chooser
 * to send that file as a mail attachment to the autosend addresses, with a fixed subject and a
 * localized body.
 */
package com.torreza.race.logger;

import android.content.Intent;
import android.net.Uri;
import android.preference.Preference;

import com.torreza.DebugLog;
import com.torreza.FileProvider;
import com.torreza.ToastMode;

import java.io.File;
import java.util.ArrayList;

final class PrefsBackupSendListener implements Preference.OnPreferenceClickListener {
	final Prefs prefs;

	 PrefsBackupSendListener(Prefs prefs) {
		this.prefs = prefs;
	}

	@SuppressWarnings("deprecation")
	@Override
	public boolean onPreferenceClick(Preference arg0) {
         Uri u=null;
		try
        {
            File f = new File(Prefs.getStorageDir().getPath(), "ugl_prefs_bkp.xml");
            Prefs.exportPreferences(f);
            ArrayList<Uri> uris = new ArrayList<Uri>();
            
            // With useFileProvider set, the file is shared through a content URI under the
            // authority creatorName + ".Files"; otherwise a file URI is used.
            if (AppConfig.useFileProvider)
            {
		    	  u = FileProvider.buildUri(AppConfig.creatorName + ".Files", f);
		    }
            else
            {
		    	  u = Uri.fromFile(f);
		    }

            
            uris.add(u);

            String mail = Prefs.prefs_autosend_to;
            
            String body =  prefs.getString(R.string.attached_please_find_the_latest_backup);

            Intent intent = new Intent(android.content.Intent.ACTION_SEND_MULTIPLE);
            String subject = "Race Logger: Prefs backup";
            

            intent.setType("plain/text");

            // The address setting is split on commas, so "a,b" gives two recipients with any
            // spaces kept; a null setting throws and ends in the catch.
            intent.putExtra(android.content.Intent.EXTRA_EMAIL, mail.split(",")); 
            intent.putExtra(android.content.Intent.EXTRA_SUBJECT, subject); 
            intent.putExtra(android.content.Intent.EXTRA_TEXT, body);

            // ACTION_SEND_MULTIPLE reads EXTRA_STREAM as a list, so the single URI is wrapped in
            // an ArrayList.
            intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
            
            prefs.startActivity(Intent.createChooser(intent, "Send mail..."));
            
        }
        catch (Exception e)
        {
     	   // Any exception, from export through starting the chooser, ends in this toast shown
     	   // with ToastMode.always.
     	   DebugLog.showToast(prefs, "Prefs", "Failed to send backup", ToastMode.always);
        }		return true;
	}

}

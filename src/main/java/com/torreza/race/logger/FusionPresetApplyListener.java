/*
 * Applies the Fusion preset once it is confirmed in the dialog of FusionPresetClickListener. It
 * toasts, then sets list index 2 on prefs_fusion_provider and index 0 on the GPS, network and
 * passive provider lists.
 */
package com.torreza.race.logger;

import android.content.DialogInterface;
import android.widget.Toast;

import com.torreza.preferences.MyListPreference;

final class FusionPresetApplyListener
        implements
        DialogInterface.OnClickListener {
    @Override
    public void onClick(
            DialogInterface dialog,
            int whichButton) {

        Toast.makeText(owner.prefs.getBaseContext(),
                R.string.fusion_preset_has_been_applied,
                Toast.LENGTH_LONG).show();
        // Each of the four keys must resolve to a MyListPreference in owner.prefs. The toast is
        // shown before these lookups, so it appears even if one of them fails.
        final MyListPreference gpsProvider = (MyListPreference) owner.prefs.findPreference("prefs_gps_provider");
        final MyListPreference networkProvider = (MyListPreference) owner.prefs.findPreference("prefs_network_provider");
        final MyListPreference fusionProvider = (MyListPreference) owner.prefs.findPreference("prefs_fusion_provider");
        final MyListPreference passiveProvider = (MyListPreference) owner.prefs.findPreference("prefs_passive_provider");
        gpsProvider.setValueIndex(0);
        networkProvider.setValueIndex(0);
        fusionProvider.setValueIndex(2);
        passiveProvider.setValueIndex(0);

    }

    FusionPresetApplyListener(FusionPresetClickListener fusionPresetClickListener) {
        owner = fusionPresetClickListener;
    }

    final FusionPresetClickListener owner;
}

/*
 * Applies the GPS + Network preset once it is confirmed in the dialog of
 * GpsNetworkPresetClickListener. It toasts, then sets index 2 on prefs_gps_provider, index 1 on
 * prefs_network_provider and index 0 on the fusion and passive lists.
 */
package com.torreza.race.logger;

import android.content.DialogInterface;
import android.widget.Toast;

import com.torreza.preferences.MyListPreference;

final class GpsNetworkPresetApplyListener
        implements
        DialogInterface.OnClickListener {
    @Override
    public void onClick(
            DialogInterface dialog,
            int whichButton) {

        Toast.makeText(owner.prefs.getBaseContext(),
                R.string.gps_preset_has_been_applied,
                Toast.LENGTH_LONG).show();
        // Each of the four keys must resolve to a MyListPreference in owner.prefs. The toast comes
        // before these lookups, so it shows even if one of them fails.
        final MyListPreference gpsProvider = (MyListPreference) owner.prefs.findPreference("prefs_gps_provider");
        final MyListPreference networkProvider = (MyListPreference) owner.prefs.findPreference("prefs_network_provider");
        final MyListPreference fusionProvider = (MyListPreference) owner.prefs.findPreference("prefs_fusion_provider");
        final MyListPreference passiveProvider = (MyListPreference) owner.prefs.findPreference("prefs_passive_provider");
        gpsProvider.setValueIndex(2);
        networkProvider.setValueIndex(1);
        fusionProvider.setValueIndex(0);
        passiveProvider.setValueIndex(0);

    }

    GpsNetworkPresetApplyListener(GpsNetworkPresetClickListener gpsNetworkPresetClickListener) {
        owner = gpsNetworkPresetClickListener;
    }

    final GpsNetworkPresetClickListener owner;
}

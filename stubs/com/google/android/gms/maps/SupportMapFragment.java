// Stand-in for Google Play Services' SupportMapFragment (support-v4 Fragment): its view is an
// empty frame whose GoogleMap stand-in keeps what the app puts on the map.
package com.google.android.gms.maps;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

public class SupportMapFragment extends Fragment {
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final List<OnMapReadyCallback> waiting = new ArrayList<>();
	private GoogleMap map;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		FrameLayout view = new FrameLayout(inflater.getContext());
		map = new GoogleMap(view);
		for (OnMapReadyCallback callback : waiting) {
			getMapAsync(callback);
		}
		waiting.clear();
		return view;
	}

	/** The map, or null before the fragment's view exists. */
	public GoogleMap getMap() {
		return map;
	}

	/** The callback hears of the map on the main thread once the fragment's view exists. */
	public void getMapAsync(final OnMapReadyCallback callback) {
		if (map == null) {
			waiting.add(callback);
		} else {
			final GoogleMap ready = map;
			handler.post(() -> callback.onMapReady(ready));
		}
	}
}

package com.solvavo.api.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;

/**
 * The fragment that hosts the Google MapView of a KonyMapV2 and hands it the GoogleMap once the
 * map is ready (forwarding the fragment's lifecycle to the MapView, as MapView requires).
 */
public class KonyMapV2Fragment extends Fragment implements OnMapReadyCallback {
    public MapView mMapView;
    private KonyMapV2 konyMap;

    public void setKonyMap(KonyMapV2 map) {
        this.konyMap = map;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mMapView = new MapView(inflater.getContext());
        mMapView.onCreate(savedInstanceState);
        // The GoogleMap is handed on only if setKonyMap was called before the map became ready;
        // otherwise it is dropped.
        mMapView.getMapAsync(this);
        return mMapView;
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        if (konyMap != null) {
            konyMap.setGoogleMap(googleMap);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        mMapView.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
        mMapView.onResume();
    }

    @Override
    public void onPause() {
        // Pause, stop and destroy reach the MapView before the fragment's own super call, the
        // reverse of start and resume.
        mMapView.onPause();
        super.onPause();
    }

    @Override
    public void onStop() {
        mMapView.onStop();
        super.onStop();
    }

    @Override
    public void onDestroyView() {
        // The MapView ends with the fragment's view; a new view makes a new MapView in
        // onCreateView.
        mMapView.onDestroy();
        super.onDestroyView();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // mMapView is set only in onCreateView, so this and onLowMemory can run before it exists.
        if (mMapView != null) {
            mMapView.onSaveInstanceState(outState);
        }
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        if (mMapView != null) {
            mMapView.onLowMemory();
        }
    }
}

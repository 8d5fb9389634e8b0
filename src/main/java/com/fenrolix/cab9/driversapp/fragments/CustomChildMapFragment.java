package com.fenrolix.cab9.driversapp.fragments;

import android.os.Bundle;

import com.fenrolix.cab9.driversapp.ApplicationClass;
import com.google.android.gms.maps.SupportMapFragment;

/**
 * Map placed inside another fragment. Once created it tells its parent, which then asks it for
 * the map with getMapAsync.
 */
public class CustomChildMapFragment extends SupportMapFragment {

    public interface onMapFragmentReadyListener {
        void onMapFragmentReady();
    }

    public static CustomChildMapFragment newInstance() {
        return new CustomChildMapFragment();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        try {
            if (getParentFragment() instanceof onMapFragmentReadyListener) {
                ((onMapFragmentReadyListener) getParentFragment()).onMapFragmentReady();
            }
        } catch (Exception e) {
            ApplicationClass.handleException(e);
        }
    }
}

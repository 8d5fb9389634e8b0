package com.fenrolix.cab9.driversapp.models.locationparsing;

import java.util.ArrayList;

/**
 * Reply of the Places autocomplete call (maps/api/place/autocomplete/json).
 */
public class GoogleAddressPredictions {
    public ArrayList<AddressPredictions> predictions;
}

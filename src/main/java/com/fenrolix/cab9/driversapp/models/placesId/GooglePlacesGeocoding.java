package com.fenrolix.cab9.driversapp.models.placesId;

import java.util.List;

/**
 * Reply of the geocode call by place id (maps/api/geocode/json); status is "OK" when results
 * holds the place.
 */
public class GooglePlacesGeocoding {
    public String status;
    public List<Result> results;

    public static class Result {
        public Geometry geometry;
    }

    public static class Geometry {
        public Location location;
    }

    public static class Location {
        public Double lat;
        public Double lng;
    }
}

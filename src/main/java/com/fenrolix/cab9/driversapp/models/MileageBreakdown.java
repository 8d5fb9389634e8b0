package com.fenrolix.cab9.driversapp.models;

/**
 * One line of a booking's fare breakdown: what it is for and its cost.
 */
public class MileageBreakdown {
    public String Text;
    public Double Cost;
}

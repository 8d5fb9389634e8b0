package com.fenrolix.cab9.driversapp.constants;

/**
 * Fragment tags used when switching fragments in R.id.contentContainer.
 */
public class ClassConstants {
    public static final String LocationFrag_TAG = "LocationFragment";
    public static final String AccountsFrag_TAG = "AccountsFragment";
    public static final String CreditCardFrag_TAG = "CreditCardFragment";
}

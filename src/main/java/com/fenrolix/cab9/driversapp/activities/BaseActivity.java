/*
 * Abstract base activity that runs super.onCreate and enables vector drawables from resources
 * inside one try block, sending any failure to ApplicationClass.handleException; setContentView
 * passes straight through to the superclass.
 */
package com.fenrolix.cab9.driversapp.activities;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.app.AppCompatDelegate;

import com.fenrolix.cab9.driversapp.ApplicationClass;

public abstract class BaseActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        try
        {
            super.onCreate(savedInstanceState);
            AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
        } catch (Exception e) {
            ApplicationClass.handleException(e);
        }
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
    }
}

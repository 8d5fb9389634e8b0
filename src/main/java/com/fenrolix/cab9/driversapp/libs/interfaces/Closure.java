package com.fenrolix.cab9.driversapp.libs.interfaces;

/**
 * Action run by a dialog button.
 */
public interface Closure {
    void exec();
}

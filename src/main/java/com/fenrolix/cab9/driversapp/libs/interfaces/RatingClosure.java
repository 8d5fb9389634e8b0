package com.fenrolix.cab9.driversapp.libs.interfaces;

/**
 * Action run by the rating dialog's button with the number of stars chosen.
 */
public interface RatingClosure {
    void exec(float rating);
}

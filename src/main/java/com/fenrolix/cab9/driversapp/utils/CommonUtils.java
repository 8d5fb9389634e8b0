/*
 * Swaps fragments into the R.id.contentContainer view of a FragmentActivity and answers three
 * status questions: is the location fragment visible, is the app's process in the foreground, and
 * does the device set its time automatically. Every method except isTimeAutomatic wraps its work
 * in a try block that passes any exception to ApplicationClass.handleException. After that, the
 * fragment methods do nothing more and the boolean checks return false. The fragment methods need
 * a Context that is a FragmentActivity; any other Context fails the cast and ends in that catch.
 */
package com.fenrolix.cab9.driversapp.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.fenrolix.cab9.driversapp.ApplicationClass;
import com.fenrolix.cab9.driversapp.R;
import com.fenrolix.cab9.driversapp.constants.ClassConstants;
import com.fenrolix.cab9.driversapp.fragments.LocationFragment;

import java.util.List;

public final class CommonUtils {


     /* Clears the back stack and replaces the container content with the fragment */
    public static void showFragment(@NonNull Fragment fragmentObj, @NonNull final String fragmentTAG, @NonNull final Context Mycontext) {
        try {

            FragmentManager mFragmentManager = ((FragmentActivity) Mycontext).getSupportFragmentManager();
            if (mFragmentManager != null) {
                // A null name with POP_BACK_STACK_INCLUSIVE pops every back-stack entry. The
                // replace below is not added to the back stack, so the new fragment becomes the
                // root.
                mFragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                FragmentTransaction mFragmentTransaction = mFragmentManager.beginTransaction();
                if (mFragmentTransaction !=null){
                    mFragmentTransaction.replace(R.id.contentContainer, fragmentObj, fragmentTAG);
                    // commit() throws IllegalStateException once the activity has saved its state;
                    // that lands in the catch below.
                    mFragmentTransaction.commit();
                }
            }
        } catch (Exception e) {
            ApplicationClass.handleException(e);
        }
    }

    /* Used to add fragment to container and manually add to back stack */
    public static void showFragmentByAddingTOBS(@NonNull Fragment fragmentObj, @NonNull final String fragmentTAG, @NonNull final Context MyContext) {
        try {
            FragmentManager mFragmentManager = ((FragmentActivity) MyContext).getSupportFragmentManager();
            if (mFragmentManager != null) {
                FragmentTransaction mFragmentTransaction = mFragmentManager.beginTransaction();
                if (mFragmentTransaction != null) {
                    mFragmentTransaction.replace(R.id.contentContainer, fragmentObj, fragmentTAG);
                    // The entry is named after the tag, so pressing back restores the fragment
                    // that was in the container, and popBackStack(fragmentTAG, ...) can find this
                    // entry by name.
                    mFragmentTransaction.addToBackStack(fragmentTAG);
                    mFragmentTransaction.commit();
                }
            }
        } catch (Exception e) {
            ApplicationClass.handleException(e);
        }
    }

    /* Used to add fragment to container and manually add to back stack; the argument is not used */
    public static void showFragmentByAddingToBSArgs(@NonNull Fragment fragmentObj, @NonNull final String fragmentTAG, @NonNull final Context MyContext, @NonNull final Object fragmentArgument) {
        try {

            FragmentManager mFragmentManager = ((FragmentActivity) MyContext).getSupportFragmentManager();
            if (mFragmentManager != null) {
                FragmentTransaction mFragmentTransaction = mFragmentManager.beginTransaction();
                if (mFragmentTransaction != null) {
                    mFragmentTransaction.replace(R.id.contentContainer, fragmentObj, fragmentTAG);
                    mFragmentTransaction.addToBackStack(fragmentTAG);
                    mFragmentTransaction.commit();
                }
            }
        } catch (Exception e) {
            ApplicationClass.handleException(e);
        }
    }

    public static boolean isMapFragmentVisible(@NonNull final Context myContext){
        try {
            // A fragment of another type under ClassConstants.LocationFrag_TAG makes the cast
            // throw, so the method returns false, as it does when no fragment has the tag.
            // isVisible() is true only while the fragment is added, not hidden and its view is
            // shown.
            LocationFragment fragment = (LocationFragment) ((FragmentActivity) myContext).getSupportFragmentManager().findFragmentByTag(ClassConstants.LocationFrag_TAG);
            if (fragment != null && fragment.isVisible()) {
                return  true;

            }
        } catch (Exception e) {
            ApplicationClass.handleException(e);
        }
        return  false;
    }

    public static boolean isAppOnForeground(Context context) {
        try {
            ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager.getRunningAppProcesses();
            // getRunningAppProcesses can return null; that counts as not in the foreground.
            if (appProcesses == null) {
                return false;
            }
            final String packageName = context.getPackageName();
            for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
                // Only a process named exactly like the package counts. The same process at
                // IMPORTANCE_VISIBLE rather than IMPORTANCE_FOREGROUND returns false.
                if (appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND && appProcess.processName.equals(packageName)) {
                    return true;
                }
            }
        } catch (Exception e) {
            ApplicationClass.handleException(e);
        }
        return false;
    }

    public static boolean isTimeAutomatic(Context context) {
        // Reads AUTO_TIME. A missing setting defaults to 0, which counts as off.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) {

            // Below API 17 the setting is kept in Settings.System
            return Settings.System.getInt(context.getContentResolver(), Settings.System.AUTO_TIME, 0) == 1;

        } else {

            // From API 17 on the setting is kept in Settings.Global
            return Settings.Global.getInt(context.getContentResolver(), Settings.Global.AUTO_TIME, 0) == 1;
        }
    }
}

/*
 * Job run by JobScheduler, registered in LocationUpdatesService.onCreate. It restarts
 * LocationUpdatesService while the driver status in the shared preference currentDriverStatus is
 * anything but Offline. This is the same key that the service's tracking loop reads. onStopJob
 * asks for the job to be rescheduled only while that stored status is still not Offline.
 */
package com.fenrolix.cab9.driversapp.services;

import android.app.job.JobParameters;
import android.app.job.JobService;
import android.content.Intent;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.util.Log;

import com.fenrolix.cab9.driversapp.ApplicationClass;
import com.fenrolix.cab9.driversapp.utils.SharedPrefUtils;

@RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
public class LocationJobScheduler extends JobService {

    @Override
    public boolean onStartJob(JobParameters jobParameters) {
        Log.i("inside", "job scheduler start");
        String status = SharedPrefUtils.getStringPref(ApplicationClass.mContext, "currentDriverStatus");

        // With no stored status nothing is started, and the job is finished.
        if (status != null) {
            if (!status.equals("Offline")) {
                Log.i("starting job", " driver online");
                Intent loc_intent = new Intent(getApplicationContext(), LocationUpdatesService.class);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    // On O and later the started service must promote itself to foreground
                    // quickly; LocationUpdatesService does this in onStartCommand.
                    startForegroundService(loc_intent);
                } else {
                    startService(loc_intent);
                }

            } else {
                Log.i("finishing job", " driver offline");
                jobFinished(jobParameters, false);
            }
        } else {
            jobFinished(jobParameters, false);
        }


        // True tells the scheduler work is still running; the offline and no-status branches
        // call jobFinished.
        return true;
    }

    @Override
    public boolean onStopJob(JobParameters jobParameters) {
        Log.i("inside", "job scheduler stop");
        String status = SharedPrefUtils.getStringPref(ApplicationClass.mContext, "currentDriverStatus");

        if (status != null) {
            if (!status.equals("Offline")) {
                // Returning true asks the scheduler to run the job again later; false, in the
                // offline and no-status cases, drops it.
                return true;
            } else {
                return false;
            }
        }

        return false;
    }
}

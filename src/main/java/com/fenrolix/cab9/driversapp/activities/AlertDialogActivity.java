/*
 * Shows one alert built from intent extras and closes itself when OK is pressed. The "titleText"
 * and "contentText" extras fill the alert and default to empty text. The "type" extra picks the
 * style: SUCCESS for "success", FAIL for "error" and WARN for anything else or when it is absent.
 * Before the alert is built, checkForCompatibility locks the orientation on older devices.
 */
package com.fenrolix.cab9.driversapp.activities;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import com.fenrolix.cab9.driversapp.ApplicationClass;
import com.fenrolix.cab9.driversapp.libs.interfaces.Closure;
import com.fenrolix.cab9.driversapp.utils.SweetAlertUtils;

public class AlertDialogActivity extends Activity {
    @Override
    public void onCreate(Bundle b) {
        super.onCreate(b);
        checkForCompatibility();
        try {
            Bundle bundle = getIntent().getExtras();
            String titleText = "";
            String contentText = "";
            SweetAlertUtils.LightSwitch lightSwitch = SweetAlertUtils.LightSwitch.WARN;
            if (bundle != null) {
                if (bundle.getString("titleText") != null && bundle.getString("titleText") != "") {
                    titleText = bundle.getString("titleText");
                }
                if (bundle.getString("contentText") != null && bundle.getString("contentText") != "") {
                    contentText = bundle.getString("contentText");
                }

                // Only the exact values "success" and "error" change the style; other values keep
                // the WARN default.
                if (bundle.getString("type") != null && !bundle.getString("type").isEmpty())
                {
                    if ("success".equals(bundle.getString("type")))
                    {
                        lightSwitch = SweetAlertUtils.LightSwitch.SUCCESS;
                    }
                    else if ("error".equals(bundle.getString("type")))
                    {
                        lightSwitch = SweetAlertUtils.LightSwitch.FAIL;
                    }
                }
            }

            // The OK action calls finish, so the activity stays open only as long as its alert.
            SweetAlertUtils.showAlert(this, titleText, contentText, "OK", lightSwitch, new Closure() {
                @Override
                public void exec() {

                    finish();
                }
            });
        } catch (Exception ex) {
            // Failures while reading the extras or showing the alert go to the app's shared
            // exception handler.
            ApplicationClass.handleException(ex);
        }
    }

    /**
     * On API 26 and above it only writes a debug log; below that it requests sensor-driven
     * portrait orientation.
     */
    private void checkForCompatibility() {
        try {
            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                Log.d("AlertDialogActivity", "API 26");
            } else {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
            }
        } catch (Exception ex) {
            ApplicationClass.handleException(ex);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

}

/*
 * Shows a driver status on screen. StatusTextViewUpdate maps a status string to a label and colour
 * on a TextView, and the two button methods restyle a Button as Offline or OnBreak with a matching
 * icon and background. Exceptions go to ApplicationClass.handleException.
 */
package com.fenrolix.cab9.driversapp.utils;

import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.widget.Button;
import android.widget.TextView;

import com.fenrolix.cab9.driversapp.ApplicationClass;
import com.fenrolix.cab9.driversapp.R;

public final class DriverStatusUtils {


    public  static  void StatusTextViewUpdate(@NonNull TextView textView, String textValue){
        try {
            // "Available" and "Online" both show as Available, and "OnBreak" is shown with a
            // space. Any other value, including another letter case, leaves the view unchanged. A
            // null textValue throws inside the try and is only reported.
            if (textValue.equals("Available") || textValue.equals("Online")) {
                textView.setText("Available");
                textView.setTextColor(ContextCompat.getColor(textView.getContext(), R.color.greenNotesColor));
            }
            else if(textValue.equals("Offline")){
                textView.setText("Offline");
                textView.setTextColor(ContextCompat.getColor(textView.getContext(), R.color.bottombar_inactive));
            }
            else if(textValue.equals("OnBreak")){
                textView.setText("On Break");
                textView.setTextColor(ContextCompat.getColor(textView.getContext(), R.color.OrangeWarningColor));
            }
            else if(textValue.equals("OnJob")){
                textView.setText("OnJob");
                textView.setTextColor(ContextCompat.getColor(textView.getContext(), R.color.Red_WhitishColor));
            }
        }catch (Exception e) {
            ApplicationClass.handleException(e);
        }
    }

    public  static void Btn_Update_Offline(@NonNull Button button){
        try {
            button.setText("Offline");
            // The drawable goes on the left; the zeros leave top, right and bottom without one.
            button.setCompoundDrawablesWithIntrinsicBounds(R.drawable.offline, 0, 0, 0);
            button.setBackgroundResource(R.drawable.sweetalert_error_btn);
        }catch (Exception e) {
            ApplicationClass.handleException(e);
        }
    }

    public  static void Btn_Update_onBreak(@NonNull Button button){
        try {
            button.setText("OnBreak");
            button.setCompoundDrawablesWithIntrinsicBounds(R.drawable.profile_onbreak, 0, 0, 0);
            button.setBackgroundResource(R.drawable.sweetalert_warn_btn);
        }catch (Exception e) {
            ApplicationClass.handleException(e);
        }
    }


}

/*
 * Inflates a layout holding a WebView, sets the host activity's toolbar title, and loads the page
 * whose address is stored in the about_url string resource. Any failure during setup is passed to
 * ApplicationClass.handleException, and the view is still returned.
 */
package com.fenrolix.cab9.driversapp.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.fenrolix.cab9.driversapp.ApplicationClass;
import com.fenrolix.cab9.driversapp.R;

/**
 * Shows the about page named by the about_url setting.
 */
public class AboutWebViewFragment extends Fragment {

    public static AboutWebViewFragment newInstance() {
        return new AboutWebViewFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_about_web_view, container, false);
        try {
            ((TextView) getActivity().findViewById(R.id.toolbar_title)).setText("About");
            WebView webView = (WebView) view.findViewById(R.id.about_web_view);
            // Setting a plain WebViewClient keeps navigation from links inside this WebView
            // instead of handing it to an external browser.
            webView.setWebViewClient(new WebViewClient());
            webView.loadUrl(getString(R.string.about_url));
        } catch (Exception e) {
            ApplicationClass.handleException(e);
        }
        return view;
    }
}

/*
 * Shows an in-app web page chosen by a URL type. open starts the activity with a "UrlType" extra.
 * onCreate sets the layout, clears the action bar and sets up the WebView, which loads a
 * driver-portal page picked from that extra. A progress HUD shows while each page loads and is
 * dismissed when it finishes. A TLS certificate error cancels the load and shows an alert naming
 * the kind of error, and the close menu item leaves the screen.
 */
package com.fenrolix.cab9.driversapp.activities;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.fenrolix.cab9.driversapp.ApplicationClass;
import com.fenrolix.cab9.driversapp.R;
import com.fenrolix.cab9.driversapp.libs.AwesomeDialog.AwesomeSuccessDialog;
import com.fenrolix.cab9.driversapp.libs.interfaces.Closure;
import com.fenrolix.cab9.driversapp.utils.SweetAlertUtils;
import com.kaopiz.kprogresshud.KProgressHUD;

public class WebActivity extends AppCompatActivity {



    private Menu mMenu;


    private WebView mWebView;
    private  AwesomeSuccessDialog dialog;


    /**
     * Static entry point; a failure to start the activity goes to ApplicationClass.handleException
     * instead of being thrown to the caller.
     */
    public static void open(Context c, String urlType){
        try {
            Intent i = new Intent(c, WebActivity.class);
            i.putExtra("UrlType", urlType);
            c.startActivity(i);
        } catch (Exception e) {
            ApplicationClass.handleException(e);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web);
        setupActionbar();
        setUpWebView();
    }

    public void setUpWebView()
    {
        final KProgressHUD progressLayout = SweetAlertUtils.showProgressWheel(this,false);
        mWebView = (WebView) findViewById(R.id.web_view);
        mWebView.getSettings().setJavaScriptEnabled(true);
        // JavaScript is on for the portal pages; LOAD_CACHE_ELSE_NETWORK serves any cached copy,
        // even a stale one, and uses the network only on a cache miss.
        mWebView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);

        mWebView.setWebViewClient(new WebViewClient()
        {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                progressLayout.show();
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                progressLayout.dismiss();
            }


            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
            }

            @Override
            public void onReceivedSslError(WebView view, final SslErrorHandler handler, SslError error) {

                String message = "SSL ERROR";
                // Codes not listed keep the generic "SSL ERROR" text.
                switch (error.getPrimaryError()) {
                    case SslError.SSL_DATE_INVALID:
                        message = "SSL ERROR: Invalid Date";
                        break;
                    case SslError.SSL_EXPIRED:
                        message = "SSL ERROR: Expired";
                        break;
                    case SslError.SSL_IDMISMATCH:
                        message = "SSL ERROR: ID Mismatch";
                        break;
                    case SslError.SSL_NOTYETVALID:
                        message = "SSL ERROR:NOT YET VALID";
                        break;
                    case SslError.SSL_UNTRUSTED:
                        message = "SSL ERROR:UnTrusted";
                        break;
                    case SslError.SSL_INVALID:
                        message = "SSL ERROR:Invalid";
                        break;



                }

                // the load stops on a certificate error and the user is told why
                handler.cancel();
                SweetAlertUtils.showAlert(WebActivity.this, "Connection Error", message, "OK", SweetAlertUtils.LightSwitch.FAIL, new Closure()
                {
                    @Override
                    public void exec() {


                    }
                });

            }



        });



        try {
            // With no extras nothing loads and the page stays blank; a null UrlType throws in
            // equalsIgnoreCase, and the catch closes the activity.
            if (getIntent().getExtras() != null) {
                String urlType = getIntent().getExtras().getString("UrlType");

                // Matching ignores case: "register" and "rentals" load the portal root, and any
                // other value loads the terms-and-conditions page.
                if(urlType.equalsIgnoreCase("register")){
                    mWebView.loadUrl("https://driver-portal.example/");
                }
                else if(urlType.equalsIgnoreCase("rentals")){
                    mWebView.loadUrl("https://driver-portal.example/");
                }
                else{
                    mWebView.loadUrl("https://driver-portal.example/terms-conditions");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            finish();
        }
    }

    private void setupActionbar() {



        // The bar can be absent under a theme without an action bar, hence the null check; when a
        // bar is present, its title and home icons are hidden.
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(false);
            getSupportActionBar().setDisplayShowHomeEnabled(false);
            getSupportActionBar().setTitle("");
        }





    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        try {
            getMenuInflater().inflate(R.menu.web_actions_menu, menu);
            mMenu = menu;
        } catch (Exception e) {
            ApplicationClass.handleException(e);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        try {
            switch (item.getItemId()) {
                case R.id.action_close:
                    // Close goes through the back-press path and then finish. Other items are
                    // consumed with no action, because true is returned for every item.
                    super.onBackPressed();
                    finish();
                    break;
            }
        } catch (Exception e) {
            ApplicationClass.handleException(e);
        }
        return true;
    }


}

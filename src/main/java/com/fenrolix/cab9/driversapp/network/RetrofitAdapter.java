package com.fenrolix.cab9.driversapp.network;

import com.fenrolix.cab9.driversapp.ApplicationClass;
import com.fenrolix.cab9.driversapp.R;
import com.google.gson.GsonBuilder;

import okhttp3.OkHttpClient;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Holds the Retrofit clients of the app. The base URLs are the settings backend_base_url and
 * maps_base_url; each is a host root ending in "/", as the API paths mix "/api/..." and "api/...".
 */
public class RetrofitAdapter {

    private static RetrofitAdapter instance;

    private final Retrofit retrofit;
    private final Retrofit googleMapsRetrofit;

    private RetrofitAdapter() {
        OkHttpClient client = new OkHttpClient();
        // Lenient, so plain-text ids and statuses parse as String; default field naming, since
        // Booking has fields whose names differ only in case.
        GsonConverterFactory converter = GsonConverterFactory.create(new GsonBuilder().setLenient().create());
        ApplicationClass app = ApplicationClass.getInstance();
        retrofit = new Retrofit.Builder().baseUrl(app.getString(R.string.backend_base_url))
                .client(client).addConverterFactory(converter).build();
        googleMapsRetrofit = new Retrofit.Builder().baseUrl(app.getString(R.string.maps_base_url))
                .client(client).addConverterFactory(converter).build();
    }

    /**
     * Synchronized, as handlers are created on several threads.
     */
    public static synchronized RetrofitAdapter getInstance() {
        if (instance == null) {
            instance = new RetrofitAdapter();
        }
        return instance;
    }

    /** The app's backend. */
    public Retrofit getRetrofit() {
        return retrofit;
    }

    /** The Google Maps web API (place autocomplete, geocoding). */
    public Retrofit getGoogleMapsRetrofit() {
        return googleMapsRetrofit;
    }

    /** There is no separate local backend setting, so this is the backend client. */
    public Retrofit getRetrofitLocal() {
        return retrofit;
    }
}

package com.fenrolix.cab9.driversapp.utils;

import android.content.res.Resources;

import com.fenrolix.cab9.driversapp.ApplicationClass;
import com.google.gson.Gson;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

/**
 * Reads a raw JSON resource as text and turns it into an object through Gson.
 */
public class JSONResourceReader {

    private String jsonString;

    public JSONResourceReader(Resources resources, int rawResId) {
        try (InputStream in = resources.openRawResource(rawResId)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) != -1; ) {
                out.write(buffer, 0, n);
            }
            jsonString = out.toString("UTF-8");
        } catch (Exception e) {
            ApplicationClass.handleException(e);
        }
    }

    /**
     * Null when the resource could not be read.
     */
    public <T> T constructUsingGson(Class<T> type) {
        return new Gson().fromJson(jsonString, type);
    }
}

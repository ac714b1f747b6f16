/*
 * Offers two helpers. One builds a "last seen-" label from the current time. The other posts a
 * status string with the user's firebase id to the send-status endpoint and ignores the outcome.
 */
package com.midatec.techbharat.Classes;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.midatec.techbharat.webhandler.WebServiceURI;

import cz.msebera.android.httpclient.Header;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class Status
{
    SharedPreferences preferences;
    SharedPreferences.Editor editor;
    /**
     * The dd-MM-yyyy-HH-mm-ss pattern uses the device's time zone and 24-hour time down to the
     * second, so two calls within the same second return equal strings.
     */
    public String createImgName()
    {
        SimpleDateFormat sdfDate = new SimpleDateFormat("dd-MM-yyyy-HH-mm-ss");
        Date now = new Date();
        String strDate = sdfDate.format(now);
        String unique = "last seen-"+strDate;
        return unique;
    }


    public void callNotification(String string,Context ctx)
    {
        preferences = PreferenceManager.getDefaultSharedPreferences(ctx);

        AsyncHttpClient httpClient=new AsyncHttpClient();
        RequestParams requestParams = new RequestParams();
        requestParams.put("status",string);
        // Read from the default preferences under selfUniqueid, which is a different store and key
        // from the ones StatusListener uses. When the key is absent, the empty string is sent.
        String firebaseId=preferences.getString("selfUniqueid","");
        requestParams.put("firebaseid",firebaseId);

        httpClient.post(WebServiceURI.urlsendstatus,requestParams,new JsonHttpResponseHandler()
        {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response)
            {
                try
                {
                    // The value is discarded. A missing success key is only noticed through the
                    // printed stack trace.
                    response.getString("success");
                } catch (JSONException e)
                {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String res, Throwable t) {

            }
        });
    }

}

/*
 * Sends one encrypted call. The params become a JSON object, which is encrypted with a key decoded
 * from a Base64 string resource. The result is posted as the single form field data to the api_url
 * address on the application's request queue. Encryption failures reach onError at once with
 * timedOut false; network failures report whether Volley timed out.
 */
package com.ixvetix.ghanapost.util;

import android.content.Context;
import android.util.Base64;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.TimeoutError;
import com.android.volley.toolbox.StringRequest;
import com.ixvetix.ghanapost.R;
import com.ixvetix.ghanapost.application.MyApplication;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * Client of the app's API: the parameters go as one AES-encrypted JSON text, posted with Volley
 * to the address in the api_url setting.
 */
public class AsaaseApi {

    private final Context context;

    public AsaaseApi(Context context) {
        // Only the application context is kept, so the client holds no screen.
        this.context = context.getApplicationContext();
    }

    public void postEncrypted(Map<String, String> params, final AsaaseApiResponse callback, String tag) {
        final String payload;
        try {
            String key = new String(Base64.decode(context.getString(R.string.api_key), Base64.DEFAULT));
            payload = new AESenc(key).encrypt(new JSONObject(params).toString());
        } catch (Exception e) {
            callback.onError(false, e.getMessage());
            // No request is queued when the payload could not be built.
            return;
        }
        StringRequest request = new StringRequest(Request.Method.POST, context.getString(R.string.api_url),
                callback::onResponse,
                error -> callback.onError(error instanceof TimeoutError, String.valueOf(error.getMessage()))) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> body = new HashMap<>();
                body.put("data", payload);
                return body;
            }
        };
        // A 15000 ms timeout with zero retries means a slow server produces one timeout error
        // rather than a repeated post.
        request.setRetryPolicy(new DefaultRetryPolicy(15000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        MyApplication.getInstance().addToRequestQueue(request, tag);
    }
}

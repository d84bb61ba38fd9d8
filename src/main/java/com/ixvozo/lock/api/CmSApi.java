/*
 * Sends GET requests to the app's server through one Volley queue built on the application
 * context, turning each Volley outcome into AjaxCallBack calls. onStart runs synchronously before
 * the request is queued. Then onSuccess gets the raw response string, or onFailure gets the
 * VolleyError, the HTTP status and the error message.
 */
package com.ixvozo.lock.api;

import android.content.Context;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import net.tsz.afinal.http.AjaxCallBack;

/**
 * The app's calls to its server; each reports onStart, then onSuccess with the body or onFailure.
 */
public class CmSApi {
    private static final String URL = "https://api.update-server.example/index.php";
    private RequestQueue queue;

    public CmSApi(Context context) {
        queue = Volley.newRequestQueue(context.getApplicationContext());
    }

    public void getIndexData(AjaxCallBack<Object> callBack) {
        get("?c=ad&a=index", callBack);
    }

    public void getAppList(int page, AjaxCallBack<Object> callBack) {
        get("?c=app&a=list&page=" + page, callBack);
    }

    public void stop() {
        queue.stop();
    }

    /**
     * query is appended as is to the base URL, so it must begin with '?' and carry its own
     * encoding.
     */
    private void get(String query, final AjaxCallBack<Object> callBack) {
        callBack.onStart();
        queue.add(new StringRequest(URL + query, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                callBack.onSuccess(response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Errors with no HTTP response, such as a timeout or no connection, report status
                // 0.
                int status = error.networkResponse == null ? 0 : error.networkResponse.statusCode;
                callBack.onFailure(error, status, error.getMessage());
            }
        }));
    }
}

/*
 * Wraps Volley's JsonObjectRequest so that calls send a JSON object with fixed identifying headers
 * and receive the response body as a JSONObject carrying an extra "headers" object. The factory
 * builds the request and attaches a CustomDialog, showing it for a non-empty message;
 * parseNetworkResponse or parseNetworkError then dismisses it. Network-level failures also raise a
 * toast on the main thread through GM.
 */
package com.dalvolin.srvme.request;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkError;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.JsonObjectRequest;
import com.dalvolin.srvme.utitlities.CustomDialog;
import com.dalvolin.srvme.utitlities.GM;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * JSON request; each request holds its own dialog and context, so a response or error dismisses
 * that request's dialog.
 */
public class CustomVolleyPostRequest extends JsonObjectRequest {
    /**
     * 60 * 1000 = 60000 ms, the per-attempt timeout used in setRetryPolicy.
     */
    public static final int REQUEST_TIMEOUT = 60 * 1000; //sets timeout

    /**
     * Stays null unless the factory sets it; the context is used only for the network error toast.
     */
    private Context mContext;
    private CustomDialog progressDialog;

    public CustomVolleyPostRequest(int method, String url, JSONObject param, Response.Listener<JSONObject> response, Response.ErrorListener responseError) {
        super(method, url, param, response, responseError);
        Log.d("API LOGS URL", url);
        // param is logged here, so it must be non-null; Volley also serialises it as the request
        // body.
        Log.d("API LOGS REQUEST", param.toString());

    }

    /**
     * Volley picks POST for this form when param is non-null, which the logging below requires, so
     * factory requests are always POST.
     */
    public CustomVolleyPostRequest(String url, JSONObject param, Response.Listener<JSONObject> response, Response.ErrorListener responseError) {
        super(url, param, response, responseError);
        Log.d("API LOGS URL", url);
        Log.d("API LOGS REQUEST", param.toString());

    }

    /**
     * Unlike the GET factory, this stores no message and takes no method. An empty message creates
     * the dialog without showing it, and any failure in setup is swallowed so the request is still
     * returned.
     */
    public static CustomVolleyPostRequest createCustomVolleyPostRequest(Context context, String msg, String url, JSONObject param, Response.Listener<JSONObject> response, Response.ErrorListener errorListener) {
        CustomVolleyPostRequest request = new CustomVolleyPostRequest(url, param, response, errorListener);
        try {
            request.mContext = context;
            request.progressDialog = new CustomDialog(context);
            if (!msg.isEmpty())
                request.progressDialog.show();
        } catch (Exception ex) {

        }
        return request;

    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        // A fresh map on each call; these four values are the only headers sent.
        Map<String, String> headers = new HashMap<String, String>();
        headers.put("Authorization", "YOUR_AUTHORIZATION_KEY");
        headers.put("calling_app", "SrvMeCustomer");
        headers.put("calling_source", "Android");
        headers.put("app_version","2.4.7");


        return headers;
    }

    @Override
    protected VolleyError parseNetworkError(VolleyError volleyError) {
        try {
            Log.d("API LOGS ERROR", String.valueOf(volleyError.getMessage()));
            volleyError.printStackTrace();
            // Dismissed for every error type before deciding whether to show the network toast.
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
            if (volleyError instanceof NetworkError) {
                // parseNetworkError runs on Volley's network thread: the toast is shown on the main one
                new Handler(Looper.getMainLooper()).post(() -> GM.showNetworkError(mContext));
            }
        } catch (Exception ex) {

        }
        // The original error is always passed on, even if logging or dismissing threw.
        return super.parseNetworkError(volleyError);
    }

    @Override
    protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
        try {
            try {
                // Dismissed before parsing so that a malformed body still closes the dialog; a
                // failed dismiss is ignored and parsing continues.
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
            } catch (Exception ex) {

            }
            // Uses the charset named in Content-Type, falling back to PROTOCOL_CHARSET. Example:
            // "application/json; charset=ISO-8859-1" decodes as ISO-8859-1, while plain
            // "application/json" decodes as UTF-8.
            String jsonString = new String(response.data, HttpHeaderParser.parseCharset(response.headers, PROTOCOL_CHARSET));
            JSONObject result = new JSONObject(jsonString);
            // Response headers are stored under "headers", overwriting any field of that name in
            // the body.
            result.put("headers", new JSONObject(response.headers));
            Log.d("API LOGS RESPONSE", jsonString);
            Log.d("API LOGS HEADER", result.optJSONObject("headers").toString());
            return Response.success(result,
                    HttpHeaderParser.parseCacheHeaders(response));
        } catch (UnsupportedEncodingException e) {
            return Response.error(new ParseError(e));
        } catch (JSONException je) {
            // Only encoding and JSON errors are caught here; a body such as a JSON array or plain
            // text fails at the JSONObject constructor and reaches the error listener as a
            // ParseError.
            return Response.error(new ParseError(je));
        }
    }

    @Override
    public Request<?> setRetryPolicy(RetryPolicy retryPolicy) {
        // Ignores the given policy and always uses a fixed timeout without retries
        return super.setRetryPolicy(new DefaultRetryPolicy(REQUEST_TIMEOUT, -1, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
    }

}

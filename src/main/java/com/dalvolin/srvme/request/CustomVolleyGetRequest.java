/*
 * Wraps Volley's StringRequest for calls that send a JSON body with fixed identifying headers and
 * return the server's JSON with its response headers folded in. The static factory builds the
 * request and attaches a CustomDialog, showing it when the message is non-empty. Volley then calls
 * getHeaders and getBody while sending, and later either parseNetworkResponse or
 * parseNetworkError, both of which try to dismiss that dialog. On success the listener receives
 * the body JSON plus a "headers" object as a string; a body that is not a JSON object reaches the
 * error listener as a ParseError.
 */
package com.dalvolin.srvme.request;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.format.DateUtils;
import android.util.Log;

import com.android.volley.AuthFailureError;
import com.android.volley.Cache;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkError;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.StringRequest;
import com.dalvolin.srvme.utitlities.CustomDialog;
import com.dalvolin.srvme.utitlities.GM;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * GET-style request; each request holds its own dialog, context and message, so a response or
 * error dismisses that request's dialog.
 */
public class CustomVolleyGetRequest extends StringRequest {
    /**
     * Sixty seconds in milliseconds (60 * 1000 = 60000), used as the per-attempt timeout in
     * setRetryPolicy.
     */
    public static final int REQUEST_TIMEOUT = 60*1000; //sets timeout
    /**
     * Set only by the factory; a request built with a constructor directly leaves this, mContext
     * and progressDialog null.
     */
    private String messageValue;
    private Context mContext;
    /**
     * May be null, so every dismiss is guarded by a null check.
     */
    private CustomDialog progressDialog;
    /**
     * Null until setContentBody is called; getBody reads it when the request is sent.
     */
    private String contentBody;

    /**
     * Passes the HTTP method through unchanged and logs the URL for debugging.
     */
    public CustomVolleyGetRequest(int method, String url, Response.Listener<String> response, Response.ErrorListener responseError) {
        super(method, url, response, responseError);
        Log.d("API LOGS URL", url);

    }

    /**
     * Volley's form without a method fixes it to GET, and the factory always uses this
     * constructor.
     */
    public CustomVolleyGetRequest(String url, Response.Listener<String> response, Response.ErrorListener responseError) {
        super(url, response, responseError);
        Log.d("API LOGS URL", url);

    }

    /**
     * Gives the new request its own dialog; the int argument is not passed on, so the request
     * always uses the method chosen by the two-argument constructor. An empty message creates the
     * dialog but does not show it; a null message throws and is swallowed before show.
     */
    public static CustomVolleyGetRequest createCustomVolleyGetRequest(Context context, String msg, int method, String url, Response.Listener<String> response, Response.ErrorListener errorListener) {
        CustomVolleyGetRequest request = new CustomVolleyGetRequest(url, response, errorListener);
        // All setup sits in one try, so a failure in the dialog constructor or in show leaves the
        // later fields unset but still returns the request.
        try {
            request.mContext = context;
            request.progressDialog = new CustomDialog(context);
            request.messageValue = msg;
            if (!msg.isEmpty())
                request.progressDialog.show();
        } catch (Exception ex) {
        }
        return request;

    }

    /**
     * Must be called before the queue sends the request, since getBody reads the field at send
     * time.
     */
    public void setContentBody(String contentBody) {
        this.contentBody= contentBody;
    }



    @Override
    public byte[] getBody() throws AuthFailureError {
        Log.d("API LOGS"," Content-Body: "+ contentBody);
        // Encodes with the platform default charset; the declared content type comes from
        // getBodyContentType.
        return contentBody.getBytes();
    }
    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        // Builds a fresh map on every call, so each request carries the same four fixed values and
        // no headers from the superclass.
        Map<String, String> headers = new HashMap<String, String>();
        headers.put("Authorization", "YOUR_AUTHORIZATION_KEY");
        headers.put("calling_app", "SrvMeCustomer");
        headers.put("calling_source", "Android");
        headers.put("app_version","2.4.7");

        return headers;
    }

    @Override
    protected VolleyError parseNetworkError(VolleyError volleyError) {
        try{
            // String.valueOf keeps a null error message from throwing inside the log call.
            Log.d("API LOGS ERROR",String.valueOf(volleyError.getMessage()));
            volleyError.printStackTrace();
            // Dismissed for every kind of failure, not only network ones, before the network check
            // below.
            if(progressDialog!=null){
                progressDialog.dismiss();
            }
            if(volleyError instanceof NetworkError) {
                // parseNetworkError runs on Volley's network thread: the toast is shown on the main one
                new Handler(Looper.getMainLooper()).post(() -> GM.showNetworkError(mContext));
        }
        }catch (Exception ex){

        }
        // Any exception above is swallowed, so the original error is always handed on to Volley's
        // default handling.
        return super.parseNetworkError(volleyError);
    }

    @Override
    protected Response<String> parseNetworkResponse(NetworkResponse response) {
        try {
            messageValue.isEmpty();
            try {
                // Dismissed before parsing so that a body that fails to parse still closes the
                // dialog; the inner catch keeps a failed dismiss from turning a good response into
                // an error.
                if(progressDialog!=null){
                    progressDialog.dismiss();
                }
            }catch (Exception ex){}
            // Decodes with the platform default charset, not the one named in Content-Type; a body
            // that is not a JSON object, such as an array or plain text, throws here.
            JSONObject result = new JSONObject(new String(response.data));
            // Adds the response headers under a "headers" key, replacing any such key in the body.
            // Example: body {"id":5} with header Content-Type: application/json yields
            // {"id":5,"headers":{"Content-Type":"application/json"}}.
            result.put("headers",new JSONObject(response.headers));
            Log.d("API LOGS RESPONSE",new String(response.data));
            Log.d("API LOGS HEADER",result.optJSONObject("headers").toString());
            // The listener receives the combined JSON re-serialised as a string, and the cache
            // entry is built from the response's own caching headers.
            return Response.success(result.toString(), HttpHeaderParser.parseCacheHeaders(response));
        } catch (Exception e) {
            // Catches every exception, so any failure in this method reaches the error listener as
            // a ParseError.
            return Response.error(new ParseError(e));
        }
    }

    @Override
    public Request<?> setRetryPolicy(RetryPolicy retryPolicy) {
        // Ignores the given policy and always uses a fixed timeout without retries
        return super.setRetryPolicy(new DefaultRetryPolicy(REQUEST_TIMEOUT,-1,DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
    }
    // what is about to be cached
    private void saveCache(NetworkResponse response)
    {
        try {
            Cache.Entry entry = HttpHeaderParser.parseCacheHeaders(response);
            if (entry == null) {
                entry = new Cache.Entry();
            }
            final long now = System.currentTimeMillis();
            entry.data = response.data;
            entry.softTtl = (DateUtils.MINUTE_IN_MILLIS*3) + now ;
            entry.ttl = now + DateUtils.DAY_IN_MILLIS * 1 ;
            String headerValue;
            headerValue = response.headers.get("Date");
            if (headerValue != null) {
                entry.serverDate = HttpHeaderParser.parseDateAsEpoch(headerValue);
            }
            headerValue = response.headers.get("Last-Modified");
            if (headerValue != null) {
                entry.lastModified = HttpHeaderParser.parseDateAsEpoch(headerValue);
            }
            entry.responseHeaders = response.headers;
            final String parsed;
            parsed = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
        }catch (Exception ex){

        }
    }

    /**
     * Sent as the Content-Type of the bytes returned by getBody.
     */
    @Override
    public String getBodyContentType() {
        return "application/json";
    }
}

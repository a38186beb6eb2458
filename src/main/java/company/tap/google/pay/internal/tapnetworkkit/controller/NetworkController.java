/*
 * Sends HTTP requests through an API interface that RetrofitHelper builds, held by one shared
 * NetworkController instance. setBaseUrl must run before processRequest, because processRequest
 * uses the interface field that only setBaseUrl assigns. Each request is wrapped in a TapRequest
 * together with the caller's callback and request id, and run at once.
 */
package company.tap.google.pay.internal.tapnetworkkit.controller;

import android.content.Context;

import androidx.appcompat.app.AppCompatActivity;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import company.tap.google.pay.internal.tapnetworkkit.connection.RetrofitHelper;
import company.tap.google.pay.internal.tapnetworkkit.enums.TapMethodType;
import company.tap.google.pay.internal.tapnetworkkit.interfaces.APIRequestCallback;
import company.tap.google.pay.internal.tapnetworkkit.interfaces.APIRequestInterface;
import company.tap.google.pay.internal.tapnetworkkit.request.TapRequest;

import java.util.HashMap;
import java.util.Map;

public class NetworkController {

    /**
     * Stays null until setBaseUrl runs. Each later call replaces it, so every request after that
     * uses the new base URL and headers.
     */
    private APIRequestInterface apiRequestInterface;


    /**
     * Creates the API interface used for all subsequent requests.
     *
     * @param baseURL
     * @param context
     * @param activity
     * @param tapHeaders
     * @param packageName
     */
    public void setBaseUrl(String baseURL,
                           Context context,
                           Boolean goSellSDKLocalization,
                           String tapHeaders,
                           AppCompatActivity activity,
                           String packageName) {
        this.apiRequestInterface = RetrofitHelper.getApiHelper(baseURL,
                context,
                goSellSDKLocalization,
                tapHeaders,
                activity,
                packageName);
    }

    /**
     * Picks the interface call that matches the method type. Only POST reads params; GET, PUT and
     * DELETE ignore them.
     */
    public void processRequest(TapMethodType requestMethod, String endPoint, String params, APIRequestCallback callback, int requestId) {
        switch (requestMethod) {
            case GET:
                TapRequest getCall = new TapRequest(apiRequestInterface.getRequest(endPoint), callback, requestId);
                // run() is called here on the caller's own thread.
                getCall.run();
                break;
            case POST:
                // Params are parsed as a JSON object into a map with string keys. For example,
                // {"amount":10} becomes a map with key amount and value 10.0, because Gson reads
                // untyped JSON numbers as Double.
                Map<String, Object> postParams = new Gson().fromJson(params, new TypeToken<HashMap<String, Object>>() {
                }.getType());
                TapRequest postCall = new TapRequest(apiRequestInterface.postRequest(endPoint, postParams), callback, requestId);
                postCall.run();
                break;
            case PUT:
                TapRequest putCall = new TapRequest(apiRequestInterface.putRequest(endPoint), callback, requestId);
                putCall.run();
                break;
            case DELETE:
                TapRequest deleteCall = new TapRequest(apiRequestInterface.delete(endPoint), callback, requestId);
                deleteCall.run();
                break;
            default:
                // Only reached for a TapMethodType value that has no case above. A null
                // requestMethod fails earlier, at the switch, with a NullPointerException.
                throw new IllegalStateException("Unexpected value: " + requestMethod);
        }
    }


    /**
     * The holder class's static initializer creates the single instance on first use. The JVM runs
     * that initializer once and thread-safely.
     */
    public static NetworkController getInstance() {
        return NetworkController.SingletonCreationAdmin.INSTANCE;
    }

    private static class SingletonCreationAdmin {

        private static final NetworkController INSTANCE = new NetworkController();
    }

}

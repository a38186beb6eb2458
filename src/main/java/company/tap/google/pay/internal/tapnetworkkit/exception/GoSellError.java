/*
 * Carries a failed request's status code, raw response body and cause, and pulls a readable
 * message out of the body when asked. getErrorMessage accepts a bare array of error entries or an
 * object with an errors array, and takes the description of the first entry. If that parse throws,
 * it falls back to an object's message field.
 */
package company.tap.google.pay.internal.tapnetworkkit.exception;

import java.io.Serializable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class GoSellError implements Serializable {
    public static final int ERROR_CODE_UNAVAILABLE = -1;
    private String reasonString;
    private int errorCode;
    private String errorBody;
    private Throwable throwable;

    public GoSellError(int errorCode, String errorBody, Throwable throwable) {
        this.errorCode = errorCode;
        this.errorBody = errorBody;
        this.throwable = throwable;
    }

    public String getErrorMessage(){
        String errorMessage= "";
        // A null or blank body skips parsing, so the result stays empty.
        if(null != errorBody  && !"".equals(this.errorBody.trim())) {
            try {
                Object json = new JSONTokener(this.errorBody).nextValue();
                // A body that parses to neither an array nor an object, such as a bare number,
                // leaves the message empty.
                if (json instanceof JSONArray) {
                    // It's an array of the error entries
                    JSONArray array = (JSONArray) json;
                    if(null != array && array.length() >0) {
                        JSONObject reason = array.getJSONObject(0);
                        if(null != reason) {
                            errorMessage = (String) reason.get("description");
                        }
                    }
                } else if (json instanceof JSONObject) {
                    // It's an object
                    JSONArray array = ((JSONObject) json).getJSONArray("errors");
                    if(null != array && array.length() >0) {
                        JSONObject reason = array.getJSONObject(0);
                        if(null != reason) {
                            errorMessage = (String) reason.get("description");
                        }
                    }
                }
            } catch (JSONException e) {
                // Reached when the body is not valid JSON, or when an object lacks an errors
                // array. For example, {"message":"Bad key"} yields Bad key; if this lookup also
                // fails, the message stays empty.
                try {
                    JSONObject jsonOb = new JSONObject(this.errorBody);
                    errorMessage = (String)jsonOb.get("message");
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                e.printStackTrace();
            }
        }
        return errorMessage;

    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorBody() {
        return errorBody;
    }

    public Throwable getThrowable() {
        return throwable;
    }

    public String getReasonString() throws JSONException {
        // Needs a JSON object body with a string reason field, or JSONException propagates. A null
        // body becomes the text null, which also throws. Parsing the object's string form again
        // gives an equal object.
        JSONObject jsonOb = new JSONObject(String.valueOf(errorBody));
        JSONObject errorsObject = new JSONObject(String.valueOf(jsonOb));
        return errorsObject.getString("reason");
    }


}

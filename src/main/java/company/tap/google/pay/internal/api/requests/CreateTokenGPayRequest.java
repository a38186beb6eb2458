/*
 * Holds the body of a Google Pay token request: a type string and a JSON token-data object, which
 * Gson writes under the keys type and token_data.
 */
package company.tap.google.pay.internal.api.requests;

import com.google.gson.JsonObject;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public final class CreateTokenGPayRequest implements Serializable {

    @Expose
    @SerializedName("type")
    private String type;


    @Expose
    @SerializedName("token_data")
    private JsonObject tokenData;

    public CreateTokenGPayRequest(String type, JsonObject tokenData) {
        this.type = type;
        this.tokenData = tokenData;
    }

    public static final class Builder {
        private CreateTokenGPayRequest createTokenGPayRequest;

        /**
         * The request is built right away in this constructor, so every call to build() returns
         * the same instance.
         */
        public Builder(String type,JsonObject tokenData) {
            createTokenGPayRequest = new CreateTokenGPayRequest(type, tokenData);
        }

        public CreateTokenGPayRequest build() {
            return createTokenGPayRequest;
        }
    }
}

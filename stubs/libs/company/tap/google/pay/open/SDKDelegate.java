// Stand-in for the Tap Payments Google Pay kit (not served by the registry): only the members this project calls.
package company.tap.google.pay.open;

import company.tap.google.pay.internal.api.responses.Token;

public interface SDKDelegate {
    /** The Google Pay payment token (a JSON string). */
    void onGooglePayToken(String token);

    void onFailed(String error);

    void onTapToken(Token token);
}

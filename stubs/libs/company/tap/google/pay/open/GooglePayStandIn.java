// Stand-in for the Tap Payments Google Pay kit (not served by the registry): only the members this project calls.
package company.tap.google.pay.open;

/**
 * TEST HOOK of the stand-in, not part of the kit: a test puts here the Google Pay token (JSON
 * string) that the next getGooglePayToken call delivers, once.
 */
public final class GooglePayStandIn {
    private static String token;

    private GooglePayStandIn() {
    }

    public static void supplyTokenForTest(String googlePayToken) {
        token = googlePayToken;
    }

    static String takeToken() {
        String t = token;
        token = null;
        return t;
    }
}

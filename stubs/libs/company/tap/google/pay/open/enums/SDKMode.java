// Stand-in for the Tap Payments Google Pay kit (not served by the registry): only the members this project calls.
package company.tap.google.pay.open.enums;

public enum SDKMode {
    ENVIRONMENT_TEST
}

// Stand-in for the Tap Payments Google Pay kit (not served by the registry): only the members this project calls.
package company.tap.google.pay.internal.api.responses;

/** A Tap token; the stand-in never makes one. */
public class Token {
}

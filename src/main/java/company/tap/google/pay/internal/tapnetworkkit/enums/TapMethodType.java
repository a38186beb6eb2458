/*
 * Lists the four HTTP methods that NetworkController.processRequest can send.
 */
package company.tap.google.pay.internal.tapnetworkkit.enums;

/**
 *  HTTP methods.
 */
public enum TapMethodType {
    GET,
    POST,
    PUT,
    DELETE
}

// Stand-in for zxing-orient (me.sudar.zxingorient, not served by the registry): only the members this project calls.
package me.sudar.zxingorient;

/** Barcode format names, as a scanner's SCAN_FORMATS extra takes them. */
public final class Barcode {
    public static final String QR_CODE = "QR_CODE";

    private Barcode() {
    }
}

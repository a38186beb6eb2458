// Stand-in for zxing-orient (me.sudar.zxingorient, not served by the registry): only the members this project calls.
package me.sudar.zxingorient;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.widget.Toast;

/**
 * Asks Android for a barcode scanner activity (the ZXing scan intent) for result, and reads the
 * scanned text back from its result (the SCAN_RESULT extra). The scanner's look (info text, icon,
 * colours, beep) is not passed on.
 */
public class ZxingOrient {
    /** The request code of the scan; parseActivityResult ignores any other. */
    public static final int REQUEST_CODE = 0x0000c0de;
    private static final String SCAN_ACTION = "com.google.zxing.client.android.SCAN";

    private final Activity activity;

    public ZxingOrient(Activity activity) {
        this.activity = activity;
    }

    public ZxingOrient setInfo(String info) {
        return this;
    }

    public ZxingOrient setIcon(int icon) {
        return this;
    }

    public ZxingOrient setToolbarColor(String color) {
        return this;
    }

    public ZxingOrient setInfoBoxColor(String color) {
        return this;
    }

    public ZxingOrient setBeep(boolean beep) {
        return this;
    }

    public void initiateScan(String barcodeFormat) {
        Intent intent = new Intent(SCAN_ACTION).putExtra("SCAN_FORMATS", barcodeFormat);
        try {
            activity.startActivityForResult(intent, REQUEST_CODE);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(activity, "No barcode scanner found", Toast.LENGTH_LONG).show();
        }
    }

    /** The scan's result, or null if the result is not the scan's. */
    public static ZxingOrientResult parseActivityResult(int requestCode, int resultCode, Intent intent) {
        if (requestCode != REQUEST_CODE) {
            return null;
        }
        return new ZxingOrientResult(resultCode == Activity.RESULT_OK && intent != null ? intent.getStringExtra("SCAN_RESULT") : null);
    }
}

// Stand-in for zxing-orient (me.sudar.zxingorient, not served by the registry): only the members this project calls.
package me.sudar.zxingorient;

/** What a scan gave back; the contents are null when it was cancelled. */
public final class ZxingOrientResult {
    private final String contents;

    ZxingOrientResult(String contents) {
        this.contents = contents;
    }

    public String getContents() {
        return contents;
    }
}

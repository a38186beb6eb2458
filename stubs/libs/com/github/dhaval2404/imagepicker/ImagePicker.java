// Stand-in for dhaval2404 ImagePicker (com.github.dhaval2404.imagepicker, not served by the registry): only the members this project calls.
package com.github.dhaval2404.imagepicker;

import android.app.Activity;
import android.content.Intent;

/**
 * Hands on to Android's own image picker (ACTION_GET_CONTENT, image/*) for result with
 * REQUEST_CODE; the picked image's Uri comes back as the result's data. Cropping, compression and
 * size limits are not applied.
 */
public class ImagePicker {
    public static final int REQUEST_CODE = 2404;

    /**
     * The real library opens its own picker activity; this one only the system content picker.
     */
    public static Builder with(Activity activity) {
        return new Builder(activity);
    }

    public static class Builder {
        private final Activity activity;

        Builder(Activity activity) {
            this.activity = activity;
        }

        public Builder crop() {
            return this;
        }

        public Builder compress(int maxSizeKb) {
            return this;
        }

        public Builder maxResultSize(int width, int height) {
            return this;
        }

        public void start() {
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT).setType("image/*");
            activity.startActivityForResult(intent, REQUEST_CODE);
        }
    }
}

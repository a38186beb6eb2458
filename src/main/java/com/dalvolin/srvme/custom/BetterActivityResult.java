package com.dalvolin.srvme.custom;

import android.content.Intent;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCaller;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;

/**
 * Starts an activity for result with a callback given per launch. It registers with the caller,
 * so it must be created before the caller is started (a field initializer does that).
 */
public class BetterActivityResult<Input, Result> {

    /**
     * Called with the result of the last launch.
     */
    public interface OnActivityResult<O> {
        void onActivityResult(O result);
    }

    /**
     * The launcher is registered once, and every launch reuses it.
     */
    private ActivityResultLauncher<Input> launcher;
    private OnActivityResult<Result> onActivityResult;

    public static BetterActivityResult<Intent, ActivityResult> registerActivityForResult(ActivityResultCaller caller) {
        BetterActivityResult<Intent, ActivityResult> better = new BetterActivityResult<>();
        better.launcher = caller.registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result -> {
            // A result that arrives with no callback set is dropped.
            if (better.onActivityResult != null) {
                better.onActivityResult.onActivityResult(result);
            }
        });
        return better;
    }

    public void launch(Input input, OnActivityResult<Result> onActivityResult) {
        // Only one callback is held. A second launch before the first returns replaces it, and the
        // earlier result then reaches the newer callback.
        this.onActivityResult = onActivityResult;
        launcher.launch(input);
    }
}

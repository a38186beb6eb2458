// Stand-in for the TikTok business SDK (an ad service, not served by the registry): only what
// this project's Expo listener needs to initialise the SDK. It keeps the context it is given.
package com.tiktok;

import android.content.Context;

public class TTConfig {
  private final Context context;

  public TTConfig(Context context) {
    this.context = context;
  }

  public Context getContext() {
    return context;
  }
}

// Stand-in for the TikTok business SDK (an ad service, not served by the registry): only the
// members this project's Expo module and its listener call. Nothing is sent anywhere: it keeps
// what it is given (the config, the identified user, the tracked events, logouts) to be read back.
package com.tiktok;

import com.tiktok.appevents.base.TTBaseEvent;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class TikTokBusinessSdk {
  /** The config given to initializeSdk; null until then. */
  public static TTConfig config;
  /** What isInSdkDebugMode answers; a host or test sets it. */
  public static boolean debugMode;
  /** externalId, externalUserName, phoneNumber, email of the last identify; null after logout. */
  public static List<String> identifiedUser;
  public static int logoutCount;
  public static final List<TTBaseEvent> trackedEvents = new ArrayList<>();

  private TikTokBusinessSdk() {}

  public static void initializeSdk(TTConfig ttConfig) {
    config = ttConfig;
  }

  public static boolean isInitialized() {
    return config != null;
  }

  public static boolean isInSdkDebugMode() {
    return debugMode;
  }

  public static void identify(String externalId, String externalUserName, String phoneNumber, String email) {
    identifiedUser = Arrays.asList(externalId, externalUserName, phoneNumber, email);
  }

  public static void logout() {
    identifiedUser = null;
    logoutCount++;
  }

  public static void trackTTEvent(TTBaseEvent event) {
    trackedEvents.add(event);
  }

  /** Forgets everything kept (between tests). */
  public static void reset() {
    config = null;
    debugMode = false;
    identifiedUser = null;
    logoutCount = 0;
    trackedEvents.clear();
  }
}

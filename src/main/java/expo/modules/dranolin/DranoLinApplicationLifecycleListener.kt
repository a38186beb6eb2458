package expo.modules.dranolin

import android.app.Application
import com.tiktok.TTConfig
import com.tiktok.TikTokBusinessSdk
import expo.modules.core.interfaces.ApplicationLifecycleListener

/** Called by the Expo host as the application is created: readies the TikTok SDK the module uses. */
class DranoLinApplicationLifecycleListener : ApplicationLifecycleListener {
  override fun onCreate(application: Application) {
    // This passes the application's context, not an activity's, because it runs before any
    // activity exists.
    TikTokBusinessSdk.initializeSdk(TTConfig(application.applicationContext))
  }
}

/*
 * Hands Expo a one-element list of application lifecycle listeners, building a new listener
 * instance on each call.
 */
package expo.modules.dranolin

import android.content.Context
import expo.modules.core.interfaces.ApplicationLifecycleListener
import expo.modules.core.interfaces.Package

class DranoLinPackage : Package {
  override fun createApplicationLifecycleListeners(context: Context): List<ApplicationLifecycleListener> {
    return listOf(DranoLinApplicationLifecycleListener())
  }
}

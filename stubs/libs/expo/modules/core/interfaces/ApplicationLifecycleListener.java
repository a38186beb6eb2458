// Stand-in for Expo's module host (expo-modules-core, not served by the registry): only the
// members this project's listener overrides. The host calls onCreate as the application is created.
package expo.modules.core.interfaces;

import android.app.Application;

public interface ApplicationLifecycleListener {
  default void onCreate(Application application) {}
}

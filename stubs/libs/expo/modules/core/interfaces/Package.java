// Stand-in for Expo's module host (expo-modules-core, not served by the registry): only the
// members this project's package calls. The host asks each package for its listeners.
package expo.modules.core.interfaces;

import android.content.Context;

import java.util.Collections;
import java.util.List;

public interface Package {
  default List<? extends ApplicationLifecycleListener> createApplicationLifecycleListeners(Context context) {
    return Collections.emptyList();
  }
}

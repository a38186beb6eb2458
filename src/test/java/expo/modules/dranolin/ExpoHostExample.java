package expo.modules.dranolin;

import android.app.Application;

import com.tiktok.TikTokBusinessSdk;

import expo.modules.core.interfaces.ApplicationLifecycleListener;
import expo.modules.kotlin.Promise;
import expo.modules.kotlin.modules.ModuleDefinitionData;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Does the Expo host's part and no more: runs the package's listener as the application is
 * created, builds the module's definition and calls its functions by name, as JS would, then
 * prints what the TikTok stand-in received. Not a *Test, so plain `mvn test` skips it:
 * mvn -q test -Dtest=ExpoHostExample
 */
@RunWith(RobolectricTestRunner.class)
public class ExpoHostExample {
  @Test
  public void run() {
    // TikTokBusinessSdk keeps its fields static, so it is reset before the listeners run and
    // before those fields are read back at the end.
    TikTokBusinessSdk.reset();
    Application app = RuntimeEnvironment.getApplication();
    // Listeners get onCreate before the module is built or called, the same order as at
    // application start.
    for (ApplicationLifecycleListener listener : new DranoLinPackage().createApplicationLifecycleListeners(app)) {
      System.out.println("onCreate -> " + listener.getClass().getSimpleName());
      listener.onCreate(app);
    }

    ModuleDefinitionData module = new DranoLinModule().definition();
    System.out.println("module " + module.getName() + " " + module.getFunctionNames());

    // The null is an argument JS left empty; it is passed through as is.
    call(module, "identify", "user-7", "Ann", null, "ann@example.com");
    System.out.println("  TikTok identified user: " + TikTokBusinessSdk.identifiedUser);
    call(module, "isDebugMode");
    call(module, "trackEvent", "Purchase", "order-1", List.of(
        property("value", "12.5"), property("quantity", "2"), property("price", "abc"),
        property("currency", "USD")));
    // Both the event id and the property list may be null.
    call(module, "trackEvent", "ViewContent", null, null);
    Promise promise = value -> System.out.println("requestTrackingAuthorization() resolved " + value);
    // This function answers through the promise rather than a return value, so it bypasses call().
    module.callAsyncFunction("requestTrackingAuthorization", promise);
    call(module, "logout");

    System.out.println("TikTok stand-in received:");
    System.out.println("  initialised: " + TikTokBusinessSdk.isInitialized()
        + " (context " + TikTokBusinessSdk.config.getContext().getClass().getSimpleName() + ")");
    System.out.println("  identified user now: " + TikTokBusinessSdk.identifiedUser
        + ", logouts: " + TikTokBusinessSdk.logoutCount);
    TikTokBusinessSdk.trackedEvents.forEach(event -> System.out.println("  event: " + event));
  }

  /** A property as JS sends it: {key, value}, in that order when printed. */
  private static Map<String, String> property(String key, String value) {
    Map<String, String> property = new LinkedHashMap<>();
    property.put("key", key);
    property.put("value", value);
    return property;
  }

  private static void call(ModuleDefinitionData module, String name, Object... args) {
    Object result = module.callFunction(name, args);
    // deepToString gives "[Purchase, order-1, [...]]"; the substring drops the outer brackets.
    // With no arguments, "[]" becomes "", so the line reads "isDebugMode() -> ...".
    String shown = Arrays.deepToString(args);
    System.out.println(name + "(" + shown.substring(1, shown.length() - 1) + ") -> " + result);
  }
}

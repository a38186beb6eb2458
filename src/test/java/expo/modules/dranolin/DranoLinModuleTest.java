/*
 * Drives the DranoLin module through the definition it builds, calling its functions by name, and
 * checks what reached TikTokBusinessSdk through that class's static fields: tracked events,
 * identified user, logout count and config. Before each test, setUp clears that shared static
 * state and builds a fresh definition. The track helper sends one Purchase with id order-1 and
 * returns the properties of the single recorded event, so each property test only compares a map.
 */
package expo.modules.dranolin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.tiktok.TikTokBusinessSdk;
import com.tiktok.appevents.base.TTBaseEvent;

import expo.modules.core.interfaces.ApplicationLifecycleListener;
import expo.modules.kotlin.Promise;
import expo.modules.kotlin.modules.ModuleDefinitionData;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The module's functions, called by name through its own definition, as Expo would. */
@RunWith(RobolectricTestRunner.class)
public class DranoLinModuleTest {
  private ModuleDefinitionData module;

  @Before
  public void setUp() {
    // The SDK is read through static fields, so without this reset the events, user and
    // initialised flag left by an earlier test would carry over and break the size and null
    // checks.
    TikTokBusinessSdk.reset();
    module = new DranoLinModule().definition();
  }

  /**
   * Fails unless exactly one event with this name and id was recorded.
   */
  private Map<String, Object> track(List<Map<String, String>> properties) {
    module.callFunction("trackEvent", "Purchase", "order-1", properties);
    assertEquals(1, TikTokBusinessSdk.trackedEvents.size());
    TTBaseEvent event = TikTokBusinessSdk.trackedEvents.get(0);
    assertEquals("Purchase", event.getEventName());
    assertEquals("order-1", event.getEventId());
    return event.getProperties();
  }

  /**
   * Builds the {key, value} shape that trackEvent takes for each property; Map.of rejects nulls,
   * so this helper cannot build a property with a null value.
   */
  private static Map<String, String> property(String key, String value) {
    return Map.of("key", key, "value", value);
  }

  // --- trackEvent: property rules

  @Test
  public void trackEvent_valueAndPriceAreSentAsDoubles() {
    Map<String, Object> sent = track(List.of(property("value", "12.5"), property("price", "3")));
    // Integer text such as 3 must still arrive as 3.0, because Map equality compares Double 3.0
    // with Integer 3 as unequal.
    assertEquals(Map.of("value", 12.5, "price", 3.0), sent);
  }

  @Test
  public void trackEvent_quantityIsSentAsInt() {
    // An Integer 2 is expected here; a Double 2.0 would fail the map equality.
    assertEquals(Map.of("quantity", 2), track(List.of(property("quantity", "2"))));
  }

  @Test
  public void trackEvent_otherKeyIsSentAsItsString() {
    assertEquals(Map.of("currency", "USD"), track(List.of(property("currency", "USD"))));
  }

  @Test
  public void trackEvent_numberThatDoesNotParseIsDropped() {
    // Each numeric key gets text its parser rejects (letters, empty, a fraction for quantity), and
    // only the plain string key is left, while the event is still sent.
    Map<String, Object> sent = track(List.of(
        property("value", "abc"), property("price", ""), property("quantity", "2.5"),
        property("content_id", "sku-9")));
    assertEquals(Map.of("content_id", "sku-9"), sent);
  }

  @Test
  public void trackEvent_withoutPropertiesStillSendsTheEvent() {
    // A null list still yields exactly one event, with an empty property map.
    assertTrue(track(null).isEmpty());
  }

  // --- identify and logout

  @Test
  public void identify_passesTheUserToTikTok() {
    module.callFunction("identify", "user-7", "Ann", null, "ann@example.com");
    // The null third argument keeps its place, which shows all four arguments are passed on by
    // position.
    assertEquals(Arrays.asList("user-7", "Ann", null, "ann@example.com"), TikTokBusinessSdk.identifiedUser);
  }

  @Test
  public void logout_logsTheUserOutOfTikTok() {
    module.callFunction("identify", "user-7", null, null, null);
    // logout returns null to the caller, then one logout is counted and the identified user is
    // cleared.
    assertNull(module.callFunction("logout"));
    assertEquals(1, TikTokBusinessSdk.logoutCount);
    assertNull(TikTokBusinessSdk.identifiedUser);
  }

  // --- requestTrackingAuthorization

  @Test
  public void requestTrackingAuthorization_resolvesNull() {
    List<Object> resolved = new ArrayList<>();
    Promise promise = resolved::add;
    module.callAsyncFunction("requestTrackingAuthorization", promise);
    // Each resolve appends to the list, so a single null entry means it resolved exactly once,
    // with null.
    assertEquals(Arrays.asList((Object) null), resolved);
  }

  // --- the package's listener

  @Test
  public void listener_initialisesTikTokWithTheApplicationContext() {
    Application app = RuntimeEnvironment.getApplication();
    List<? extends ApplicationLifecycleListener> listeners =
        new DranoLinPackage().createApplicationLifecycleListeners(app);
    assertEquals(1, listeners.size());
    // Creating the listener must not initialise the SDK; only onCreate does, and the context it
    // passes is compared by identity.
    assertFalse(TikTokBusinessSdk.isInitialized());
    listeners.get(0).onCreate(app);
    assertTrue(TikTokBusinessSdk.isInitialized());
    assertSame(app.getApplicationContext(), TikTokBusinessSdk.config.getContext());
  }
}

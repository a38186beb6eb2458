package expo.modules.dranolin

import com.tiktok.TikTokBusinessSdk
import com.tiktok.appevents.base.TTBaseEvent
import expo.modules.kotlin.Promise
import expo.modules.kotlin.modules.Module
import expo.modules.kotlin.modules.ModuleDefinition

class DranoLinModule : Module() {
  // Each module class must implement the definition function. The definition consists of components
  // that describes the module's functionality and behavior.
  override fun definition() = ModuleDefinition {
    // Sets the name of the module that JavaScript code will use to refer to the module. Takes a string as an argument.
    Name("ReactNativeDranoLin")


    Function("identify") { externalId: String, externalUserName: String?, profilePhoneNumber: String?, profileEmail: String? ->
      TikTokBusinessSdk.identify(externalId, externalUserName, profilePhoneNumber, profileEmail)
    }

    Function("isDebugMode") {
      return@Function TikTokBusinessSdk.isInSdkDebugMode();
    }

    Function("logout") {
      TikTokBusinessSdk.logout()
    }

    // Resolves immediately with null
    AsyncFunction("requestTrackingAuthorization") { promise: Promise ->
      promise.resolve(null);
    }

    // Each property map is read by its "key" and "value" entries; maps missing "value" add
    // nothing, and values arrive as strings.
    Function("trackEvent") { eventName: String, eventId: String?, properties: List<Map<String, String>>? ->
      val eventBuilder = TTBaseEvent.newBuilder(eventName, eventId)

      if (properties != null) {
        properties.forEach { property ->
          if (property["key"] == "value" || property["key"] == "price") {
             // "value" and "price" are sent as doubles; a string that does not parse, such as
             // "abc", is dropped rather than sent as text.
             if (property["value"]?.toDoubleOrNull() != null) {
              eventBuilder.addProperty(
                property["key"]!!,
                property["value"]!!.toDouble()
              )
            }
          } else if (property["key"] == "quantity") {
            // "quantity" must parse as an Int, so "2" is sent as 2 but "2.5" is dropped.
            if (property["value"]?.toIntOrNull() != null) {
              eventBuilder.addProperty(
                property["key"]!!,
                property["value"]!!.toInt()
              )
            }
          } else {
            // Any other key keeps its raw string value.
            if (property["value"] != null) {
              eventBuilder.addProperty(
                property["key"],
                property["value"]!!
              )
            }
          }
        }
      }

      // The event is sent even when properties is null or every entry was dropped.
      TikTokBusinessSdk.trackTTEvent(eventBuilder.build())
    }
  }
}

// Stand-in for the TikTok business SDK (an ad service, not served by the registry): only the
// event builder this project's Expo module calls. An event keeps its name, id and properties
// (with their Java types: Double, Integer, String) to be read back.
package com.tiktok.appevents.base;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

public class TTBaseEvent {
  private final String eventName;
  private final String eventId;
  private final Map<String, Object> properties;

  private TTBaseEvent(String eventName, String eventId, Map<String, Object> properties) {
    this.eventName = eventName;
    this.eventId = eventId;
    this.properties = Collections.unmodifiableMap(new LinkedHashMap<>(properties));
  }

  public static Builder newBuilder(String eventName, String eventId) {
    return new Builder(eventName, eventId);
  }

  public String getEventName() {
    return eventName;
  }

  public String getEventId() {
    return eventId;
  }

  public Map<String, Object> getProperties() {
    return properties;
  }

  @Override
  public String toString() {
    return eventName + " (id " + eventId + ") " + properties;
  }

  public static class Builder {
    private final String eventName;
    private final String eventId;
    private final Map<String, Object> properties = new LinkedHashMap<>();

    Builder(String eventName, String eventId) {
      this.eventName = eventName;
      this.eventId = eventId;
    }

    public Builder addProperty(String key, Object value) {
      properties.put(key, value);
      return this;
    }

    public TTBaseEvent build() {
      return new TTBaseEvent(eventName, eventId, properties);
    }
  }
}

package com.dalvolin.srvme.mixpanal

/**
 * One Mixpanel event property. The value may be null (a guest has no email or phone number);
 * MixpanelHelper then leaves the key out of the event.
 */
class MixItem(val key: String, val value: String?)

/*
 * Builds a JSON property object for a named event, either from key/value items or from a JSON
 * string. It passes the object to Mixpanel's track only when isMixpanelEnable is true. The
 * properties are returned in both cases.
 */
package com.dalvolin.srvme.mixpanal

import com.mixpanel.android.mpmetrics.MixpanelAPI
import org.json.JSONException
import org.json.JSONObject

class MixpanelHelper {

    var isMixpanelEnable = true

    fun update(mixpanel: MixpanelAPI, eventName:String, vararg items: MixItem) : JSONObject{

        val properties = JSONObject()

        // A JSONException stops adding further items, but the pairs already added are still
        // tracked.
        try {
            for (item in items) {
                properties.put(item.key,item.value)
            }

        } catch (error: JSONException) {
            println("error:" + error.message)
        }



        if (isMixpanelEnable) {

            println("mixresult:"+eventName+"="+properties)

            mixpanel.track(eventName, properties)

        }

        return properties

    }

    fun update(mixpanel: MixpanelAPI, eventName:String,json: String) : JSONObject{

        // Invalid JSON throws here, before any tracking happens.
        val properties = JSONObject(json)

        if (isMixpanelEnable) {

            println("mixupdate:"+eventName+"="+properties)

            mixpanel.track(eventName, properties)
        }

        return properties

    }

}

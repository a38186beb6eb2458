package com.dalvolin.srvme.mixpanal

import com.mixpanel.android.mpmetrics.MixpanelAPI
import org.json.JSONException
import org.json.JSONObject

class MixpanelHelper {

    var isMixpanelEnable = true

    /**
     * Builds the event properties from the items; a JSONException stops adding further items but
     * still tracks what was put so far.
     */
    fun update(mixpanel: MixpanelAPI, key_main:String, vararg items: MixItem) : JSONObject{

        val obbBig = JSONObject()

        try {
            for (MixItem in items) {
                obbBig.put(MixItem.key,MixItem.value)
            }

        } catch (error: JSONException) {
            println("error:" + error.message)
        }



        // When disabled, the properties are still built and returned, just not sent.
        if (isMixpanelEnable) {

            println("mixresult:"+key_main+"="+obbBig)

            mixpanel.track(key_main, obbBig)

        }

        return obbBig

    }

    /**
     * The string must be valid JSON; otherwise the JSONObject constructor throws before anything
     * is tracked.
     */
    fun update(mixpanel: MixpanelAPI, key_main:String,stringitem: String) : JSONObject{

        val obbBig = JSONObject(stringitem)

        if (isMixpanelEnable) {

            println("mixupdate:"+key_main+"="+obbBig)

            mixpanel.track(key_main, obbBig)
        }

        return obbBig

    }

}

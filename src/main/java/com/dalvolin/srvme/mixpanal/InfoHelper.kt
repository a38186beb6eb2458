/*
 * Top-level helpers that supply analytics property values. The campaign id, campaign name and
 * platform are fixed strings. The customer's mobile number and language are read from GM storage.
 */
package com.dalvolin.srvme.mixpanal

import android.content.Context
import com.dalvolin.srvme.utitlities.GM
import org.json.JSONObject

fun getCampaignId():String { return "32" }
fun getCampaign():String{ return "Ramadan Instagram Campaign" }



fun getPhoneNumber(context: Context?):String {
    var phoneNumber:String =""
    if (context!=null) {
        val data = GM.get(context, "Customer")
        // Blank stored data skips JSON parsing and returns the empty default. Stored text that is
        // not valid JSON makes JSONObject throw.
        if (data.toString().trim().length > 0) {
            val customer = JSONObject(data)
            if (customer.has("mobile")) {
                phoneNumber = customer.getString("mobile")
            }
        }
    }
    return  phoneNumber
}

fun getLanguage(context: Context):String {
    // Any locale other than en or ar (compared case-insensitively) falls back to eng.
    var language = "eng"
    if (GM.get(context, "locale").equals("en", true)) {
        language = "eng"
    } else if (GM.get(context, "locale").equals("ar", true)) {
        language = "ar"
    }
    return language
}

fun getPlatform():String{ return "Android" }

/*
 * Configures the static DataConfiguration of the Tap Google Pay SDK in test environment mode. It
 * first initialises the SDK with an API key and the app package name. It then sets the gateway and
 * merchant ids, card authentication methods, KWD currency and KW country code.
 */
package com.dalvolin.srvme.utitlities

import android.content.Context
import company.tap.google.pay.open.DataConfiguration
import company.tap.google.pay.open.enums.AllowedMethods
import company.tap.google.pay.open.enums.SDKMode

//GPAY

fun initSDK(context: Context) {
        /* SDK Environment and Required Data */
        DataConfiguration.setEnvironmentMode(SDKMode.ENVIRONMENT_TEST)
        val apiKey: String = "Bearer YOUR_SECRET_KEY"
        val packageName: String = "com.dalvolin.srvme"
        // The settings after this call are applied to the same static configuration once
        // initialisation is done.
        DataConfiguration.initSDK(context, apiKey, packageName)
        /* Gateway ID and Gateway Merchant ID of your account */
        DataConfiguration.setGatewayId("tappayments")
        DataConfiguration.setGatewayMerchantID("YOUR_GATEWAY_MERCHANT_ID")
        DataConfiguration.setAllowedCardAuthMethods(AllowedMethods.ALL)
        DataConfiguration.setTransactionCurrency("KWD")
        DataConfiguration.setCountryCode("KW")
        // Only VISA and MASTERCARD are put in the allowed-networks list.
        val allowedCardNetWorksList = ArrayList<String>()
        allowedCardNetWorksList.add("VISA")
        allowedCardNetWorksList.add("MASTERCARD")
        DataConfiguration.setAllowedCardNetworks(allowedCardNetWorksList)

}

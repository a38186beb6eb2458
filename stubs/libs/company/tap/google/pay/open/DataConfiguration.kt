// Stand-in for the Tap Payments Google Pay kit (not served by the registry): only the members this project calls.
package company.tap.google.pay.open

import android.app.Activity
import android.content.Context
import company.tap.google.pay.open.enums.AllowedMethods
import company.tap.google.pay.open.enums.SDKMode
import java.math.BigDecimal

/**
 * The kit's configuration and entry point. Google Pay is a billing service that is not here:
 * getGooglePayToken answers onFailed, unless a test has handed in a token through
 * GooglePayStandIn.supplyTokenForTest.
 */
object DataConfiguration {
    private var delegate: SDKDelegate? = null

    fun setEnvironmentMode(mode: SDKMode) {}

    fun initSDK(context: Context, secretKey: String, packageId: String) {}

    fun setGatewayId(gatewayId: String) {}

    fun setGatewayMerchantID(gatewayMerchantId: String) {}

    fun setAllowedCardAuthMethods(methods: AllowedMethods) {}

    fun setTransactionCurrency(currency: String) {}

    fun setCountryCode(countryCode: String) {}

    fun setAllowedCardNetworks(networks: List<String>) {}

    fun addSDKDelegate(sdkDelegate: SDKDelegate) {
        delegate = sdkDelegate
    }

    fun setAmount(amount: BigDecimal) {}

    fun getGooglePayToken(activity: Activity, googlePayButton: GooglePayButton) {
        val token = GooglePayStandIn.takeToken()
        if (token != null) {
            delegate?.onGooglePayToken(token)
        } else {
            delegate?.onFailed("Google Pay is not available")
        }
    }
}

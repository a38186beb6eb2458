/*
 * Holds a serializable transaction with its amount as text and a currency that defaults to SAR.
 */
package com.zaldetia.commondatamodels

import com.zaldetia.commondatamodels.currencies.GlobalCurrency
import kotlinx.serialization.Serializable

@Serializable
data class Transaction(
    var amount: String,
    var currency: GlobalCurrency = GlobalCurrency.SAR
)

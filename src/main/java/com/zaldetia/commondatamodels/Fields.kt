/*
 * Serializable holder of one cardHolder flag, which is true unless the input sets it.
 */
package com.zaldetia.commondatamodels

import kotlinx.serialization.Serializable

@Serializable
data class Fields(
    var cardHolder: Boolean = true
) {

}

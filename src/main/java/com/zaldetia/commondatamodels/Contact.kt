/*
 * Serializable contact record pairing an email string with a Phone, which must itself be
 * serializable.
 */
package com.zaldetia.commondatamodels

import kotlinx.serialization.Serializable

@Serializable
data class Contact(
    var email: String,
    var phone: Phone
)

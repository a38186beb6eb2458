/*
 * Lists two card edge styles, curved and flat, as lowercase constants.
 */
package com.zaldetia.commondatamodels

enum class TapCardEdges {
    curved,
    flat
}

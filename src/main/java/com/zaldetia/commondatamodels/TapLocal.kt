/*
 * Lists three locale choices, en, ar and dynamic, in lowercase.
 */
package com.zaldetia.commondatamodels

enum class TapLocal {
    en, ar, dynamic
}

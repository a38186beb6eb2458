/*
 * Lists three theme choices, light, dark and dynamic, as lowercase constants.
 */
package com.zaldetia.commondatamodels

enum class TapTheme {
    light, dark, dynamic
}

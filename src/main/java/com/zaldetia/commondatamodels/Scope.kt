/*
 * Enum with exactly two values, AuthenticatedToken (ordinal 0) and Token (ordinal 1).
 */
package com.zaldetia.commondatamodels

enum class Scope {
    AuthenticatedToken,
    Token
}

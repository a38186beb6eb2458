/*
 * Declares three plain card categories: CREDIT, DEBIT and ALL, without extra data.
 */
package com.zaldetia.commondatamodels

enum class CardType { CREDIT, DEBIT, ALL }

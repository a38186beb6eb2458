/*
 * Enumerates payment flows: one-off, recurring, installment, card adding, cardholder verification,
 * saved card.
 */
package com.zaldetia.commondatamodels

enum class PaymentChannels{
    PAYMENT_TRANSACTION,
    RECURRING_TRANSACTION,
    INSTALLMENT_TRANSACTION,
    ADD_CARD,
    CARDHOLDER_VERIFICATION,
    SAVED_CARD
}

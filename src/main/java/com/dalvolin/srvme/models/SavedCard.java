package com.dalvolin.srvme.models;

/**
 * One saved card of the CARD_SAVED_LIST reply (last_four, card_id) and its owner.
 */
public class SavedCard {
    private String last4;
    private String card_id;
    private String customer_id;

    /**
     * Only the last four digits are held; the adapter adds the masked groups in front.
     */
    public String getLast4() {
        return last4;
    }

    public void setLast4(String last4) {
        this.last4 = last4;
    }

    public String getCard_id() {
        return card_id;
    }

    public void setCard_id(String card_id) {
        this.card_id = card_id;
    }

    public void setCustomer_id(String customer_id) {
        this.customer_id = customer_id;
    }
}

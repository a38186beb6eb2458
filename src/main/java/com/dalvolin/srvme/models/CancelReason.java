package com.dalvolin.srvme.models;

/**
 * One cancel reason of the CUSTOMER_TICKET_CANCEL_REASON list ({id, name}) and whether the user
 * ticked it.
 */
public class CancelReason {
    private String id;
    private String name;
    private boolean selected;

    public CancelReason(String id, String name, boolean selected) {
        this.id = id;
        this.name = name;
        this.selected = selected;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public boolean isSelected() {
        return selected;
    }

    /**
     * Only the tick can change; id and name are fixed when the reason is built from the list.
     */
    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}

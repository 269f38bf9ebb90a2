package com.ti.eps.nav.host.gui.activities;

/**
 * Anything the activity data holds. An item knows the activity data that owns it, so a change of
 * its look can be told to the listeners of that data.
 */
public abstract class AbstractData {

    /**
     * Stays null until setOwner is called. While it is null, attributeChanged reports nothing, so
     * an item's changes are heard only once it belongs to an activity data.
     */
    private ActivityData owner;

    public void setOwner(ActivityData owner) {
        this.owner = owner;
    }

    public ActivityData getOwner() {
        return owner;
    }

    /**
     * Tells the owner's listeners that an attribute (colour, line, visibility) changed.
     */
    protected void attributeChanged() {
        if (owner != null) {
            owner.dataUpdated(ActivityDataEvent.ATTRIBUTE_CHANGE, this);
        }
    }
}

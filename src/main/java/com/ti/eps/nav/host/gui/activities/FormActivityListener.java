package com.ti.eps.nav.host.gui.activities;

/**
 * When a form activity starts, makes the lists of its fields so the list table shows them before
 * the first page arrives.
 */
class FormActivityListener extends ActivityAdapter {

    public void activityStarted(ActivityEvent evt) {
        final ActivityData data = evt.getActivities().getActivityData();
        final ActivityConfiguration config = data.getActivityConfiguration();
        if (config.getActivityType() == ActivityType.FORM) {
            // The returned list is not used; the call runs for its effect with true, while the
            // table model's reads pass false.
            data.getUserTuples(config.getFormConfiguration().getCollectListGroup(), true);
        }
    }
}

package com.ti.eps.nav.host.gui.activities;

import com.ti.eps.nav.host.model.roster.Teacher;

/**
 * Puts equations the teacher types into the activity data.
 */
public final class EquationUpdater {

    private EquationUpdater() {
    }

    /** Adds the typed equation as the teacher's equation of that name, unless it has an error. */
    public static void addEquation(String equationName, EquationTextField field, Teacher teacher) {
        // The text is parsed twice, once to check it and once for the stored value. On an error
        // the field beeps and nothing is added.
        if (!field.processError()) {
            Activities.getInstance().getActivityData()
                .addOrUpdateEquation(new UserEquation(teacher, equationName, field.getEquation()));
        }
    }

    /** Replaces the equation by the typed one, unless it has an error. */
    public static void updateEquation(UserEquation equation, EquationTextField field) {
        // On an error the old target equation stays in place and no change event is sent.
        if (!field.processError()) {
            equation.setTargetEquation(field.getEquation());
            Activities.getInstance().getActivityData().dataUpdated(ActivityDataEvent.DATA_UPDATED_CHANGE, equation);
        }
    }
}

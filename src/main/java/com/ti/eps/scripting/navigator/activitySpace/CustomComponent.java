package com.ti.eps.scripting.navigator.activitySpace;

import com.ti.eps.nav.host.gui.activities.AbstractData;

/**
 * A component a script adds to the activity space. The activity data keeps it with the users'
 * data but tells no listener of it.
 */
public class CustomComponent extends AbstractData {
}

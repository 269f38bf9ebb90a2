package com.ti.eps.nav.host.propertyManager;

import java.util.EventListener;

/**
 * Told when a preference kept by the {@link PropertyManager} changes.
 */
public interface PropertyManagerListener extends EventListener
{
	/**
	 * The teacher-in-class view preference changed; see
	 * {@link PropertyManager#isTeacherInClassView()}.
	 */
	void teacherInClassViewChanged(PropertyManagerEvent e);
}

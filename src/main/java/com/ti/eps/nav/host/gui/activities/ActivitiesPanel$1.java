/*
 * Declares an empty package-private class with no members.
 */
package com.ti.eps.nav.host.gui.activities;

class ActivitiesPanel$1 {}

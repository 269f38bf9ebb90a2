/*
 * A user-data selection of equations, either empty or built from the given array as a list.
 */
package com.ti.eps.nav.host.gui.selection;

import com.ti.eps.nav.host.gui.activities.UserEquation;

import java.util.Arrays;

//
// EQUATION SELECTION
//
public class EquationSelection extends UserDataSelection {
	public EquationSelection() {
		super();
	}

	public EquationSelection(UserEquation[] equations) {
		super(Arrays.asList(equations));
	}
}

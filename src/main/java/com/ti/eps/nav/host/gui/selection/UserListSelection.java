/*
 * Holds a fixed, read-only set of user lists and exposes them as items; it inherits the refusal of
 * every edit and clipboard operation from DefaultSelection.
 */
package com.ti.eps.nav.host.gui.selection;

import com.ti.eps.nav.host.gui.activities.UserData;
import com.ti.eps.nav.host.gui.activities.UserList;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.logging.Logger;

//
// USER LIST SELECTION
//
public class UserListSelection extends DefaultSelection {
	private static final Logger logger = Logger
			.getLogger(UserListSelection.class.getName());

	private static final UserData[] EMPTY_USER_DATA = new UserData[0];

	private List userLists;

	public UserListSelection() {
		userLists = new ArrayList();
	}

	public UserListSelection(UserList[] userLists) {
		this.userLists = Collections.unmodifiableList(Arrays.asList(userLists));
	}

	public UserList[] getUserLists() {
		// Returns a new array on each call, so callers can change it without touching the
		// selection.
		UserList data[] = new UserList[userLists.size()];
		userLists.toArray(data);
		return data;
	}

	@Override
	public int getNumberOfItems() {
		return userLists.size();
	}

	@Override
	public Object[] getItems() {
		return getUserLists();
	}
}

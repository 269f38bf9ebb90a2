/*
 * Holds a selection of user data entries and acts on them through the application's activity data,
 * which owns the real entries. setUserData wraps the list as unmodifiable, and add and remove
 * return a new selection instead of changing this one. validateSelection prunes entries the
 * activity data no longer holds, and cut and delete ask the activity data to remove every selected
 * entry.
 */
package com.ti.eps.nav.host.gui.selection;

import com.ti.eps.nav.host.Application;
import com.ti.eps.nav.host.gui.activities.UserData;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

//
// USER DATA SELECTION
//
public class UserDataSelection extends DefaultSelection implements Selection {
	private static final Logger logger = Logger
			.getLogger(UserDataSelection.class.getName());

	private static final UserData[] EMPTY_USER_DATA = new UserData[0];

	private List userDatas;

	public UserDataSelection() {
		userDatas = new ArrayList();
	}

	public UserDataSelection(UserData[] userDatas) {
		setUserData(Arrays.asList(userDatas));
	}

	protected UserDataSelection(List userDatas) {
		setUserData(userDatas);
	}

	protected void setUserData(List userDatas) {
		// Wraps rather than copies, so the caller's list stays shared but cannot be changed
		// through this selection.
		this.userDatas = Collections.unmodifiableList(userDatas);
	}

	@Override
	public void validateSelection() {
		// Example: selected [a, b, c] with root [a, c] gives invalid [b], then kept [a, c];
		// removeAll matches by equals and drops every occurrence.
		List<UserData> dataRootList = Application.getInstance().getGui()
				.getActivities().getActivityData().getUserData();

		// collect all user data in the local list that is not in the root list
		List<UserData> notValidTmpList = new ArrayList<UserData>(userDatas);
		notValidTmpList.removeAll(dataRootList);

		// remove found nonvalid
		List<UserData> liste = new ArrayList<UserData>(userDatas);
		liste.removeAll(notValidTmpList);

		// if contains changes -> new list
		if (!userDatas.equals(liste)) {
			userDatas = liste;
		}
	}

	/**
	 * Copy-on-write: this selection is left untouched and the result wraps the extended copy.
	 */
	public UserDataSelection add(UserData userData) {
		ArrayList<UserData> tmpList = new ArrayList<UserData>(userDatas);
		tmpList.add(userData);

		return new UserDataSelection(tmpList);
	}

	public UserDataSelection remove(UserData userData) {
		ArrayList<UserData> tmpList = new ArrayList<UserData>(userDatas);
		// List.remove drops only the first entry equal to userData; data not present yields an
		// unchanged copy.
		tmpList.remove(userData);

		return new UserDataSelection(tmpList);
	}

	public UserData[] getUserData() {
		UserData data[] = new UserData[userDatas.size()];
		userDatas.toArray(data);
		return data;
	}

	public List getUserDataAsList() {
		return userDatas;
	}

	@Override
	public boolean isAbleToCut() {
		return canModify();
	}

	@Override
	public boolean cut() {
		return cut(true);
	}

	@Override
	public boolean isAbleToCopy() {
		return userDatas != null && !userDatas.isEmpty();
	}

	@Override
	public boolean copy() {
		return true;
	}

	@Override
	public boolean isAbleToDelete() {
		return canModify();
	}

	/**
	 * False for an empty selection; otherwise true only when every entry passes the per-entry
	 * check, which accepts any entry.
	 */
	public boolean canModify() {
		if (userDatas == null || userDatas.isEmpty()) {
			return false;
		}
		else {
			boolean b = true;
			for (int i = 0; i < userDatas.size(); i++) {
				if (!canModify((UserData) userDatas.get(i))) {
					b = false;
					break;
				}
			}
			return b;
		}
	}

	public static boolean canModify(UserData userData) {
		return true;
	}

	@Override
	public boolean delete() {
		return cut(false);
	}

	/**
	 * delete passes false so nothing is copied first; the result is whatever the activity data
	 * reports for removing all selected entries.
	 */
	private boolean cut(boolean copyFirst) {
		// 1. copy to clipboard

		if (copyFirst && !copy()) {
			logger.log(Level.FINEST, "Unable to cut - should never occur");
			return false;
		}

		// 2. remove self

		return Application.getInstance().getGui().getActivities()
				.getActivityData().removeUserData(getUserData());
	}

	@Override
	public boolean contains(Object object) {
		for (int i = 0; i < userDatas.size(); i++) {
			// Identity, not equals, so an equal but distinct entry does not count as contained.
			if (userDatas.get(i) == object) {
				return true;
			}
		}
		return false;
	}

	@Override
	public boolean equals(Object obj) {
		// Null test
		if (obj == null) {
			return false;
		}

		// Class test
		if (!(obj instanceof Selection)) {
			return false;
		}

		// Require exact class match (no subclassing allowed)
		if (getClass() != obj.getClass()) {
			return false;
		}

		// Cast object into selection
		final Selection s = (Selection) obj;

		// Compare size
		if (getNumberOfItems() != s.getNumberOfItems()) {
			return false;
		}

		Object array1[] = getItems();
		Object array2[] = s.getItems();

		for (int i = 0; i < array1.length; i++) {
			// A null item must line up with a null at the same index, while non-null items may sit
			// anywhere; for example [a, b] equals [b, a].
			if (array1[i] == null) {
				if (array2[i] != null) {
					return false;
				}
			} else {
				// compare by identity, in any order
				if (!contains(array2[i])) {
					return false;
				}
			}
		}

		// Everything is OK
		return true;
	}

	@Override
	public int getNumberOfItems() {
		return userDatas.size();
	}

	public void show(boolean b) {	
		Application.getInstance().getGui().getActivities().getActivityData().show(new ArrayList<UserData>(getUserDataAsList()), b);		
	}

	@Override
	public Object[] getItems() {
		return getUserData();
	}
}

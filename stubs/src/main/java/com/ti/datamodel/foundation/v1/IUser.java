/*
 * Stand-in for IUser of the outside foundation data-model library, which is not available.
 * Written from its callers (NavTransfer) only.
 */
package com.ti.datamodel.foundation.v1;

/**
 * Bound view of the User of a connection.
 */
public interface IUser {
	void setUserID(String userID);
}

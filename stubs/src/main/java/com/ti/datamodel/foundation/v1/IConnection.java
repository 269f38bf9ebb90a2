/*
 * Stand-in for IConnection of the outside foundation data-model library, which is not available.
 * Written from its callers (NavTransfer) only.
 */
package com.ti.datamodel.foundation.v1;

import java.util.List;

/**
 * Bound view of a Connection of a connection point: its User and action statuses.
 */
public interface IConnection {
	List getActionStatus();
	void setDeviceID(String deviceID);
	void setDeviceType(String deviceType);
	void setStatusCode(String statusCode);
	void setStatusSeverity(String statusSeverity);
	void setUser(IUser user);
}

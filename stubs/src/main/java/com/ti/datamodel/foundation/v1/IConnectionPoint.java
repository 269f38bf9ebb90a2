/*
 * Stand-in for IConnectionPoint of the outside foundation data-model library, which is not available.
 * Written from its callers (NavTransfer) only.
 */
package com.ti.datamodel.foundation.v1;

import java.util.List;

/**
 * Bound view of a ConnectionPoint of a status: its Port and Connections.
 */
public interface IConnectionPoint {
	IPort getPort();
	void setPort(IPort port);
	List getConnection();
}

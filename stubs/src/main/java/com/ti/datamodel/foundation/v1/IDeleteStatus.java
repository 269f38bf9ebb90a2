/*
 * Stand-in for IDeleteStatus of the outside foundation data-model library, which is not available.
 * Written from its callers (NavTransfer) only.
 */
package com.ti.datamodel.foundation.v1;

import java.util.List;

/**
 * Bound view of the DeleteStatus of a connection: its File statuses.
 */
public interface IDeleteStatus {
	List getDeleteStatusFile();
}

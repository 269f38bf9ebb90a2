/*
 * Stand-in for ITransaction of the outside foundation data-model library, which is not available.
 * Written from its callers (NavTransfer) only.
 */
package com.ti.datamodel.foundation.v1;

import java.util.List;

/**
 * Bound view of a transaction document: its Send, Receive and Delete actions in order.
 */
public interface ITransaction {
	List getActions();
}

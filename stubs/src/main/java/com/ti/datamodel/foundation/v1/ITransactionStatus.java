/*
 * Stand-in for ITransactionStatus of the outside foundation data-model library, which is not available.
 * Written from its callers (NavTransfer) only.
 */
package com.ti.datamodel.foundation.v1;

import java.io.IOException;
import java.io.OutputStream;
import java.util.List;

/**
 * Bound view of the status document answered to a transaction.
 */
public interface ITransactionStatus {
	List getConnectionPoint();
	void marshal(OutputStream out) throws IOException;
}

/*
 * Stand-in for IDeleteStatusFile of the outside foundation data-model library, which is not available.
 * Written from its callers (NavTransfer) only.
 */
package com.ti.datamodel.foundation.v1;

/**
 * Bound view of the status of one deleted File.
 */
public interface IDeleteStatusFile {
	void setDeviceFileName(String deviceFileName);
	void setStatusCode(String statusCode);
	void setStatusSeverity(String statusSeverity);
}

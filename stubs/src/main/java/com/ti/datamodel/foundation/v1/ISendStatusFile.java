/*
 * Stand-in for ISendStatusFile of the outside foundation data-model library, which is not available.
 * Written from its callers (NavTransfer) only.
 */
package com.ti.datamodel.foundation.v1;

/**
 * Bound view of the status of one sent File.
 */
public interface ISendStatusFile {
	void setDeviceFileName(String deviceFileName);
	void setLocalFileName(String localFileName);
	void setStatusCode(String statusCode);
	void setStatusSeverity(String statusSeverity);
}

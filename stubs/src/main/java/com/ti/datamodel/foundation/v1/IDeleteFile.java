/*
 * Stand-in for IDeleteFile of the outside foundation data-model library, which is not available.
 * Written from its callers (NavTransfer) only.
 */
package com.ti.datamodel.foundation.v1;

/**
 * Bound view of a File of a Delete action.
 */
public interface IDeleteFile {
	String getDeviceFileType();
	String getDeviceFileName();
}

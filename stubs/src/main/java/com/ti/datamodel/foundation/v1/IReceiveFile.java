/*
 * Stand-in for IReceiveFile of the outside foundation data-model library, which is not available.
 * Written from its callers (NavTransfer) only.
 */
package com.ti.datamodel.foundation.v1;

/**
 * Bound view of a File of a Receive action.
 */
public interface IReceiveFile {
	String getDeviceFileType();
	String getDeviceFileName();
	String getDeleteOnSuccess();
	ILocalFileSpec getLocalFileSpec();
}

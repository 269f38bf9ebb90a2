/*
 * Stand-in for ISendFile of the outside foundation data-model library, which is not available.
 * Written from its callers (NavTransfer) only.
 */
package com.ti.datamodel.foundation.v1;

/**
 * Bound view of a File of a Send action.
 */
public interface ISendFile {
	String getLocalFileName();
	String getDeviceFileName();
	String getDeviceStorageType();
	/** The ConversionParameters element; an empty one when the file has none. */
	IConversionParameters getConversionParameters();
}

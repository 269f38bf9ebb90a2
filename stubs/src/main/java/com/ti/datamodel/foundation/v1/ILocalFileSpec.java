/*
 * Stand-in for ILocalFileSpec of the outside foundation data-model library, which is not available.
 * Written from its callers (NavTransfer) only.
 */
package com.ti.datamodel.foundation.v1;

import java.util.List;

/**
 * Bound view of the local file name pattern of a received file.
 */
public interface ILocalFileSpec {
	/** Literal text as PCData and the placeholder parts (ILocalFileSpecDay, ...), in order. */
	List getContent();
}

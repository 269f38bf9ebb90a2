/*
 * Stand-in for IDelete of the outside foundation data-model library, which is not available.
 * Written from its callers (NavTransfer) only.
 */
package com.ti.datamodel.foundation.v1;

import java.util.List;

/**
 * Bound view of a Delete action: its File elements.
 */
public interface IDelete {
	List getDeleteFile();
}

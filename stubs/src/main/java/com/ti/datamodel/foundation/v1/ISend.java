/*
 * Stand-in for ISend of the outside foundation data-model library, which is not available.
 * Written from its callers (NavTransfer) only.
 */
package com.ti.datamodel.foundation.v1;

import java.util.List;

/**
 * Bound view of a Send action: its File elements.
 */
public interface ISend {
	List getContent();
}

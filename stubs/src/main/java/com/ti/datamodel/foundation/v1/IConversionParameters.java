/*
 * Stand-in for IConversionParameters of the outside foundation data-model library, which is not available.
 * Written from its callers (NavTransfer) only.
 */
package com.ti.datamodel.foundation.v1;

import java.util.List;

/**
 * Bound view of the ConversionParameters of a sent file (the callers never name this type).
 */
public interface IConversionParameters {
	List getParameter();
}

/*
 * Stand-in for IParameter of the outside foundation data-model library, which is not available.
 * Written from its callers (NavTransfer) only.
 */
package com.ti.datamodel.foundation.v1;

/**
 * Bound view of a Parameter of the conversion parameters.
 */
public interface IParameter {
	String getName();
	String getValue();
}

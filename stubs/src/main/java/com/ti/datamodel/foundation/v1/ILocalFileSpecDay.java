/*
 * Stand-in for ILocalFileSpecDay of the outside foundation data-model library, which is not available.
 * Written from its callers (NavTransfer) only.
 */
package com.ti.datamodel.foundation.v1;

/**
 * Bound view of the &lt;Day/&gt; placeholder of a local file spec.
 */
public interface ILocalFileSpecDay {
}

/*
 * Stand-in for IPort of the outside foundation data-model library, which is not available.
 * Written from its callers (NavTransfer) only.
 */
package com.ti.datamodel.foundation.v1;

/**
 * Bound view of the Port of a connection point; its text is the port name.
 */
public interface IPort {
	String getContent();
	void setContent(String content);
	void setStreamType(String streamType);
	void setPortStatus(String portStatus);
}

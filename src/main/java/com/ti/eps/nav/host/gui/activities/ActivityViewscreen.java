package com.ti.eps.nav.host.gui.activities;

import com.ti.eps.nav.host.gui.activities.grapher.Grapher_84;
import com.ti.eps.nav.host.service.Viewscreen;

/**
 * Renders the activity's graph into a frame of bytes and sends it to the viewscreen whenever the
 * data changes, is cleared or its tuple groups change. It registers itself with ActivityData in
 * the constructor. Masking and X-entry events are ignored.
 */
public class ActivityViewscreen implements ActivityDataListener {
	ActivityData activityData;


	public ActivityViewscreen(ActivityData activityData) {
		this.activityData = activityData;
		activityData.addActivityDataListener(this);
	}


	private void updateViewscreen() {
		int height = 127;
		int width = 211;
		
		byte[] pixels = Grapher_84.createGraph(activityData, width, height);
		// The frame holds 128 rows of 30 bytes each, and the graph rows are packed into it at that
		// 30-byte stride.
		byte[] buf = new byte[128*30];
		
		// Bytes per graph row, found by dividing the rendered buffer by its 127 rows; for example,
		// a buffer of 127 * n bytes gives n bytes per row.
		int charsPerLine = pixels.length / height;
		
		int BYTE_SKIP = charsPerLine;
		
		int SPACING = 30;
		
		// Copy each graph row into the frame buffer
		for (int i=0; i<127; i++) {
			// Each source row is copied to the start of its own 30-byte slot in the frame, so rows
			// sit 30 bytes apart whatever their source width.
			System.arraycopy(pixels, i*BYTE_SKIP, buf, i*SPACING, BYTE_SKIP);
		}
		
		// Transmit the new viewscreen image
		Viewscreen.sendFrame(buf);
	}
	
	
	public void activityDataChanged(ActivityDataEvent ev) {
		updateViewscreen();
	}


	public void activityDataCleared(ActivityDataEvent ev) {
		updateViewscreen();
	}


	public void activityTupleGroupsChanged(ActivityDataEvent ev) {
		updateViewscreen();
	}


	public void teacherMaskingChanged(ActivityDataEvent ev) {
	}


	public void xEntryVisibleChanged(ActivityDataEvent ev) {
	}	
}

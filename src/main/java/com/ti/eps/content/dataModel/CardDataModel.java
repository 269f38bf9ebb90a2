package com.ti.eps.content.dataModel;

import java.util.ArrayList;
import java.util.List;

/**
 * A card (section) of a stack: a titled group of components.
 */
public class CardDataModel {
	/**
	 * Components keep insertion order, and duplicates and null are stored as given. getChild
	 * throws for an index outside 0 to count-1. The title stays null until setTitle is called.
	 */
	private final List<ComponentDataModel> children = new ArrayList<ComponentDataModel>();
	private String title;
	private boolean complete;

	public void addChild(ComponentDataModel component) {
		children.add(component);
	}

	public ComponentDataModel getChild(int index) {
		return children.get(index);
	}

	public int getChildCount() {
		return children.size();
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	/** Whether the card is finished for use. */
	public boolean isComplete() {
		return complete;
	}

	public void setComplete(boolean complete) {
		this.complete = complete;
	}
}

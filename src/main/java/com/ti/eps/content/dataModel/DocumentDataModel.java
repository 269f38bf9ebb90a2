package com.ti.eps.content.dataModel;

import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * An assessment document (.edc): one or more stacks, each of cards (sections) of components
 * (questions). Subclasses write it in their file format.
 */
public abstract class DocumentDataModel {
	/**
	 * Stacks in the order added. Analysis scores only the first.
	 */
	private final List<StackDataModel> children = new ArrayList<StackDataModel>();
	private String fileName;

	public void addChild(StackDataModel stack) {
		children.add(stack);
	}

	public StackDataModel getChild(int index) {
		return children.get(index);
	}

	public int getChildCount() {
		return children.size();
	}

	/** The name the document is stored under, e.g. "assessment.edc"; null if not known. */
	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	/**
	 * Writes the document. With validate set, a document that has a stack without cards or a card
	 * without components is refused with an IOException, as no device could run it.
	 */
	public void marshall(OutputStream out, boolean validate) throws IOException {
		// The checks run before any output, so a refused document writes nothing to the stream.
		if (validate) {
			for (StackDataModel stack : children) {
				if (stack.getChildCount() == 0) {
					// The title may be null and then shows as "null".
					throw new IOException("Stack without cards: " + stack.getTitle());
				}
				for (int i = 0; i < stack.getChildCount(); i++) {
					if (stack.getChild(i).getChildCount() == 0) {
						throw new IOException("Card without components: " + stack.getChild(i).getTitle());
					}
				}
			}
		}
		write(out);
	}

	/** Writes the document in the format of the subclass. */
	protected abstract void write(OutputStream out) throws IOException;
}

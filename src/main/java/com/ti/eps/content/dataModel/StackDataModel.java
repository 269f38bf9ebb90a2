package com.ti.eps.content.dataModel;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * One assessment of a document, with the settings the device player runs it with (application
 * variable name, memory location, type, ...). The settings are kept as named text values so a
 * document read and written again keeps the ones this class has no setter for.
 */
public class StackDataModel {
	private final List<CardDataModel> children = new ArrayList<CardDataModel>();
	private String title;
	/**
	 * Each new stack gets a fresh random GUID. Reading a document replaces it with the
	 * assessment's ident.
	 */
	private String guid = UUID.randomUUID().toString();

	/** Setting name to value, in the order first set. */
	protected final Map<String, String> settings = new LinkedHashMap<String, String>();

	public StackDataModel() {
		// Put first, so the insertion-ordered map writes it as the first metadata field.
		settings.put("version", "1.0");
	}

	public void addChild(CardDataModel card) {
		children.add(card);
	}

	public CardDataModel getChild(int index) {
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

	/** The identifier of the assessment; a new stack gets a fresh one. */
	public String getGUID() {
		return guid;
	}

	/**
	 * Only reading subclasses replace the identifier.
	 */
	protected void setGUID(String guid) {
		this.guid = guid;
	}

	/** The version of the document format, "1.0" for a new stack. */
	public String getVersion() {
		// Null for a stack read from a document without a version field, because reading replaces
		// all settings.
		return settings.get("version");
	}

	/** The edit count of the assessment; 0 if not set. */
	public int getRevision() {
		String revision = settings.get("revision");
		// A non-numeric revision read from a document throws NumberFormatException here.
		return revision == null ? 0 : Integer.parseInt(revision);
	}

	public void setRevision(int revision) {
		settings.put("revision", String.valueOf(revision));
	}

	/** The name of the application variable the stack becomes on the device. */
	public void setAppVarName(String appVarName) {
		settings.put("appVarName", appVarName);
	}

	/** 1 for RAM, 2 for archive. */
	public void setMemoryLocation(int memoryLocation) {
		settings.put("memoryLocation", String.valueOf(memoryLocation));
	}

	/** 1 for an examination, 0 for a self check. */
	public void setType(int type) {
		settings.put("type", String.valueOf(type));
	}

	public void setRequiredDeviceLogin(boolean requiredDeviceLogin) {
		// Stored as "true" or "false", as are the other boolean settings.
		settings.put("requiredDeviceLogin", String.valueOf(requiredDeviceLogin));
	}

	public void setDeleteAnswerFile(boolean deleteAnswerFile) {
		settings.put("deleteAnswerFile", String.valueOf(deleteAnswerFile));
	}

	public void setEchoState(boolean echoState) {
		settings.put("echoState", String.valueOf(echoState));
	}

	public void setTeachingTime(int teachingTime) {
		settings.put("teachingTime", String.valueOf(teachingTime));
	}

	public void setTitlingScheme(int titlingScheme) {
		settings.put("titlingScheme", String.valueOf(titlingScheme));
	}

	public void setAutoDelete(int autoDelete) {
		settings.put("autoDelete", String.valueOf(autoDelete));
	}
}

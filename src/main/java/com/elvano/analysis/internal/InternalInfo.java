/*
 * Holds one event before DataHandler.save writes it, one field per column of the event table.
 */
package com.elvano.analysis.internal;

public class InternalInfo {
	/**
	 * The time is stamped at construction, not at save, and cannot change, so it marks when the
	 * event was created.
	 */
	private final long time = System.currentTimeMillis();
	private String eventId;
	private String eventLabel;
	private String description;
	private String stack;
	private String extra;

	public long getTime() {
		return time;
	}

	public String getEventId() {
		return eventId;
	}

	public void setEventId(String eventId) {
		this.eventId = eventId;
	}

	public String getEventLabel() {
		return eventLabel;
	}

	public void setEventLabel(String eventLabel) {
		this.eventLabel = eventLabel;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getStack() {
		return stack;
	}

	public void setStack(String stack) {
		this.stack = stack;
	}

	public String getExtra() {
		return extra;
	}

	public void setExtra(String extra) {
		this.extra = extra;
	}
}

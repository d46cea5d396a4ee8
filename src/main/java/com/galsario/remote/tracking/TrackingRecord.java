/*
 * Plain holder for one tracking event whose toString emits a newline-terminated CSV row in date,
 * source, event, detail order.
 */
package com.galsario.remote.tracking;

public class TrackingRecord extends TrackingEntry {

	private String event;
	private String source;
	private String detail;
	private String date;

	public String getEvent() {
		return event;
	}

	public String getSource() {
		return source;
	}

	public String getDetail() {
		return detail;
	}

	public String getDate() {
		return date;
	}

	public String toString()
	{
		// This column order must match the parts[0..3] mapping in TrackingAgent.init, or reloaded
		// records would have their fields swapped.
		CsvRow row = new CsvRow();
		row.appendField(date);
		row.appendField(source);
		row.appendField(event);
		row.appendField(detail);
		return row.toString();
	}

	public void setEvent(String event) {
		this.event = event;
	}

	public void setSource(String source) {
		this.source = source;
	}

	public void setDetail(String detail) {
		this.detail = detail;
	}

	public void setDate(String date) {
		this.date = date;
	}
}

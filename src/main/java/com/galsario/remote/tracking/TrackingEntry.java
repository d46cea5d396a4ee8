/*
 * Base type for tracking rows. Subclasses build their CSV text with the inner CsvRow builder, and
 * the base toString throws UnsupportedOperationException. Null field values are written as empty
 * text.
 */
package com.galsario.remote.tracking;

public class TrackingEntry {

	protected class CsvRow
	{
		private StringBuffer buffer = new StringBuffer();
		
		public CsvRow appendField(String fieldValue)
		{
			if (buffer.length() >0)
				buffer.append(",");
							
			fieldValue = fieldValue == null ? "" : fieldValue;
			buffer.append(fieldValue);					
			
			return this;
		}
		
		public String toString()
		{
			return buffer.toString() + "\n";			
		}	
	}

	public String toString()
	{
		throw new UnsupportedOperationException();
	}
}

/*
 * Turns a property value into source lines, choosing the form by the value's runtime shape with
 * the same element checks the value factory uses. Integers and integer lists go in angle brackets
 * and strings in quotes. A list of integer lists gives one bracketed line per inner list, joined
 * by commas and ended by a semicolon. A description is attached as trailing comments on the output
 * lines.
 */
package com.torrazo.embeddedsw.devicetree.report;

import com.torrazo.embeddedsw.devicetree.elements.IDeviceTreePropertyValue;
import com.torrazo.embeddedsw.devicetree.model.DeviceTreePropertyValue;

import java.util.Arrays;
import java.util.List;
import java.util.Vector;

public class DeviceTreePropertyValueReport extends DeviceTreeReport {

	private IDeviceTreePropertyValue<?> propertyValue;

	public DeviceTreePropertyValueReport(DeviceTreeReport parentReport, IDeviceTreePropertyValue<?> propertyValue) {
		super(parentReport);

		// Rejecting null here lets getHeader call getValue without a check, so a property with no
		// value must not reach this report.
		if (propertyValue==null){
			throw new RuntimeException("Value cannot be null");
		}

		this.propertyValue = propertyValue;
	}

	@Override
	List<String> getHeader() {
		Object value = this.propertyValue.getValue();
		IDeviceTreePropertyValue.DataFormat format = this.propertyValue.getFormat();
		List<String> lines = new Vector<>();
		Class<?> valueClass = value.getClass();
		if ( Integer.class.isAssignableFrom(valueClass)){
			String s = "";
			if (IDeviceTreePropertyValue.DataFormat.HEXADECIMAL.equals(format)){
				// Hexadecimal pads to eight digits, so 4096 becomes <0x00001000>;.
				s = String.format("0x%08x", value);
			} else {
				s = String.valueOf(value);
			}
			lines.add(""+'<'+s+'>'+";"+EOL);

		} else if ( String.class.isAssignableFrom(valueClass)) {
			lines.add(""+'"'+(String)value+'"'+";"+EOL);

		} else if (List.class.isAssignableFrom(valueClass)) {
			@SuppressWarnings("unchecked")
			List<Object> valueList = (List<Object>)value;
			if (DeviceTreePropertyValue.isAssignableFromListElement(Integer.class, valueList)) {
				String s="";
				// Elements are space-separated; s is empty only before the first one, so [1, 2]
				// prints <1 2>;.
				for ( Object valueElement : valueList ) {
					if ( s.length() > 0 ){
						s += ' ';
					}
					if (IDeviceTreePropertyValue.DataFormat.HEXADECIMAL.equals(format)){
						s += String.format("0x%08x", valueElement);
					} else {
						s += String.valueOf(valueElement);
					}
				}
				s = ""+'<'+s+'>'+";"+EOL;
				lines.add(s);
			} else if (DeviceTreePropertyValue.isAssignableFromListElement(String.class, valueList)) {
				String s="";
				for ( Object valueElement : valueList ) {
					if ( s.length() > 0 ){
						s += ", ";
					}
					// String lists become comma-separated quoted items without brackets, e.g. "a",
					// "b";.
					s += ""+'"'+String.valueOf(valueElement)+'"';
				}
				s+=";"+EOL;
				lines.add(s);

			}  else if (DeviceTreePropertyValue.isAssignableFromListElement(List.class, valueList)) {
				@SuppressWarnings("unchecked")
				List<List<?>> valueNestedList = (List<List<?>>)value;
				if ( DeviceTreePropertyValue.isAssignableFromNestedListElement(Integer.class, valueNestedList) ) {
					for ( int i=0; i < valueNestedList.size(); i++) {
						List<?> list = valueNestedList.get(i);
						String s="";
						for ( Object valueElement : list ) {
							if ( s.length() > 0 ){
								s += " ";
							}
							if (IDeviceTreePropertyValue.DataFormat.HEXADECIMAL.equals(format)){
								s += String.format("0x%08x", valueElement);
							} else {
								s +=String.valueOf(valueElement);
							}
						}
						// Every inner list except the last ends with a comma, so [[1, 2], [3]]
						// gives the lines <1 2>, and <3>;.
						boolean lastValueNestedList = i + 1 == valueNestedList.size();
						if ( lastValueNestedList ){
							s = "<"+s+">;"+EOL;
						} else {
							s = "<"+s+">,"+EOL;
						}
						lines.add(s);
					}
				} else {
					throw new RuntimeException("Unsupported value nested list with element type: "+valueClass.toString());
				}
			} else {
				throw new RuntimeException("Unsupported value list with element type: "+valueClass.toString());
			}
		} else {
			throw new RuntimeException("Unsupported value type: "+valueClass.toString());
		}

		// A description with more lines than the value adds extra comment lines. That raises the
		// line count the property report uses to choose its layout, so a single value with a
		// two-line description goes under "name =".
		lines = addComments(lines, this.propertyValue.getDescription());

		List<String> adjustedLines = new Vector<>();
		adjustedLines.addAll(lines);

		return adjustedLines;
	}

	/**
	 * Pairs the nth value line with the nth description line as a tab-separated trailing comment,
	 * removing and re-adding the separator. Leftover value lines pass unchanged, and leftover
	 * description lines become comment lines of their own. For example, two value lines and one
	 * description line give one commented line and one plain line.
	 */
	static List<String> addComments(List<String> lines, String comment){
		if ( comment ==null || comment.length() == 0 ) {
			return lines;
		}
		List<String> comments = Arrays.asList(comment.split(EOL));
		List<String> linesWithComments = new Vector<>();
		int min = lines.size() > comments.size() ? comments.size() : lines.size();
		for (int n=0; n<min; n++) {
			String line = lines.get(n);
			if (line.endsWith(EOL)) {
				line = line.substring(0, line.length() - EOL.length());
			}
			String lineWithComment = line + TAB + "/* " + comments.get(n) + " */" + EOL;
			linesWithComments.add(lineWithComment);
		}
		if (lines.size() < comments.size()) {
			for (int n=min; n<comments.size(); n++) {
				linesWithComments.add(TAB+"/* zz "+comments.get(n)+" */"+EOL);
			}
		} else {
			linesWithComments.addAll(lines.subList(min, lines.size()));
		}
		return linesWithComments;
	}
}

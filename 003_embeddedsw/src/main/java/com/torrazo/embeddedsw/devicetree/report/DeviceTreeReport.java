/*
 * Base of the report classes, which build output as lists of lines that each end with the platform
 * line separator. getContent joins the header, the body indented by one tab, and the footer.
 * Subclasses override these three parts, which default to empty. Nested reports recurse through
 * getContent, so each level of nesting adds another tab.
 */
package com.torrazo.embeddedsw.devicetree.report;

import java.util.Arrays;
import java.util.List;
import java.util.Vector;

public class DeviceTreeReport {

	/**
	 * Emits one blank line. It is an inner class, so creating it needs an enclosing report
	 * instance, which subclass code supplies implicitly.
	 */
	public class DeviceTreeEmptyReport extends DeviceTreeReport{

		public DeviceTreeEmptyReport(DeviceTreeReport parentReport) {
			super(parentReport);
		}

		@Override
		List<String> getHeader() {
			return Arrays.asList(new String[]{EOL});
		}
	}

	static final String EOL = System.getProperty("line.separator");

	static final String TAB = "\t";

	private DeviceTreeReport parentReport;

	public DeviceTreeReport(DeviceTreeReport parentReport){
		this.parentReport = parentReport;
	}

	public DeviceTreeReport getParent(){
		return this.parentReport;
	}

	static List<String> createCommentBlock(List<String> lines){
		Vector<String> commentedLines = new Vector<>();
		if (lines!=null){
			if (lines.size()==1){
				commentedLines.add("/* "+lines.get(0)+" */"+EOL);
			} else if (lines.size()>1) {
				commentedLines.add("/*"+EOL);
				for (String line : lines){
					if ( line!=null ){
						if ( ! line.endsWith(EOL)){
							line = line + EOL;
						}
						commentedLines.add(" * "+line);
					}
				}
				commentedLines.add(" */"+EOL);
			}
		}
		return commentedLines;
	}

	List<String> addIndent(List<String> lines){
		Vector<String> indentedLines = new Vector<>();
		if (lines != null){
			for (String line : lines){
				indentedLines.add(TAB+line);
			}
		}
		return indentedLines;
	}

	List<String> getHeader(){
		return Arrays.asList(new String[0]);
	}

	List<String> getBody(){
		return Arrays.asList(new String[0]);
	}

	List<String> getFooter(){
		return Arrays.asList(new String[0]);
	}

	/**
	 * Only body lines are indented here, so headers and footers line up with the parent's
	 * indentation.
	 */
	List<String> getContent(){
		List<String> lines = new Vector <>();
		lines.addAll(getHeader());
		lines.addAll(addIndent(getBody()));
		lines.addAll(getFooter());
		return lines;
	}

	/**
	 * Concatenates the content lines as they are, since each already carries its separator.
	 */
	@Override
	public String toString(){
		String s ="";
		for (String line : getContent()){
			s+=line;
		}
		return s;
	}
}

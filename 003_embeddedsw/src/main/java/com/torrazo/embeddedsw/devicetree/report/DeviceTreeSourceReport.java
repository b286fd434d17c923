/*
 * Renders a whole tree as a device tree source file: a placeholder license comment, a blank line,
 * the /dts-v1/; marker, another blank line, then the root node's content. toString then reworks
 * the joined text one line at a time, tracking whether each line is inside a comment block.
 */
package com.torrazo.embeddedsw.devicetree.report;

import com.torrazo.embeddedsw.devicetree.elements.IDeviceTreeNode;

import java.util.Arrays;
import java.util.List;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class DeviceTreeSourceReport extends DeviceTreeNodeReport {

	public DeviceTreeSourceReport(DeviceTreeNodeReport parentReport, IDeviceTreeNode node) {
		super(parentReport, node);
	}

	@Override
	List<String> getContent() {
		List<String> lines = new Vector <>();
		String copyrightMessage = "";
		copyrightMessage += "Insert your license and copyright header here."+EOL;
		List<String> copyrightMessageLines = Arrays.asList(copyrightMessage.split(EOL));
		lines.addAll(createCommentBlock(copyrightMessageLines));
		lines.addAll((new DeviceTreeEmptyReport(null)).getContent());
		lines.add("/dts-v1/;"+EOL);
		lines.addAll((new DeviceTreeEmptyReport(null)).getContent());
		lines.addAll(super.getContent());
		return lines;
	}

	@Override
	public String toString(){
		// strip trailing white space after '*' in comment blocks and blank out whitespace-only lines
		String lines = super.toString();

		String fixedLines = "";
		boolean isLineWithinCommentBlock = false;
		// split drops trailing empty strings, and each kept line gets one separator back, so the
		// result ends with exactly one separator and inner blank lines survive.
		for (String line : lines.split(EOL)){
			if (Pattern.matches("^.*/\\*.*$", line)){
				// check if the line start a comment
				isLineWithinCommentBlock = true;
			}
			if ( isLineWithinCommentBlock ){
				// Matches a line ending in a star followed by whitespace, such as the " * "
				// produced for an empty description line, and leaves " *".
				Pattern pattern = Pattern.compile("^(.*\\*)\\s+$");
				Matcher matcher = pattern.matcher(line);
				if (matcher.matches()){
					line = matcher.group(1);
				}
			}
			// Lines made only of tabs, such as a blank separator indented inside a node, become
			// empty.
			if (Pattern.matches("^\\s+$", line)){
				line = "";
			}
			fixedLines += line + EOL;
			// The flag is cleared only after the line is processed, so the line that closes a
			// comment is still trimmed.
			if (Pattern.matches("^.*\\*/.*$", line)){
				// check if the line stops a comment
				isLineWithinCommentBlock = false;
			}
		}
		return fixedLines;
	}
}

package com.torrazo.utilities.altNode;

import com.torrazo.utilities.AltFile;

import java.util.List;

public class AltNodeINI {
	private static final String INI_SECTION = "iniSection";
	private static final String INI = "ini";

	/**
	 * This function will take an ini string and convert it into an altnode
	 * structure under the section "ini".
	 * 
	 * @param iniText
	 *            ini text to parse
	 * @return a new altnode, null if the string is null
	 */
	public static AltNode iniFromString(String iniText) {
		if (iniText == null) {
			return null;
		}
		AltNode result = new AltNode(INI);
		AltNode currentSection = result;
		// Splitting on runs of CR and LF drops blank lines, and any mix of line endings works.
		String lines[] = iniText.split("[\n\r]+");
		for (String line : lines) {
			if (line.length() < 1) {
				continue;
			}
			// Comment lines are kept as comment nodes
			char firstChar = line.charAt(0);
			// Only the leading ';' or '#' is removed. The rest, including leading spaces, becomes
			// the comment value.
			if (firstChar == ';' || firstChar == '#') {
				line = line.substring(1);
				AltNode commentN = new AltNode("", line, AltNode.ANcomment);
				// Comments and assignments before the first header attach to the root "ini" node.
				currentSection.addChild(commentN);
			} else if (firstChar == '[') {
				int closeBracketIndex = line.indexOf(']');
				// The header needs ']' with at least one character before it. "[]" and lines
				// without ']' are skipped, and text after ']' is ignored.
				if (closeBracketIndex > 1) {
					line = line.substring(1, closeBracketIndex);
					String sectionKey, sectionValue;
					String lineParts[] = line.split(" +", 2);
					if (lineParts != null && lineParts.length == 2) {
						sectionKey = lineParts[0];
						sectionValue = lineParts[1];
					} else {
						sectionKey = line;
						sectionValue = null;
					}
					// Every section is keyed INI_SECTION with the whole bracket text as value
					sectionKey = INI_SECTION;
					sectionValue = line;
					currentSection = new AltNode(sectionKey, sectionValue);
					// Sections are always added to the root, so they never nest. A repeated header
					// makes a second section rather than merging.
					result.addChild(currentSection);
				}
			} else {
				// The split happens at the first '=' and strips spaces next to it only. For
				// example, "a = b = c" gives key "a" and value "b = c". Lines without '=' are
				// dropped.
				String[] lineParts = line.split(" *= *", 2);
				if (lineParts != null && lineParts.length == 2) {
					String key = lineParts[0];
					String value = lineParts[1];
					AltNode newAssignement = new AltNode(key, value,
							AltNode.ANassignment);
					currentSection.addChild(newAssignement);
				}
			}
		}
		return result;
	}

	/**
	 * convenience method that combines AltFile.readFile and iniFromString
	 * 
	 * @param filePath
	 *            path of the ini file
	 * @return read ini file
	 */
	public static AltNode iniFromFile(String filePath) {
		String fileContents = AltFile.readFile(filePath);
		AltNode result = iniFromString(fileContents);
		return result;
	}

	/**
	 * The platform line separator is used, so the output differs between operating systems.
	 */
	private static final String eol = System.getProperty("line.separator");

	private static void appendln(StringBuffer sb, String s) {
		sb.append("" + s + eol);
	}

	/**
	 * Returns a string in kind of an ini format.
	 * 
	 * @param theNode
	 *            node whose children are written
	 * @return toIniString
	 */
	public static String toIniString(AltNode theNode) {
		StringBuffer sb = new StringBuffer();
		List<AltNode> iniChildren = theNode.getChildren();
		for (AltNode iniChild : iniChildren) {
			int kind = iniChild.getKind();
			String value = iniChild.getValue();
			if (value == null) {
				value = "";
			}
			// Values are trimmed, so a comment read as " x" is written back as "; x".
			value = value.trim();
			switch (kind) {
			case AltNode.ANcomment:
				appendln(sb, "; " + value.trim());
				break;
			case AltNode.ANassignment:
				appendln(sb, iniChild.getKey() + " = " + value);
				break;
			case AltNode.ANsection:
				String sectionKey = iniChild.getKey();
				// Only sections keyed iniSection are written. Other sections and their contents
				// are skipped.
				if (!INI_SECTION.equals(sectionKey)) {
					break;
				}
				appendln(sb, "[" + value + "]");
				List<AltNode> iniSectionChildren = iniChild.getChildren();
				for (AltNode iniSectionChild : iniSectionChildren) {
					int iniSectionChildKind = iniSectionChild.getKind();
					String iniSectionChildValue = iniSectionChild.getValue();
					if (iniSectionChildValue == null) {
						iniSectionChildValue = "";
					}
					iniSectionChildValue = iniSectionChildValue.trim();
					// Only one level is written inside a section. Nested sections and xmltext
					// nodes are dropped.
					switch (iniSectionChildKind) {
					case AltNode.ANassignment:
						String left = iniSectionChild.getKey();
						appendln(sb, left + " = " + iniSectionChildValue);
						break;
					case AltNode.ANcomment:
						appendln(sb, "; " + iniSectionChildValue);
						break;
					}
				}
				break;
			}
		}
		String result = sb.toString();
		return result;
	}
}

package com.torrazo.utilities.altNode;

import com.torrazo.utilities.AltString;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

/**
 * AltNodes. They can be built into hierarchies that represent trees or data.
 * 
 * 
 */
public class AltNode {
	// <AltNode>
	/** AltNode of indeterminate kind */
	public static final int ANnothing = 0;
	/** AltNode kind used for data entity */
	public static final int ANassignment = 1;
	/** AltNode kind used for parent */
	public static final int ANsection = 2;
	/** AltNode kind used for comment */
	public static final int ANcomment = 3;
	/** AltNode kind used for file */
	public static final int ANfile = 4;
	/** AltNode kind used to carry native XML text value */
	public static final int ANxmltext = 11;
	/** Chars */
	final static String ANchars = "0=S#F";

	/** Key */
	private String key = null;
	/** Value */
	private String value = null;
	/** Data type 0nothing, assignment, section, comment, file */
	private int anKind;
	/** Contained nodes */
	private List<AltNode> children = null;
	/** Unless specified, whiteSpace should be maintained in xml files. */
	private boolean xmlWhiteSpace = true;

	/**
	 * isXmlWhiteSpace
	 * 
	 * @return Returns whether xml whitespace should be maintained
	 */
	public boolean isXmlWhiteSpace() {
		return xmlWhiteSpace;
	}

	/**
	 * setXmlWhiteSpace
	 * 
	 * @param xmlWhiteSpace
	 *            whether whitespace should be maintained in the xml
	 */
	public void setXmlWhiteSpace(boolean xmlWhiteSpace) {
		this.xmlWhiteSpace = xmlWhiteSpace;
	}

	/**
	 * initAltNode
	 */
	private void initAltNode() {
		// Fields start out null, and constructors replace them right away; setKey and setValue
		// turn a null key or value into "", so a constructed node never holds null in either.
		key = null; // generated as necessary
		value = null; // generated as necessary
		anKind = ANnothing; // generated as necessary
		children = null; // generated as necessary
	}

	/**
	 * Create new empty AltNode of "section" kind named "AltNode".
	 */
	public AltNode() {
		this("AltNode");
	}

	/**
	 * Create new empty AltNode of the given kind.
	 * 
	 * @param key
	 *            AltNode name
	 * @param value
	 *            value
	 * @param kind
	 *            kind
	 */
	public AltNode(String key, String value, int kind) {
		// Key and value go through the setters so null becomes "". The kind is set here before any
		// child can be added, because addChild checks it.
		initAltNode();
		setKey(key);
		setValue(value);
		setKind(kind);
	}

	/**
	 * Create new empty AltNode of "section" kind. .
	 * 
	 * @param key
	 *            key
	 * @param value
	 *            value
	 */
	public AltNode(String key, String value) {
		this(key, value, ANsection);
	}

	/**
	 * Create new empty AltNode of "section" kind. name
	 * 
	 * @param key
	 *            set node name to key
	 */
	public AltNode(String key) {
		this(key, "");
	}

	/**
	 * Clone this node deeply, and return the clone.
	 * 
	 * @param cloneMeDeeply
	 *            make a copy of this.
	 */
	public AltNode(AltNode cloneMeDeeply) {
		initAltNode();
		// Key, value and kind are copied directly, but xmlWhiteSpace is not: the copy keeps the
		// default of true.
		this.key = cloneMeDeeply.key;
		this.value = cloneMeDeeply.value;
		// The kind must be copied before the children, because addChild rejects any node that is
		// not a section or file.
		this.anKind = cloneMeDeeply.anKind;
		if (cloneMeDeeply.children != null) {
			Iterator<AltNode> childWalker = cloneMeDeeply.children.iterator();
			while (childWalker.hasNext()) {
				AltNode originalChild = childWalker.next();
				// This recurses, so every descendant is a new node and editing the copy never
				// touches the source tree.
				AltNode cloneChild = new AltNode(originalChild);
				this.addChild(cloneChild);
			}
		}
	}

	/**
	 * Add a new child AltNode, The child WILL BE added (no copying). Returns
	 * the child
	 * 
	 * @param newChild
	 *            add this
	 * @return result child
	 */
	public AltNode addChild(AltNode newChild) {
		return addChild(newChild, -1);
	}

	/**
	 * addChild Add a new child AltNode, The child WILL BE added (no copying).
	 * Returns the child. Child will be inserted at childIndex
	 * 
	 * @param newChild
	 *            add this
	 * @param childIndex
	 *            childIndex. -1 => append
	 * @return added node returned.
	 */
	public AltNode addChild(AltNode newChild, int childIndex) {
		// Only section and file nodes may hold children. Anything else throws an Error rather than
		// an exception.
		if (anKind != ANsection && anKind != ANfile) {
			throw new Error("Can only add child to section or file");
		}
		// The child list is created on first use, so a leaf costs no list.
		if (children == null) {
			children = new Vector<AltNode>();
		}
		// Any negative index appends. An index past the current size is rejected by the Vector.
		if (childIndex >= 0) {
			children.add(childIndex, newChild);
		} else {
			children.add(newChild);
		}
		return newChild;
	}

	/**
	 * Remove an AltNode from the children field.
	 * 
	 * @param exChild
	 *            child to remove
	 * @return returns ex child
	 */
	public AltNode removeChild(AltNode exChild) {
		boolean wasReallyAChild = false;
		if (children != null) {
			// Matching is by identity, so an equal but distinct node is not found and null is
			// returned.
			int exChildIndex = getChildIndex(exChild);
			if (exChildIndex >= 0) {
				children.remove(exChildIndex);
				wasReallyAChild = true;
			}
		}
		if (wasReallyAChild) {
			return exChild;
		}
		return null;
	}

	/**
	 * remove child by index. result child
	 * 
	 * @param index
	 *            index of child to remove
	 * @return removed child
	 */
	public AltNode removeChild(int index) {
		if (index >= 0 && index < this.getChildCount()) {
			AltNode child = this.getChild(index);
			AltNode result = removeChild(child);
			return result;
		}
		return null;
	}

	/**
	 * remove child by path Result child
	 * 
	 * @param path
	 *            path to data
	 * @return return child that was removed
	 */
	public AltNode removeChild(String path) {
		// The parent path is everything before the last '.' or '/'. For example "a.b/c" gives
		// "a.b". This split ignores the space rule that findOrBuildPath applies.
		String[] parts = AltNode.breakStringFromBack(path, "[./]");
		String parentPath = parts[0];
		// A path with no separator gives an empty parent path, which resolves to this node, but
		// only when this node is a section.
		AltNode parent = this.findOrBuildPath(parentPath, false, ANsection);
		if (parent == null)
			return null;
		AltNode child = this.getChild(path);
		// The result is null when the path names nothing or the node found is not a direct child
		// of that parent.
		AltNode result = parent.removeChild(child);
		return result;
	}

	/**
	 * remove ALL child nodes.
	 */
	public void removeChildren() {
		// Dropping the list makes the count 0 and getXmlContent return null. It does not detach
		// the children from anyone else holding them.
		children = null;
	}

	/**
	 * Find the index of the sought child
	 * 
	 * @param aChild
	 *            sought child
	 * @return index of sought child, -1 if isn't here
	 */
	public int getChildIndex(AltNode aChild) {
		int result = -1;
		if (children == null || aChild == null)
			return result;
		int vectorSize = children.size();
		for (int i = 0; i < vectorSize; i += 1) {
			AltNode indexedChild = children.get(i);
			// This uses reference comparison, not equals.
			if (indexedChild == aChild) {
				result = i;
				return result;
			}
		}
		return result;
	}

	/**
	 * set a Child node of the target section. Allows for replacement of
	 * children that aren't identifiable with a key alone.
	 * 
	 * @param sectionPath
	 *            path to section containing child that is to be replaced
	 * @param newChild
	 *            replacement child
	 * @return the new child
	 */
	public AltNode setChild(String sectionPath, AltNode newChild) {
		AltNode parent = getSection(sectionPath);
		String childName = newChild.getKey();
		String childValue = newChild.getValue();
		// The child is located by "key value" when it has a value. For example, key "user" and
		// value "bob" gives the path "user bob", which tells apart siblings that share a key.
		String shortChildPath = childName;
		if (childValue.length() > 0)
			shortChildPath += " " + childValue;
		AltNode oldChild = parent.getChild(shortChildPath);
		int oldChildIndex = parent.getChildIndex(oldChild);
		// When nothing matches, the index is -1, the removal does nothing, and the next line
		// appends the new child instead of replacing one.
		parent.removeChild(oldChildIndex);
		parent.addChild(newChild, oldChildIndex);
		return newChild;
	}

	/**
	 * kind
	 * 
	 * @return result kind
	 */
	public int getKind() {
		return anKind;
	}

	/**
	 * kind
	 * 
	 * @param anKind
	 *            allows you to set a new kind after creation
	 */
	public void setKind(int anKind) {
		this.anKind = anKind;
	}

	/**
	 * key. Returns the key of the AltNode
	 * 
	 * @return key
	 */
	public String getKey() {
		return key;
	}

	/**
	 * setKey. Allows you to set the key after creation
	 * 
	 * @param key
	 *            key
	 */
	public void setKey(String key) {
		if (key == null)
			key = "";
		this.key = key;
	}

	/**
	 * value
	 * 
	 * @return value. Returns the value of the AltNode
	 */
	public String getValue() {
		return value;
	}

	/**
	 * setValue. Allows you to set value after creation
	 * 
	 * @param value
	 *            value
	 */
	public void setValue(String value) {
		if (value == null)
			value = "";
		this.value = value;
	}

	/**
	 * getXmlContent Brings Up value of first occurring xmltext child
	 * 
	 * @return xmlText value, null if not a child node...
	 */
	public String getXmlContent() {
		if (children != null) {
			for (AltNode child : children) {
				if (child.getKind() == ANxmltext) {
					String result = child.getValue();
					return result;
				}
			}
		}
		return null;
	}

	/**
	 * Get the number of children this AltNode has. Returns zero if no children
	 * exist. Does NOT generate any children.
	 * 
	 * @return the count
	 */
	public int getChildCount() {
		if (children != null) {
			return children.size();
		} else {
			return 0;
		}
	}

	/**
	 * Gets a list of all children. List is a fresh list. You can do whatever
	 * you want with it.
	 * 
	 * @return result children
	 */
	public List<AltNode> getChildren() {
		// The list is a copy, but the nodes in it are shared with this tree.
		List<AltNode> result;
		if (children != null) {
			result = new ArrayList<AltNode>(children);
		} else {
			result = new ArrayList<AltNode>();
		}
		return result;
	}

	/**
	 * getChild
	 * 
	 * @param index
	 *            index
	 * @return Gets a direct child
	 */
	public AltNode getChild(int index) {
		AltNode child = null;
		if (children != null && index >= 0 && index < children.size()) {
			child = children.get(index);
		}
		return child;
	}

	/**
	 * getChild Gets an AltNode by path, sect.sect2.name. Will return a child of
	 * any kind. Returns null if not a child.
	 * 
	 * @param path
	 *            path to data
	 * @return child with sought path, null if doesn't exist
	 */
	public AltNode getChild(String path) {
		// This never builds anything and accepts a node of any kind.
		AltNode child = this.findOrBuildPath(path, false, ANnothing);
		return child;
	}

	/**
	 * build and/or get a child section of the specified name or path. Will
	 * always return a section. setValue and getValue will be directed to the
	 * value of the section. use getChild to get a non-section child.
	 * 
	 * @param path
	 *            path to data
	 * @return the section
	 */
	public AltNode getSection(String path) {
		// Missing steps are created as sections. If the node at the path exists but is not a
		// section, the result is null.
		AltNode child = this.findOrBuildPath(path, true, ANsection);
		return child;
	}

	/**
	 * get child section at param sectionPath Will not create a new section.
	 * 
	 * @param path
	 *            path to data
	 * @return section at path, null if isn't there.
	 */
	public AltNode getSectionNoCreate(String path) {
		AltNode child = this.findOrBuildPath(path, false, ANsection);
		return child;
	}

	/**
	 * Get an array of children that have keys==key. NO SUBSTITUTIONS, they must
	 * be matches. key can include '.' pathing statements[.key]. Any number of
	 * keys can be included.
	 * 
	 * @param keys
	 *            of targetted helper, each may be a comma separated list
	 * @return array of children. May be zero in length.
	 */
	public AltNode[] getChildren(String... keys) {
		// get ( key,...) csv's
		List<String> keysL = new ArrayList<String>();
		// Each argument is split on commas first, so ("a,b", "c") searches for a, b and c.
		for (String key : keys) {
			String[] keyA = key.split(",");
			for (String s : keyA)
				keysL.add(s);
		}
		List<AltNode> childrenV = new Vector<AltNode>();
		for (String key : keysL) {
			int dotPos = key.indexOf('.');
			// Only the first '.' splits the key, and the tail recurses into each matching child. A
			// leading '.' (dotPos 0) is treated as part of a literal key. For example, "a.b"
			// returns every b under every a.
			if (dotPos > 0) {
				String pathHead = key.substring(0, dotPos);
				String pathTail = key.substring(dotPos + 1);
				AltNode[] children = getChildren(pathHead);
				for (AltNode aChild : children) {
					AltNode[] children2 = aChild.getChildren(pathTail);
					childrenV.addAll(Arrays.asList(children2));
				}
			} else {
				int childCount = getChildCount();
				for (int i = 0; i < childCount; i += 1) {
					AltNode aChild = getChild(i);
					String childKey = aChild.getKey();
					// The key must match exactly. There is no "*" wildcard, no "key value" form
					// and no "[n]" index here, unlike path lookups.
					if (childKey.equals(key)) {
						childrenV.add(aChild);
					}
				}
			}
		}
		AltNode[] children = childrenV.toArray(new AltNode[0]);
		return children;
	}

	/**
	 * setValue builds paths automagically as ANassignments.
	 * 
	 * @param path
	 *            path to data
	 * @param value
	 *            sets value
	 * @return the node found or built
	 */
	public AltNode setValue(String path, String value) {
		// The first try builds missing steps and makes the last one an assignment. It returns null
		// if the node already there has another kind, so the second try accepts an existing
		// section and sets its value. If both fail, nothing is set and null is returned.
		AltNode n = this.findOrBuildPath(path, true, ANassignment);
		if (n == null)
			n = this.findOrBuildPath(path, false, ANsection);
		if (n != null)
			n.setValue(value);
		return n;
	}

	/**
	 * setValue over load
	 * 
	 * @param path
	 *            path to data
	 * @param value
	 *            sets value
	 * @return Found or built. sorry, no previous value returned.
	 */
	public AltNode setValue(String path, long value) {
		return setValue(path, "" + value);
	}

	public AltNode setValue(String path, double value) {
		// Java's double formatting is used, so 0.5 is stored as "0.5" and 1e10 as "1.0E10".
		return setValue(path, "" + value);
	}

	/**
	 * setValue overload
	 * 
	 * @param path
	 *            path to data
	 * @param value
	 *            sets value
	 * @return Found or built. Sorry, no previous value returned
	 */
	public AltNode setValue(String path, boolean value) {
		String s = booleanToString(value);
		return setValue(path, s);
	}

	/**
	 * Get the value of the key by searching. If the key isn't in the hierarchy,
	 * returns null.
	 * 
	 * @param path
	 *            path to data
	 * @return the value in the hierarchy
	 */
	public String getValue(String path) {
		String value = getValue(path, null);
		return value;
	}

	/**
	 * getValue. If the key isn't in the hierarchy, uses valueIFMissing instead.
	 * 
	 * @param path
	 *            path to data
	 * @param valueIfMissing
	 *            Get the value of the key by searching. Returns valueIIF if
	 *            missing in hierarchy
	 * @return result value
	 */
	public String getValue(String path, String valueIfMissing) {
		String value;
		AltNode n = this.findOrBuildPath(path, false, ANnothing);
		if (n != null) {
			value = n.getValue();
		} else {
			value = valueIfMissing;
		}
		return value;
	}

	/**
	 * getValueInt
	 * 
	 * @param pathDotKey
	 *            path of targetted key
	 * @return Get the int value of the key by searching. Returns zero if
	 *         missing in hierarchy
	 */
	public int getValueInt(String pathDotKey) {
		int valueInt = getValueInt(pathDotKey, 0);
		return valueInt;
	}

	/**
	 * getValueInt
	 * 
	 * @param path
	 *            path to data
	 * @param valueIfMissing
	 *            Get the int value of the key by searching. Returns valueIIF if
	 *            missing in hierarchy
	 * @return result int
	 */
	public int getValueInt(String path, int valueIfMissing) {
		// The default is turned into a string and parsed the same way as a stored value.
		String value = getValue(path, "" + valueIfMissing);
		int valueInt = AltString.stringToInt(value);
		return valueInt;
	}

	/**
	 * getValueLong
	 * 
	 * @param pathDotKey
	 *            path of targetted key
	 * @return Get the long value of the key by searching. Returns zero if
	 *         missing in hierarchy
	 */
	public long getValueLong(String pathDotKey) {
		long valueLong = getValueLong(pathDotKey, 0);
		return valueLong;
	}

	/**
	 * getValueLong
	 * 
	 * @param path
	 *            path to data
	 * @param valueIfMissing
	 *            Get the long value of the key by searching. Returns valueIIF
	 *            if missing in hierarchy
	 * @return result long
	 */
	public long getValueLong(String path, int valueIfMissing) {
		// The default is an int, so a missing value can only fall back to an int-range number.
		String value = getValue(path, "" + valueIfMissing);
		long valueLong = AltString.stringToLong(value);
		return valueLong;
	}

	/**
	 * getValueBoolean
	 * 
	 * @param pathDotKey
	 *            path of targetted key
	 * @return result boolean
	 */
	public boolean getValueBoolean(String pathDotKey) {
		// A missing key passes "" to stringToBoolean.
		String value = getValue(pathDotKey, "");
		boolean valueBoolean = AltString.stringToBoolean(value);
		return valueBoolean;
	}

	/**
	 * getValueBoolean
	 * 
	 * @param pathDotKey
	 *            path of targetted key
	 * @param valueIfMissing
	 *            value returned iff noSuchKey
	 * @return result boolean
	 */
	public boolean getValueBoolean(String pathDotKey, boolean valueIfMissing) {
		// The default is stored as "1" or "0" before parsing, like any written boolean.
		String valueIfMissingString = booleanToString(valueIfMissing);
		String value = getValue(pathDotKey, valueIfMissingString);
		boolean valueBoolean = AltString.stringToBoolean(value);
		return valueBoolean;
	}

	/**
	 * Make this node like another. The other's data WILL BE used (no copying).
	 * In other words, future maintenance of this will modify the external
	 * structure.
	 * 
	 * @param becomeLikeMe
	 *            node to look like
	 * @return this
	 */
	public AltNode becomeLike(AltNode becomeLikeMe) {
		// The children are shared, not copied, so the same node objects end up under both parents.
		// The kind is set before adding children because addChild checks it.
		setKey(becomeLikeMe.getKey());
		setValue(becomeLikeMe.getValue());
		setKind(becomeLikeMe.getKind());
		removeChildren();
		for (int i = 0; i < becomeLikeMe.getChildCount(); i += 1) {
			addChild(becomeLikeMe.getChild(i));
		}
		return this;
	}

	/**
	 * toString OVERRIDE. For debugging mostly. Output largely resembles PTF and
	 * INI, but is more focused on the state of the data. Derived AltNodes may
	 * return more detailed Strings.
	 * 
	 * @return result String
	 */
	@Override
	public String toString() {
		StringBuffer s = new StringBuffer();
		recurseyStringy(s, 0);
		return s.toString();
	}

	/**
	 * toStringUnit For one entry per line
	 *
	 * @return result String
	 */
	public String toStringUnit() {
		String s;
		switch (anKind) {
		case AltNode.ANassignment:
			s = key + " = \"" + value + "\"";
			break;
		case AltNode.ANcomment:
			s = "#" + value;
			break;
		case AltNode.ANsection:
			s = key + " " + value;
			break;
		case AltNode.ANfile:
			s = "File: \"" + value + "\"";
			break;
		case AltNode.ANxmltext:
			s = ">" + value;
			break;
		default:
			s = "?" + anKind + " [" + key + "," + value + "]";
			break;
		}
		return s;
	}

	/**
	 * Recursively build string-buffer representation of this tree
	 * 
	 * @param s
	 *            dest buffer
	 * @param indentLevel
	 *            how to indent
	 */
	private void recurseyStringy(StringBuffer s, int indentLevel) {
		// The first indent level adds "  " and each deeper level adds ". ", followed by a fixed "
		// ". For example, depth 2 gives "  .   " before the unit text.
		for (int i = 0; i < indentLevel; i += 1) {
			if (i == 0) {
				s.append("  ");
			} else {
				s.append(". ");
			}
		}
		s.append("  ");
		String aUnit = this.toStringUnit();
		s.append(aUnit);
		if (children != null) {
			s.append(" [" + children.size() + "]");
		}
		s.append("\n");
		if (children != null) {
			for (int i = 0; i < children.size(); i += 1) {
				AltNode child = getChild(i);
				child.recurseyStringy(s, indentLevel + 1);
			}
		}
	}

	/**
	 * findOrBuildPath
	 * 
	 * @param path
	 *            find the default node in the hierarcy described by the path
	 * @param buildIfAbsent
	 *            whether to build the node if it is absent
	 * @param kindWeWant
	 *            type ANassignment, ANsection, etc. ANnothing means accept
	 *            any kind
	 * @return p default node (null if absent or not of kindWeWant)
	 */
	private AltNode findOrBuildPath(String path, boolean buildIfAbsent,
			int kindWeWant) {
		AltNode p = this;
		String legalSeparatorRegex = "[./]";
		// The separator depends on the path. With '{' only '.' splits. With a space only '/'
		// splits, so "a.b c/d" walks to "a.b c" then "d". Otherwise both '.' and '/' split.
		if (path.indexOf('{') >= 0) {
			legalSeparatorRegex = "[.]";
		} else if (path.indexOf(' ') >= 0) {
			legalSeparatorRegex = "/";
		}
		// A single leading '/' is ignored, so "/a/b" and "a/b" are the same path.
		if (path.startsWith("/")) {
			path = path.substring(1);
		}
		while (path.length() > 0) {
			String[] parts = AltNode.breakString(path, legalSeparatorRegex);
			String soughtChild = parts[0];
			path = parts[1];
			// A step may be "key value" (split at the first space) or "key{value}". It selects the
			// child with that key and value.
			String[] subNameMatch = AltString.match(soughtChild, "^(.*?) (.*)$");
			if (subNameMatch == null) {
				subNameMatch = AltString.match(soughtChild, "^(.*)\\{(.*)\\}$");
			}
			// A step "key[n]" selects the n-th child with that key, counting from 0. This form
			// takes precedence over the value forms.
			String[] subIndexMatch = AltString.match(soughtChild,
					"^(.*)\\[([0-9]+)\\]$");
			AltNode pChild = null;
			// Intermediate steps are always built as sections. Only the last step gets the
			// requested kind.
			int kindToBuild = (path.length() > 0) ? ANsection : kindWeWant;
			String soughtChildKey;
			String soughtChildValue;
			if (subIndexMatch != null) {
				String soughtChildKey2 = subIndexMatch[1];
				int soughChildIndex = AltString.stringToInt(subIndexMatch[2]);
				pChild = findOrBuildIndexedChild(p, soughtChildKey2,
						soughChildIndex, buildIfAbsent, kindToBuild);
			} else {
				if (subNameMatch == null) {
					soughtChildKey = soughtChild;
					soughtChildValue = "";
				} else {
					soughtChildKey = subNameMatch[1];
					soughtChildValue = subNameMatch[2];
				}
				pChild = findOrBuildNamedChild(p, soughtChildKey,
						soughtChildValue, buildIfAbsent, kindToBuild);
			}
			// next step
			if (pChild == null)
				return null;
			p = pChild;
		}
		// The kind is checked only at the end. A node of another kind is found but reported as
		// null, even when buildIfAbsent is set.
		if (kindWeWant != ANnothing && kindWeWant != p.anKind)
			return null;
		return p;
	}

	/**
	 * findOrBuildNamedChild
	 * 
	 * @param p
	 *            parent
	 * @param soughtChildKey
	 *            sought child key
	 * @param soughtChildValue
	 *            sought child value
	 * @param buildIfAbsent
	 *            buildIf absent
	 * @param kindToBuild
	 *            kindToBuild
	 * @return p child looked for by key and value
	 */
	private static AltNode findOrBuildNamedChild(AltNode p,
			String soughtChildKey, String soughtChildValue,
			boolean buildIfAbsent, int kindToBuild) {
		int childCount = p.getChildCount();
		boolean foundIt = false;
		AltNode pChild = null;
		for (int i = 0; i < childCount; i += 1) {
			pChild = p.getChild(i);
			String childName = pChild.getKey();
			String childValue = pChild.getValue();
			// A key of "*" matches any key, and an empty sought value matches any value. The first
			// child that matches wins.
			foundIt = ((soughtChildKey.equals("*") || soughtChildKey
					.equals(childName)) && (soughtChildValue.length() == 0 || soughtChildValue
					.equals(childValue)));
			if (foundIt) {
				break; // from loop
			}
		}
		if (!foundIt) {
			if (buildIfAbsent) {
				// Building throws an Error if the parent is not a section or file.
				pChild = new AltNode(soughtChildKey, soughtChildValue,
						kindToBuild);
				p.addChild(pChild);
			} else {
				pChild = null;
			}
		}
		return pChild;
	}

	/**
	 * findOrBuildIndexedChild
	 * 
	 * @param p
	 *            parent
	 * @param soughtChildKey
	 *            sought child key
	 * @param soughtChildIndex
	 *            sought child index
	 * @param buildIfAbsent
	 *            build if absent key
	 * @param kindToBuild
	 *            kind to build
	 * @return indexed child
	 */
	private static AltNode findOrBuildIndexedChild(AltNode p,
			String soughtChildKey, int soughtChildIndex, boolean buildIfAbsent,
			int kindToBuild) {
		int childCount = p.getChildCount();
		AltNode pChild = null;
		int foundCount = 0;
		for (int i = 0; i < childCount; i += 1) {
			pChild = p.getChild(i);
			String childName = pChild.getKey();
			// The child key is compared with each '/' escaped as "\/", so a key containing '/'
			// must be written escaped in the path.
			childName = childName.replaceAll("/", "\\\\/");
			if (soughtChildKey.equals("*") || soughtChildKey.equals(childName)) {
				if (foundCount == soughtChildIndex) {
					return pChild; // existing
				} else {
					foundCount += 1;
				}
			}
		}
		pChild = null;
		if (!buildIfAbsent)
			return pChild;
		// Missing matches are appended up to the index, each with its ordinal as its value. For
		// example, with two "item" children, "item[4]" adds items "2", "3" and "4" and returns the
		// last.
		while (foundCount <= soughtChildIndex) {
			pChild = new AltNode(soughtChildKey, "" + foundCount, kindToBuild);
			p.addChild(pChild);
			foundCount += 1;
		}
		return pChild; // new and fresh from oven
	}

	/**
	 * Break the string at the first match of breakRegex.
	 * 
	 * @param s
	 *            string to break
	 * @param breakRegex
	 *            delimiters to break with
	 * @return the returned array will always be 2 long, and will not be null
	 */
	private static String[] breakString(String s, String breakRegex) {
		String[] result = new String[2];
		String[] matchParts = AltString
				.match(s, "^(.*?)" + breakRegex + "(.*)$");
		if (matchParts != null) {
			result[0] = matchParts[1]; // broken parts
			result[1] = matchParts[2];
		} else {
			result[0] = s; // no breaks...
			result[1] = "";
		}
		return result;
	}

	/**
	 * breakStringFromBack also known as "lastBreakString". Same as breakString
	 * except reversed (breaks the string from the opposite side). A string that
	 * has no occurances will return String[0] == ""
	 * 
	 * @param breakRegex
	 *            regex to use for breaking
	 * @param s
	 *            string to break
	 * @return String array {head, tail}
	 */
	private static String[] breakStringFromBack(String s, String breakRegex) {
		String[] result = new String[2];
		// The greedy head splits at the last separator. With no separator the result is {"", s}.
		String[] matchParts = AltString.match(s, "^(.*)" + breakRegex
				+ "(.*?)$");
		if (matchParts != null) {
			result[0] = matchParts[1]; // broken parts
			result[1] = matchParts[2];
		} else {
			result[0] = "";
			result[1] = s;
		}
		return result;
	}

	/**
	 * booleanToString
	 * 
	 * @param value
	 *            value as boolean
	 * @return the string represeting the value, either 1 or 0
	 */
	protected static String booleanToString(boolean value) {
		// Booleans are always written as "1" or "0".
		return (value) ? "1" : "0";
	}

	/**
	 * toAltNode This function will take an object and return an altnode
	 * representation of it. If the object has a public no-argument toAltNode
	 * method returning an AltNode, its result is used. Otherwise the output
	 * will be a section with the class name. The section will contain an xml
	 * text value with the result of the toString [].
	 * 
	 * @param o
	 *            object
	 * @return see toAltNode
	 */
	public static AltNode toAltNode(Object o) {
		// A null object throws here.
		Class<?> oClass = o.getClass();
		Method oToAltNodeMethod = null;
		AltNode result = null;
		try {
			// Only a public method with no parameters, declared or inherited, is found.
			oToAltNodeMethod = oClass.getMethod("toAltNode", (Class[]) null);
			Class<?> oToAltNodeMethodReturnType = oToAltNodeMethod
					.getReturnType();
			// The method is used only if it is declared to return an AltNode or a subtype. If it
			// returns null, the fallback below applies.
			if (AltNode.class.isAssignableFrom(oToAltNodeMethodReturnType)) {
				result = (AltNode) oToAltNodeMethod.invoke(o, (Object[]) null);
			}
		} catch (NoSuchMethodException nsme) {
			// Do nothing
		} catch (InvocationTargetException ite) {
			// Do Nothing
		} catch (IllegalAccessException iae) {
			// Do Nothing
		}
		// The fallback is a section keyed by the fully qualified class name, holding one xmltext
		// child with toString().
		if (result == null) {
			result = new AltNode(o.getClass().getName());
			result.addChild(new AltNode("", o.toString(), ANxmltext));
		}
		return result;
	}

	// </AltNode>

	// <AltNode.Builder>
	/**
	 * AltNode.BUILDER provides scalable, indentation-independent ways of
	 * building AltNode structures. The builder assumes that you want to add to
	 * the last section added via the builder. Accordingly, the build will have
	 * to move up the tree, and down udating the treeTrail.
	 * 
	 * 
	 */
	public static class Builder {
		/**
		 * Trail of nodes thought to the sought tree to the sought node. Tree
		 * trail is actually just the "section", and doesn't have to be the
		 * current node.
		 */
		private AltNode[] treeTrail; // [4000]
		/**
		 * Indexes of treeTrail. Points to the node to be built, whether or not
		 * that node currently exists.
		 */
		private int[] treeTrailIndex;
		/**
		 * depth of tree trail/traverse down the tree path of treeTrail, rather
		 * than the path.length;
		 */
		private int treeDepth;

		/**
		 * Builder. Sets up treetrail.
		 * 
		 * @param startHere
		 *            root node to build into.
		 */
		public Builder(AltNode startHere) {
			// The depth is fixed at 4000 levels. Nesting deeper fails with an array index error.
			treeTrail = new AltNode[4000];
			treeTrailIndex = new int[treeTrail.length];
			treeDepth = 0;
			treeTrail[0] = startHere;
			// An index of -1 at a depth means append. Each depth keeps its own insertion index.
			treeTrailIndex[0] = -1;
		}

		/**
		 * setInsertionIndex
		 * 
		 * @param insertionIndex
		 *            Sets the index at which the built node will be inserted.
		 *            Generally speaking. You want to set this to -1. If it is
		 *            >= 0, then the forthcoming child will be inserted at that
		 *            index, and the index will increment. You can have
		 *            multiple indexes per trail.
		 */
		public void setInsertionIndex(int insertionIndex) {
			// This affects only the current depth. It resets to -1 when a new section is begun at
			// that depth.
			treeTrailIndex[treeDepth] = insertionIndex;
		}

		/**
		 * Create a section in the destination hierarchy. Begin the specified
		 * section. The new section, if succesfully built, will be at depth + 1.
		 * 
		 * @param sectionName
		 *            Name of neww section
		 * @param sectionValue
		 *            value to set it to.
		 * @return result entityNode
		 */
		public AltNode beginSection(String sectionName, String sectionValue) {
			AltNode currentNode = treeTrail[treeDepth];
			AltNode newSection = new AltNode(sectionName, sectionValue,
					ANsection);
			// Sections bypass the builder's insertion index and are always appended. The index at
			// the current depth is not advanced.
			currentNode.addChild(newSection);
			treeDepth += 1;
			treeTrail[treeDepth] = newSection;
			treeTrailIndex[treeDepth] = -1;
			return newSection;
		}

		/**
		 * beginSection. Begin the specified section. The new section, if
		 * succesfully built, will be at depth + 1.
		 * 
		 * @param sectionName
		 *            sectionName
		 * @return newSection
		 */
		public AltNode beginSection(String sectionName) {
			return beginSection(sectionName, null);
		}

		/**
		 * getCurrentNode. Returns... the current node.
		 * 
		 * @return current node in treeTrail
		 */
		public AltNode getCurrentNode() {
			AltNode currentNode = treeTrail[treeDepth];
			return currentNode;
		}

		/**
		 * getAltNode
		 * 
		 * @return base altnode of treetrail
		 */
		public AltNode getAltNode() {
			AltNode result = treeTrail[0];
			return result;
		}

		/**
		 * End the current section. The new current section, if succesfully
		 * built, will be at depth - 1.
		 * 
		 * @return result entityNode
		 */
		public AltNode endSection() {
			// The depth drops before the check, so after the Error it stays at -1. Entries above
			// the depth are not cleared and are overwritten by the next beginSection.
			treeDepth -= 1;
			if (treeDepth < 0) {
				throw new Error("ended too many sections");
			}
			AltNode currentNode = treeTrail[treeDepth];
			return currentNode;
		}

		/**
		 * Add entity to... the built structure.
		 * 
		 * @param newChild
		 *            newly created entityNode.
		 * @return result entityNode
		 */
		public AltNode addChild(AltNode newChild) {
			// Every node added through the builder is marked to keep xml whitespace.
			newChild.setXmlWhiteSpace(true);
			AltNode currentNode = treeTrail[treeDepth];
			int currentIndex = treeTrailIndex[treeDepth];
			if (currentIndex >= 0) {
				// The index advances after each insert so consecutive children keep their order.
				// For example, set 2 and add A then B, and A lands at 2 and B at 3.
				treeTrailIndex[treeDepth] += 1;
			}
			currentNode.addChild(newChild, currentIndex);
			return newChild;
		}

		/**
		 * addAssignment
		 * 
		 * @param name
		 *            of assignment
		 * @param value
		 *            of assignment
		 * @return result newAssignment
		 */
		public AltNode addAssignment(String name, String value) {
			AltNode newAssignment = new AltNode(name, value, ANassignment);
			return addChild(newAssignment);
		}

		/**
		 * addAssignment
		 * 
		 * @param name
		 *            of assignment
		 * @param value
		 *            of assignment
		 * @return result newAssignment
		 */
		public AltNode addAssignment(String name, long value) {
			return addAssignment(name, "" + value);
		}

		/**
		 * addAssignment
		 * 
		 * @param name
		 *            of assignment
		 * @param value
		 *            of assignment
		 * @return result newAssignment
		 */
		public AltNode addAssignment(String name, boolean value) {
			return addAssignment(name, booleanToString(value));
		}

		/**
		 * addComment
		 * 
		 * @param commentString
		 *            given comment string
		 * @return result newComment
		 */
		public AltNode addComment(String commentString) {
			AltNode newComment = new AltNode(null, commentString, AltNode.ANcomment);
			return addChild(newComment);
		}

		/**
		 * addXMLText to the current section (does NOT create any new
		 * sub-sections to hold the data).
		 * 
		 * @param xmlTextString
		 *            text to create new xmlText node for
		 * @return xmlTextNode
		 */
		public AltNode addXMLText(String xmlTextString) {
			AltNode xmlTextNode = new AltNode(null, xmlTextString,
					AltNode.ANxmltext);
			return addChild(xmlTextNode);
		}

		/**
		 * addXMLText inside a new sub-section of the current section.
		 * 
		 * @param section
		 *            to use as namespace
		 * @param xmlTextString
		 *            text to create new xmlText node for
		 * @return xmlTextNode
		 */
		public AltNode addXMLText(String section, String xmlTextString) {
			// Begin and end are paired here, so the builder's depth is unchanged afterwards.
			beginSection(section);
			AltNode xmlTextNode = new AltNode(null, xmlTextString,
					AltNode.ANxmltext);
			addChild(xmlTextNode);
			endSection();
			return xmlTextNode;
		}

	}

	// </AltNode.Builder>

}

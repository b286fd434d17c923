/*
 * Reads a brace-and-semicolon text format into an AltNode tree and writes such a tree back out as
 * text. The static entry points wrap a file, an http URL or a string in a BufferedReader and hand
 * it to a fresh instance, whose readPTF drives the recursive parseOneSection. readNextChar,
 * parseOneSection and reportError share the position counters and the last two characters, so
 * error messages can point at where reading stopped. Writing walks the tree recursively through
 * toPTFString, and toPTFFile saves the result to the path held in the root node's value.
 */
package com.torrazo.utilities.altNode;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringReader;

public class AltNodePTF
{
    /**
     * Used as the root node's value, so toPTFFile later writes back to this same path.
     */
    private String filenameOrURL;
    private AltNode theNode = null;
    private BufferedReader bufferedReader;
    private String errorString;
    private int lineNumber;
    private int linePosition;
    private String unit;
    private int thisChar, lastChar;

    /**
     * States of the parseOneSection loop: Init clears the per-unit flags and falls into Chars, and
     * Comment collects text up to end of line.
     */
    private static final int
	ANPparseInit = 0,
	ANPparseChars = 1,
	ANPparseComment = 2;

    public static AltNode ptfFromFileOrURL (String filenameOrURL)
	throws AltNodeException
    {
	BufferedReader aBufferedReader = null;
	// Only the plain http prefix is opened as a URL; anything else, https included, is treated as
	// a local path.
	if (filenameOrURL.startsWith("http://")) {
	    InputStream is = null;
	    try {
		is = new java.net.URL(filenameOrURL).openStream();
	    } catch (java.io.IOException ioe) {
		throw new AltNodeException("not found: " + filenameOrURL);
	    }
	    if (is != null) {
		aBufferedReader = new BufferedReader(new InputStreamReader(is));
	    }
	} else {
	    File f = new File(filenameOrURL);
	    if (!f.exists()) {
		throw new AltNodeException("not found: " + filenameOrURL);
	    }
	    try {
		FileReader fr = new FileReader(f);
		aBufferedReader = new BufferedReader(fr);
	    } catch (FileNotFoundException ignored) {
	    }

	}

	return ptfFromBufferedReader(aBufferedReader, filenameOrURL);
    }

    public static AltNode ptfFromString( String ptfFormattedString ) throws AltNodeException {
        if ( ptfFormattedString == null )
            throw new AltNodeException( "cannot parse null string" );

        StringReader aStringReader = new StringReader( ptfFormattedString );
        BufferedReader aBufferedReader = new BufferedReader( aStringReader );

        return ptfFromBufferedReader(aBufferedReader, "(in-memory string)");
    }

    public AltNodePTF(BufferedReader bufferedReader, String filenameOrURL)
    {
	this.filenameOrURL = filenameOrURL;
	this.bufferedReader = bufferedReader;
	this.errorString = "";
    }

    public AltNode getAltNode()
    {
	return theNode;
    }

    public String getErrorString()
    {
	return errorString;
    }

    /**
     * Any exception during parsing is turned into errorString and a null result, which
     * ptfFromBufferedReader rethrows. The reader is closed only when parsing succeeds.
     */
    public AltNode readPTF()
    {
	try {
	    lineNumber = 1;
	    linePosition = 0;
	    thisChar = lastChar = 0;
	    // A second call on the same instance reuses the root node and drops its old children.
	    if (null == theNode) {
		theNode = new AltNode("ptf", filenameOrURL, AltNode.ANfile);
	    } else {
		theNode.setKey("ptf");
		theNode.setValue(filenameOrURL);
		theNode.setKind(AltNode.ANfile);
		theNode.removeChildren();
	    }
	    parseOneSection(theNode, true);
	} catch (Exception e) {
	    errorString = e.getMessage();
	    return null;
	}

	try {
	    bufferedReader.close();
	} catch (java.io.IOException ignored) {
	}
	return theNode;
    }

    /**
     * Builds child nodes of aNode from characters up to the matching '}', or up to end of input
     * for the outermost call. Nested '{' recurses, so the reader position is shared down the
     * recursion.
     */
    private void parseOneSection(AltNode aNode, boolean outermostSection)
	throws AltNodeException
    {
	int sectionStartLineNumber = lineNumber;
	int sectionStartLinePosition = linePosition;
	boolean bAssignment, bEscape, bQuoted, bQuote;
	bAssignment = bEscape = bQuoted = bQuote = false;
	String commentString = "";
	int readState = ANPparseInit;
	char c;
	lastChar = 0;

	unit = "";

	for (;;) {
	    int nextChar = 0;
	    try {
		nextChar = readNextChar();
	    } catch (java.io.IOException ioe) {
		reportError(ioe.toString());
	    }
	    // At end of input, a pending comment gets one more pass so its node is still added; the
	    // next -1 then ends the loop.
	    if ((-1 == nextChar) &&
		(readState != ANPparseComment)) {
		break;
	    }
	    c = (char) nextChar;
	    boolean isWhitespace = Character.isWhitespace(c);
	    boolean isValidStart = Character.isLetterOrDigit(c) ||
		('$' == c) ||
		('_' == c) ||
		('.' == c);
	    switch (readState) {
	    default:
	    case ANPparseInit:
		bQuote = bQuoted = bEscape = bAssignment = false;
		unit = "";
		readState = ANPparseChars;
		/* fall through */
	    case ANPparseChars:
		/* slurp in characters until semicolon or curly brace */
		if (!bEscape) {
		    // A backslash is not stored. The character after it clears bEscape, and the backslash
		    // is kept only if that character is neither '"' nor '\', so \" gives " and \n stays
		    // \n.
		    if (c == '\\') {
			bEscape = true;
		    } else if (c == '"') {

			if (bQuoted) {
			    reportError("Expecting semicolon after assignment value or backslash-escaped double-quote");
			}

			// bQuoted marks that a closing quote was seen, so a third unescaped quote in the same
			// unit is rejected above.
			if (bQuote) {
			    bQuoted = true;
			}
			bQuote = !bQuote;
		    }
		    // Inside quotes, braces, ';', '=' and '#' are ordinary text; the quote marks
		    // themselves stay in unit until trimAndDequote strips them.
		    if (!bQuote) {
			if (c == '{') {
			    if (bAssignment) {
				reportError("Section begins inside of assignment");
			    }
			    String key, value;
			    unit = unit.trim();
			    // Header splits at the first space: for `server "a b" {` the key is server and the
			    // value is "a b", dequoted to a b.
			    int x = unit.indexOf(' ');
			    if (x != -1) {
				key = unit.substring(0,x);
				value = unit.substring(x + 1, unit.length());
			    } else {
				key = unit;
				value = "";
			    }
			    key = trimAndDequote(key);
			    value = trimAndDequote(value);
			    AltNode subSection = new AltNode(key,
							     value,
							     AltNode.ANsection);
			    aNode.addChild(subSection);
			    parseOneSection(subSection, false);
			    readState = ANPparseInit;
			} else if (c == '}') {
			    if (bAssignment) {
				reportError("End-of-section before end-of-assignment");
			    }
			    if (outermostSection) {
				reportError("Extra brace at " + 
					    lineNumber + ":" +
					    linePosition );
			    }
			    return;
			} else if (c == ';') {
			    String key, value;
			    unit = unit.trim();
			    // Splits at the first '='. For `port = "80";` the key is port and the value is 80.
			    // A lone ';' yields an assignment with an empty key and value.
			    int x = unit.indexOf('=');
			    if (x != -1) {
				key = unit.substring(0,x);
				value = unit.substring(x + 1);
			    } else {
				key = unit;
				value = "";
			    }
			    key = trimAndDequote(key);
			    value = trimAndDequote(value);
			    AltNode element = new AltNode(key,
							  value,
							  AltNode.ANassignment);
			    aNode.addChild(element);
			    readState = ANPparseInit;
			} else if (c == '=') {
			    if (bAssignment) {
				unit += c;
				reportError("Second equals (=) in assignment; possible missing semicolon");
			    }
			    if (unit.length() == 0) {
				reportError("Missing assignment-name");
			    }
			    bAssignment = true;
			} else if (c == '#') {
			    readState = ANPparseComment;
			    commentString = "";
			}
		    }
		} else {
		    bEscape = false;
		    if ((c != '"') && (c != '\\')) {
			unit += "\\";
		    }
		}
		// Structural characters have already changed readState, so only ordinary characters and
		// '=' reach unit.
		if (!bEscape && (readState == ANPparseChars)) {
		    // Leading whitespace outside quotes is skipped. The first stored character must be a
		    // letter, digit, '$', '_' or '.'; an opening double quote fails this check.
		    if (unit.length() == 0) {
			if (bQuote || !isWhitespace) { }
			else
			    break;
			if (!isValidStart)
			    reportError("Invalid or unexpected character '" + c + "'");
		    }
		    unit += c;
		}
		break;
	    case ANPparseComment:
		// The end-of-line character is not kept. The state returns to Chars rather than Init, so a
		// unit interrupted by a comment continues afterwards.
		if ((nextChar == -1) || isEOLCharacter(c)) {
		    /* EOL immediately terminates comment */
		    AltNode commentNode = 
			new AltNode(null, commentString, AltNode.ANcomment);
		    aNode.addChild(commentNode);
		    readState = ANPparseChars;
		} else {
		    commentString += c;
		}
		break;
	    }
	    lastChar = c;
	}
	// Text left in unit without a closing ';' or '{' at end of input produces no node.
	if (readState == ANPparseChars &&
	    bQuote) {
	    reportError("Unterminated quote");
	}
	if (!outermostSection) {
	    reportError("Unterminated brace at " +
			sectionStartLineNumber + ":" +
			sectionStartLinePosition);
	}
    }

    /**
     * Prefixes the message with source, line, column and the last two characters read, stores it
     * in errorString and always throws.
     */
    private void reportError (String s)
	throws AltNodeException
    {
	errorString = "[file \"" + filenameOrURL + "\" line " + lineNumber + " column " + linePosition + "] \"";
	if (lastChar != 0) {
	    errorString += (char) lastChar;
	}
	if (thisChar != 0) {
	    errorString += (char) thisChar;
	}
	errorString += "\" " + s;
	throw new AltNodeException(errorString);
    }

    private static boolean isEOLCharacter(char c)
    {
	return ((c == '\n') || (c == '\r'));
    }

    private static String trimAndDequote(String s)
    {
	s = s.trim();
	int length = s.length();
	if ((length >= 2) &&
	    (s.charAt(0) == '"') &&
	    s.charAt(length - 1) == '"') {

	    s = s.substring(1, length - 1);

	}
	return s;
    }

    private int readNextChar()
	throws java.io.IOException
    {
	// The previous character is kept so that CR LF counts as one line break: '\r' advances the
	// line, and a following '\n' does not.
	lastChar = thisChar;
	thisChar = bufferedReader.read();
	char c = (char) thisChar;
	linePosition++;
	if (isEOLCharacter(c) &&
	    ((c != '\n') || (lastChar != 13))) {
	    lineNumber++;
	    linePosition = 0;
	}
	return thisChar;
	
    }

    /**
     * Wraps s in double quotes and backslash-escapes '"' and '\', which the parser's escape
     * handling undoes; null becomes "".
     */
    private static String quote(String s)
    {
	if (s == null)
	    s = "";
	StringBuffer quotedS = new StringBuffer();
	for (int i = 0, len = s.length(); i < len; i++) {
	    char c = s.charAt(i);
	    if ((c == '"') || (c == '\\'))
		quotedS.append('\\');
	    quotedS.append(c);
	}
	return "\"" + quotedS.toString() + "\"";
    }

    private final static String eol = System.getProperty("line.separator");
    private final static int indentness = 3;

    public static String toPTFString(AltNode theNode) {
	StringBuffer sb = new StringBuffer();
	toPTFString(theNode, sb, 0);
	return sb.toString();
    }


    /**
     * Writes x spaces, then s, then the platform line separator.
     */
    public static void appendln( StringBuffer sb, int x, String s ) {
        while ( x-- > 0 ) sb.append(" ");
        sb.append( s + eol );
    }

    /**
     * A file node prints no line of its own, only its children at the same indent. A section
     * prints "key value", then its children inside braces indented by three more spaces. Only
     * assignment values are quoted; keys and section headers are written bare. Other kinds print
     * nothing.
     */
    private static void toPTFString(AltNode theNode, StringBuffer sb, int indentLevel) {
	int kind = theNode.getKind();
	String name = theNode.getKey(); 
	String value = theNode.getValue();
	boolean doBrackets = false;
        boolean doChildren = false;
	switch (kind) {
        case AltNode.ANassignment:
            appendln( sb, indentLevel, name + " = " + quote(value) + ";" );
	    break;
        case AltNode.ANsection:
            appendln( sb, indentLevel, name + " " + value );
	    doChildren = true;
	    doBrackets = true;
	    break;
	case AltNode.ANcomment:
            appendln( sb, indentLevel, "#" + value );
	    break;
	case AltNode.ANfile:
	    doChildren = true;
	    break;
	}
	if (doBrackets) {
            appendln( sb, indentLevel, "{" );
            indentLevel += indentness;
	}
	if (doChildren) {
	    int childCount = theNode.getChildCount();
	    for (int i = 0; i < childCount; i++) {
		AltNode aChild = theNode.getChild(i);
		toPTFString(aChild, sb, indentLevel);
	    }
	}
	if (doBrackets) {
            indentLevel -= indentness;
            appendln( sb, indentLevel, "}" );
	}
    }


    /**
     * Returns an empty string on success, otherwise the exception text. A failure in close
     * replaces any earlier message.
     */
    private static String writeFile(File dstFile, String dstFileContents) {
        String errorResult = "";
        BufferedWriter dstWriter = null;

        try {
            dstWriter = new BufferedWriter( new FileWriter(dstFile) );
            dstWriter.write( dstFileContents, 0,dstFileContents.length() );
        } catch ( Exception e ) {
            errorResult = e.toString();
        }
        if ( dstWriter != null ) {
            try {
                dstWriter.close();
                dstWriter = null;
            } catch( Exception e ) {
                errorResult = e.toString();
            }
        }
        return errorResult;
    }

    /**
     * The text is built before the kind check. A tree read through ptfFromString holds "(in-memory
     * string)" as its value, so it would be written to that relative path.
     */
    public static String toPTFFile(AltNode theNode) {
        String errorResult = "";
        String ptfString = toPTFString(theNode);
        if (theNode.getKind() != AltNode.ANfile)
            throw new Error("Tried to write nonfile AltNode");
        String filename = theNode.getValue();
        File f = new File(filename);
        errorResult = writeFile(f, ptfString);
        return errorResult;
    }

    public static AltNode ptfFromBufferedReader(BufferedReader aBufferedReader, String sourceName) throws AltNodeException {
        AltNodePTF p = new AltNodePTF(aBufferedReader, sourceName);
        AltNode a = p.readPTF();
        if (a == null)
            throw new AltNodeException(p.getErrorString());
        return a;
    }
}

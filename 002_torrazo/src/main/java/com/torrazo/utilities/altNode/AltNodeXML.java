/*
 * Converts XML read from a file, an http URL, a string or a stream into an AltNode tree, and
 * renders AltNode trees back into XML or HTML text. Parsing runs a SAX handler that feeds an
 * AltNode.Builder under a hidden top node of kind ANfile. A path filter can prune subtrees, and
 * the caller gets the first section beneath that top. Rendering turns the tree into TElement
 * objects, which hold tag pieces, escaped attributes and mixed contents and then print themselves
 * with indentation. Schema validation collects messages, and helper methods reduce an XML string
 * to its root name, sorted attributes or re-rendered subelements so that whitespace does not
 * affect comparisons.
 */
package com.torrazo.utilities.altNode;

import com.torrazo.utilities.AltString;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.io.StringReader;
import java.net.URL;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.xml.transform.stream.StreamSource;
import javax.xml.validation.Schema;
import javax.xml.validation.SchemaFactory;
import javax.xml.validation.Validator;

import org.xml.sax.Attributes;
import org.xml.sax.ErrorHandler;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;
import org.xml.sax.XMLReader;
import org.xml.sax.ext.DefaultHandler2;
import org.xml.sax.helpers.XMLReaderFactory;

/**
 * AltNodeXML is a routine to convert an xml string to an AltNode structure.
 * 
 * It uses the standard SAX parser, which is provided on all Java implementations.
 * 
 *
 */
public class AltNodeXML
{

	/**
	 * Root built by readXML: a node named "xml" of kind ANfile, labelled with the source name; the
	 * parsed document ends up beneath it.
	 */
	private AltNode theNode = null;
	/**
	 * Label for the source, used as the root node's value and as the prefix of parse error
	 * messages.
	 */
	private String filenameOrURL;
	private final InputStream inputStream;
	private String errorString;

	// common entry point
	public static AltNode xmlFromFileOrURL(final String filenameOrURL) throws AltNodeException
	{
		InputStream is = null;


		if (filenameOrURL.startsWith("http://"))
		{
            try
            {
                is = new URL(filenameOrURL).openStream();
            }
            catch (final IOException ex)
            {
                // The source name is prefixed so the caller can tell which input failed.
                throw new AltNodeException(filenameOrURL + ": " + ex.getMessage());
            }
		}
        else
		{
			final File f = new File(filenameOrURL);
			
			if(!f.exists())
			{
                throw new AltNodeException(filenameOrURL + " does not exist");
			}
			
            try
            {
	            is = new FileInputStream(f);
            }
            catch (final FileNotFoundException ex)
            {
	            // Can't get here if these checks pass
            }
		}

		// Both branches end here, so URL and file input share one parse path and use the same
		// string as label.
		return xmlFromInputStream(is, filenameOrURL);
	}

	public static AltNode xmlFromString(final String xmlFormattedString) throws AltNodeException
	{
		// A null string gives null without parsing.
		if(xmlFormattedString==null)
			return null;
		
		// The string becomes UTF-8 bytes so it can go through the same InputStream path as files
		// and URLs.
		final byte bytes[] = xmlFormattedString.getBytes(Charset.forName("UTF-8"));
		
		final InputStream is = new ByteArrayInputStream(bytes);
		return xmlFromInputStream(is, "(in-memory string)");
	}

	/**
	 * Unfiltered parse: every element is kept.
	 */
	public static AltNode xmlFromInputStream(final InputStream is, final String filenameOrURL) throws AltNodeException
	{
        return xmlFromInputStream(is, filenameOrURL, null);
	}

    public static AltNode xmlFromInputStream(final InputStream is, final String filenameOrURL, final IAltNodeXMLFilter filter) throws AltNodeException
    {
        // Each call uses a fresh instance, so the parse state held in its fields is not shared
        // between parses.
        final AltNodeXML p = new AltNodeXML(is, filenameOrURL);
        final AltNode node = p.readXML(filter);

        if (node == null)
            throw new AltNodeException(p.getErrorString());

        // skip over and look inside "xml" node
        final int childCount = node.getChildCount();
		// The hidden top may hold children of other kinds, so the loop returns the first child of
		// kind ANsection, which is the document's root element; with none, the result is null.
		for(int i = 0; i < childCount; i++)
		{
			final AltNode child = node.getChild(i);
			final int kind = child.getKind();
			if(kind == AltNode.ANsection)
				return child;
		}
		
		return null;
	}

	/**
	 * The filter only sees paths of elements that are not already inside a rejected one, and paths
	 * are built from qualified names as they appear in the document.
	 */
	public static interface IAltNodeXMLFilter
	{
		// decides by element path (e.g. "/root/child") whether an
		// xml subelement and everything below it is kept
		boolean accept(String path);
	}

	/**
	 * Gives the same output as toXmlString(theNode): the XML header with CDATA allowed.
	 */
	@Deprecated
	public static String toXMLString(final AltNode theNode)
	{
		return toXmlString(theNode);

	}
	
	/**
	 * From here on the instance owns the stream; readXML closes it after parsing.
	 */
	private AltNodeXML(final InputStream is, final String filenameOrURL)
	{
		this.filenameOrURL = filenameOrURL;
		this.inputStream = is;
		errorString = "";
	}

	private String getErrorString()
	{
		return errorString;
	}

	private AltNode readXML(final IAltNodeXMLFilter filter) throws AltNodeException
	{
		// The top node is recreated on every call, so the returned tree holds only this parse.
		theNode = new AltNode("xml", filenameOrURL, AltNode.ANfile); // hidden top
		final AltNode.Builder b = new AltNode.Builder(theNode);
		final AltNodeXMLParser p = new AltNodeXMLParser(b, inputStream, filter);
		p.parse(filenameOrURL);
		try
		{
			inputStream.close();
		}
		catch (final IOException e)
		{
			throw new AltNodeException(e.getMessage());
		}
		return theNode;
	}

    /**
     * SAX callback handler that turns element, attribute, text and comment events into Builder
     * calls; it also tracks the element path and a depth counter, which together drop the subtrees
     * the filter rejects.
     */
    private static class AltNodeXMLParser extends DefaultHandler2
    {

        public AltNodeXMLParser(final AltNode.Builder b, final InputStream is, final IAltNodeXMLFilter filter)
        {
            this.b = b;
            this.is = is;
            this.filter = filter;
            currentPath = new StringBuilder();
            hidden = 0;
        }

        public void parse(final String fileName) throws AltNodeException
        {
            try
            {
                XMLReader xr = XMLReaderFactory.createXMLReader();

                // don't resolve external entities
                xr.setFeature("http://xml.org/sax/features/external-general-entities", false);
                xr.setFeature("http://xml.org/sax/features/external-parameter-entities", false);

                // parser errors are ignored
                xr.setErrorHandler(new ErrorHandler() {

                    @Override
                    public void error(SAXParseException exception) throws SAXException
                    {
                    }

                    @Override
                    public void fatalError(SAXParseException exception) throws SAXException
                    {
                    }

                    @Override
                    public void warning(SAXParseException exception) throws SAXException
                    {
                    }

                });

                xr.setContentHandler(this);
                // Registering this handler as the lexical handler is what makes the parser deliver
                // comment() callbacks; the content handler alone receives elements and text only.
                xr.setProperty("http://xml.org/sax/properties/lexical-handler", this);
                org.xml.sax.InputSource source = new org.xml.sax.InputSource(is);
                xr.parse(source);
            }
            catch (final Exception e)
            {
                // Any failure, from setup or from parsing, becomes an AltNodeException whose
                // message is tagged " (XML)" and, when AltString.aintBlank accepts the name,
                // prefixed with the source name.
                String m = e.getMessage() + " (XML)";
                if (AltString.aintBlank(fileName))
                {
                    m = fileName + ": " + m;
                }
                throw new AltNodeException(m);
            }
        }

        // /////////////////////////////////////

        private AltNode.Builder b;
        private InputStream is;

        /**
         * Null means no pruning; then hidden stays 0 and currentPath is never changed.
         */
        private final IAltNodeXMLFilter filter;
        /**
         * Slash-separated path of the open accepted elements, such as "/root/child"; maintained
         * only while a filter is set.
         */
        private final StringBuilder currentPath;
        /**
         * Depth inside a rejected subtree: 0 means events are processed, 1 marks the rejected
         * element itself, and each deeper open element adds one.
         */
        private int hidden;
        /**
         * Text can arrive over several characters() calls, so it is gathered here and flushed as
         * one trimmed piece at the next element boundary.
         */
        private final StringBuilder runningCharacters = new StringBuilder();

        @Override
        public void startElement(final String uri, final String localName, final String qName, final Attributes attributes)
        {
            // Pending text belongs to the enclosing element, so it is flushed before the new
            // section opens.
            commitCharacters();

            if (filter != null)
            {
                if (hidden > 0)
                {
                    hidden++;
                }
                else
                {
                    // Worked example with a filter that accepts "/root" but rejects "/root/skip".
                    // At skip the path becomes "/root/skip", accept fails, the path is cut back to
                    // "/root" and hidden becomes 1. A child of skip raises hidden to 2, and its
                    // end lowers it to 1. The end of skip lowers it to 0 without touching the
                    // path, which is why the path is cut here rather than in endElement.
                    currentPath.append('/').append(qName);
                    if (!filter.accept(currentPath.toString()))
                    {
                        removeLastPathElement();
                        hidden = 1;
                    }
                }

                if (hidden > 0)
                {
                    return;
                }
            }

            // The section is opened before its attributes are read, so addAssignment attaches them
            // to it.
            final AltNode thisSection = b.beginSection(qName, null);
            for (int i = 0; i < attributes.getLength(); i++)
            {
                final String attributeKey = attributes.getQName(i);
                final String attributeValue = attributes.getValue(i);
                // An attribute named __value becomes the section's own value instead of an
                // assignment; AltNodeToTElement writes the value back out under the same name, so
                // it round-trips.
                if (attributeKey.equals(__VALUE))
                {
                    thisSection.setValue(attributeValue);
                }
                else
                {
                    b.addAssignment(attributeKey, attributeValue);
                }
            }
        }

        @Override
        public void endElement(final String uri, final String localName, final String qName)
        {
            // Text before the close tag belongs to this element, so it is flushed before the
            // section ends.
            commitCharacters();
            // Inside a rejected subtree no section was begun, so none is ended.
            if (hidden == 0)
            {
                b.endSection();
            }

            if (filter != null)
            {
                // Ends inside a rejected subtree only unwind the counter; the path was already cut
                // back when the subtree was rejected.
                if (hidden > 0)
                {
                    hidden--;
                }
                else
                {
                    removeLastPathElement();
                }
            }
        }

        /**
         * Cuts the path back to its last '/': "/root/child" becomes "/root", and "/root" becomes
         * the empty string because the scan stops at index 0.
         */
        private void removeLastPathElement()
        {
            int len = currentPath.length() - 1;
            while (len > 0 && currentPath.charAt(len) != '/')
            {
                len--;
            }
            currentPath.setLength(len);
        }

        @Override
        public void comment(final char[] ch, final int start, final int length)
        {
            if (hidden > 0)
            {
                return;
            }

            // The comment text is trimmed of surrounding whitespace and added at the builder's
            // current position right away.
            String s = new String(ch, start, length);
            s = s.trim();
            b.addComment(s);
        }

        @Override
        public void characters(final char[] chars, final int start, final int length)
        {
            if (hidden > 0)
            {
                return;
            }
            // Only appended here; trimming and emitting wait for commitCharacters.
            runningCharacters.append(chars, start, length);
        }

        private void commitCharacters()
        {
            if (hidden > 0)
            {
                return;
            }

            if (runningCharacters.length() == 0)
            {
                return;
            }

            // Trims trailing, then leading whitespace as isWhitespace defines it. For "  ab \n",
            // last ends at 3 and first at 2, so "ab" is emitted. All-whitespace input leaves first
            // past last, which gives an empty string that is dropped.
            int last = runningCharacters.length() - 1;
            while (last > 0 && isWhitespace(runningCharacters.charAt(last)))
                last--;

            int first = 0;
            while (first <= last && isWhitespace(runningCharacters.charAt(first)))
                first++;

            final String characters = runningCharacters.substring(first, last + 1);

            if (characters.length() > 0)
            {
                b.addXMLText(characters);
            }

            // The buffer is cleared even when nothing was emitted, so whitespace between tags
            // never carries over into the next element.
            runningCharacters.setLength(0);
        }

        /**
         * Only tab, newline, carriage return and space count; other Unicode spaces, such as a
         * no-break space, stay in the text.
         */
        private boolean isWhitespace(final char ch)
        {
            switch (ch)
            {
            case '\t':
            case '\n':
            case '\r':
            case ' ':
                return true;
            default:
                return false;
            }
        }

    }

    // helper constants
    private final static String eol = System.getProperty("line.separator");
    final static int indentness = 2;
    /**
     * Reserved attribute name that carries a node's own value, in both parsing and rendering.
     */
    private final static String __VALUE = "__value";
    /**
     * Default header, prefixed whenever no header is given.
     */
    private final static String xmlHeader = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>";
    /**
     * Header used by toHtmlString, which also turns CDATA off.
     */
    private final static String htmlHeader = "<!DOCTYPE HTML PUBLIC \"-//W3C//DTD HTML 4.0 Transitional//EN\">\n";

    // /////////////////
    // helper(s)

    public static void appendln(final StringBuffer sb, int indent, final String s)
    {
        // Pads with indent spaces, then appends the line and the platform line separator; the
        // countdown consumes the indent argument.
        while (indent-- > 0)
            sb.append(" ");
        sb.append(s + eol);
    }

    protected static String escapteHtmlEntities(final String value)
    {
        // Attribute escaping: quotes are escaped too and CDATA is never used, since CDATA is not
        // allowed inside an attribute value.
        return escapeHtmlEntitiesShared(value, true, false);
    }

    protected static String escapteHtmlEntitiesCDATA(final String value, boolean cdataAllowed)
    {
        // Element-text escaping: quotes stay as they are, and CDATA wrapping is used only when the
        // caller allows it.
        return escapeHtmlEntitiesShared(value, false, cdataAllowed);
    }

    /**
     * Text containing '<', '&' or a newline is wrapped in CDATA instead of being entity-escaped.
     */
    private static boolean shouldUseCdata(final String s)
    {
        if (s.contains("<"))
            return true;

        if (s.contains("&"))
            return true;

        if (s.contains("\n"))
            return true;

        return false;
    }

    private static String escapeHtmlEntitiesShared(final String value, final boolean isAttribute, final boolean cdataAllowed)
    {
        String value2 = value;
        // Null values, and values that AltString.aintBlank rejects, are returned unchanged.
        if (AltString.aintBlank(value2))

        {
            //
            // Check for a couple of characters that suggest using CDATA
            // Wrap a CDATA around the data.
            // Being careful about already encoded CDATA and
            // embedded occurances of CDATA.
            //
            if (cdataAllowed && shouldUseCdata(value2))
            {
                // A literal "]]>" would end the CDATA early, so each one closes the section, emits
                // "]]&gt;" as escaped text and opens a new section. "a<]]>b" becomes
                // "<![CDATA[a<]]>]]&gt;<![CDATA[b]]>", which reads back as "a<]]>b".
                value2 = value2.replace("]]>", "]]>]]&gt;<![CDATA[");

                value2 = "<![CDATA[" + value2 + "]]>";
            }
            else
            {
                // note we replace ampersand first or we end up converting our new HTML entities
                value2 = value2.replace("&", "&amp;");
                // For example, "a<b & c" becomes "a&lt;b &amp; c".
                value2 = value2.replace("<", "&lt;");
                value2 = value2.replace(">", "&gt;");
                if (isAttribute)
                {
                    value2 = value2.replace("\"", "&quot;");
                    value2 = value2.replace("'", "&apos;");
                }

                // characters above 0x7f become numeric character references
                StringBuffer v2 = new StringBuffer();
                int k = value2.length();
                for (int i = 0; i < k; i++)
                {
                    char c = value2.charAt(i);
                    // Each char over 127 is written as its decimal code, so 'é' becomes "&#233;".
                    if (c > 0177)
                    {
                        v2.append("&#" + (int) c + ";");
                    }
                    else
                    {
                        v2.append(c);
                    }
                }
                value2 = v2.toString();
            }
        }

        return value2;
    }

    private static String toRawXml(final AltNode theNode, boolean cdataAllowed)
    {
        // Builds the TElement tree first, then prints it; TElement.toString adds a final newline.
        final TElement bits = AltNodeToTElement(theNode, cdataAllowed);
        String result = bits.toString();

        return result;
    }

    // ////////////////////////////////////////////////////////////////////////

    // standard call to get xml string
    public static String toXmlString(final AltNode theNode)
    {
        // XML header, with CDATA allowed.
        return toXmlString(theNode, true);
    }

    public static String toXmlString(final AltNode theNode, boolean cdataAllowed)
    {
        return toXmlString(theNode, null, cdataAllowed);
    }

    public static String toHtmlString(final AltNode theNode)
    {
        // HTML output uses the HTML header and never wraps text in CDATA, escaping it instead.
        return toXmlString(theNode, htmlHeader, false);
    }

    /**
     * A null header falls back to the XML declaration; CDATA stays allowed.
     */
    public static String toXmlString(final AltNode theNode, final String dtdHeaderThingie)
    {
        String dtd2;
        if (dtdHeaderThingie == null)
            dtd2 = xmlHeader;
        else
            dtd2 = dtdHeaderThingie;

        return toXmlString(theNode, dtd2, true);
    }

    private static String toXmlString(final AltNode theNode, final String dtdHeaderThingie, boolean cdataAllowed)
    {
        String dtd2;
        if (dtdHeaderThingie == null)
            dtd2 = xmlHeader;
        else
            dtd2 = dtdHeaderThingie;

        // The header is joined directly to the rendered tree; when the root allows line breaks,
        // its rendering starts with a newline, so the root begins on its own line.
        final String result = dtd2 + toRawXml(theNode, cdataAllowed);
        return result;
    }

    // ////////////////////////////////////////////////
    // Code to render an AltNode as a linked TElement

    private static TElement AltNodeToTElement(final AltNode theNode, boolean cdataAllowed)
    {
        // Recursively converts a node and its children into a TElement. Attributes, comments, text
        // and subsections are gathered first, and the tag pieces are chosen afterwards because
        // they depend on whether any contents were found.
        TElement result = new TElement();

        // The node's XML whitespace flag decides whether this element may start new lines when
        // printed.
        result.setLineBreaksOk(theNode.isXmlWhiteSpace());

        String name = theNode.getKey();
        String value = theNode.getValue();

        // The ANfile top node from readXML is printed without its own tag or attributes.
        boolean isHiddenTop = (theNode.getKind() == AltNode.ANfile);

        result.setHiddenTop(isHiddenTop);
        // /////////////////////////////
        // process attirbutes and subelements
        if (value != null && value.length() > 0)
            result.addAttribute(__VALUE, value);

        // Children are handled in order, so comments, text and subelements keep their document
        // order; assignments go to the attribute list, and any other kind is skipped.
        List<AltNode> kids = theNode.getChildren();
        for (AltNode iKid: kids)
        {
            int childKind = iKid.getKind();
            switch (childKind) {
            default :
                break;

            case AltNode.ANcomment: {
                String comment = iKid.getValue();
                result.addComment(comment);
                break;
            }
            case AltNode.ANxmltext: {
                String text = iKid.getValue();
                // Text inside a style element is entity-escaped rather than CDATA-wrapped; because
                // the parameter itself is changed, this also holds for any later child section of
                // the same element.
                if ("style".equals(name))
                    cdataAllowed = false;
                result.addText(text, cdataAllowed);
                break;
            }

            case AltNode.ANassignment: // attribute
            {
                String key = iKid.getKey();
                String attribValue = iKid.getValue();
                result.addAttribute(key, attribValue);
                break;
            }

            case AltNode.ANsection: {
                // The current CDATA setting is passed down to nested sections.
                TElement ikBit = AltNodeToTElement(iKid, cdataAllowed);
                result.addSubelement(ikBit);
                break;
            }
            }
        }

        result.setElementStartOpen("<" + name);

        // Only comments, text and subelements count as contents, not attributes, so an element
        // with attributes alone is still self-closed.
        int contentsCount = result.getContentsCount();

        if (contentsCount == 0)
        {
            // Empty element: printed as "<name", its attributes and "/>", with no end tag.
            result.setElementStartClose("/>");
            result.setElementEnd("");
        }
        else
        {
            // A hidden top with contents prints only its children; a hidden top without contents
            // goes through the empty branch above.
            if (isHiddenTop)
            {
                result.setElementStartOpen("");
                result.setElementStartClose("");
                result.setElementEnd("");
            }
            else
            {
                result.setElementStartClose(">");
                result.setElementEnd("</" + name + ">");
            }
        }

        return result;
    }

    /**
     * Printable element. It holds the start tag split into an open part and a close part, a list
     * of escaped attribute strings, ordered mixed contents and an end tag; AltNodeToTElement sets
     * these and toString joins them.
     */
    public static class TElement
    {
        // ////////////////////////////
        // bean interface

        private boolean isHiddenTop;
        /**
         * Defaults to true; AltNodeToTElement overrides it from the node.
         */
        private boolean lineBreaksOk = true;

        private String elementStartOpen;
        private String elementStartClose;
        private String elementEnd;
        private int commentCount;

        /**
         * Each entry is an escaped attribute: the name, "=", then the value passed through
         * AltString.quote.
         */
        private List<String> attributes;

        /**
         * Created on first use by ensureContents, so it stays null for elements with no contents.
         */
        private List<TElementOrText> contents;

        // ////////////////////////////
        // constructor

        public TElement()
        {
        }

        // ////////////////////////////
        // constants

        final static String cr = "\n";

        final static String space = " ";

        /**
         * An attribute run longer than this many characters, leading space included, is split one
         * attribute per line.
         */
        private static final int ATTRIBUTE_BREAK_LIMIT = 70;

        // ////////////////////////////
        // bean accessors

        public boolean isLineBreaksOk()
        {
            return lineBreaksOk;
        }

        public void setLineBreaksOk(final boolean lineBreaksOk)
        {
            this.lineBreaksOk = lineBreaksOk;
        }

        public List<String> getAttributes()
        {
            return attributes;
        }

        public List<TElementOrText> getContents()
        {
            return contents;
        }

        public void setContents(final List<TElementOrText> contents)
        {
            this.contents = contents;
        }

        public String getElementEnd()
        {
            return elementEnd;
        }

        public void setElementEnd(final String elementEnd)
        {
            this.elementEnd = elementEnd;
        }

        public String getElementStartClose()
        {
            return elementStartClose;
        }

        public void setElementStartClose(final String elementStartClose)
        {
            this.elementStartClose = elementStartClose;
        }

        public String getElementStartOpen()
        {
            return elementStartOpen;
        }

        public void setElementStartOpen(final String elementStartOpen)
        {
            this.elementStartOpen = elementStartOpen;
        }

        // ////////////////////////////
        // bean builder functions

        public void addAttribute(final String name, String value)
        {
            // Lazy creation keeps the list null until the first attribute, and toString treats
            // null as no attributes.
            if (attributes == null)
                attributes = new ArrayList<String>();

            // Values are always escaped here as attributes, so callers pass raw text.
            value = escapteHtmlEntities(value);

            final String attribute = name + "=" + AltString.quote(value);

            attributes.add(attribute);
        }

        public void addComment(final String comment)
        {
            ensureContents();

            TElementOrText eort = new TElementOrText();
            // The comment text is written as stored, without escaping.
            eort.setText("<!-- " + comment + " -->");
            contents.add(eort);

            commentCount++;
        }

        public void addText(final String text)
        {
            addText(text, false);
        }

        public void addText(String text, final boolean cdataAllowed)
        {
            // Escaping happens once, when the text is added, so stored contents are ready to
            // print.
            text = escapteHtmlEntitiesCDATA(text, cdataAllowed);

            ensureContents();

            TElementOrText eort = new TElementOrText();
            eort.setText(text);

            this.contents.add(eort);
        }

        public void addSubelement(final TElement subelement)
        {
            ensureContents();

            TElementOrText eort = new TElementOrText();
            eort.setElement(subelement);

            this.contents.add(eort);
        }

        public int getContentsCount()
        {
            int result = 0;
            if (contents != null)
                result = contents.size();

            return result;
        }

        public int getAttributesCount()
        {
            int result = 0;
            if (attributes != null)
                result = attributes.size();

            return result;
        }

        // ////////////////////////////
        // internal use helpers

        private void ensureContents()
        {
            if (contents == null)
            {
                contents = new ArrayList<TElementOrText>();
            }
        }

        // ////////////////////////////
        // rendering function

        @Override
        public String toString()
        {
            // Starts at depth 0 and ends the output with a newline.
            String result = toString(0);

            result += cr;

            return result;
        }

        private String toString(final int nestDepth)
        {
            String indentor = space;
            String indent = AltString.repeat(nestDepth, indentor);
            // indent2 is one step deeper than this element and places comments; nested elements
            // compute their own indent from the depth passed down.
            String indent2 = indent + indentor;

            String result = "";

            boolean myLineBreaksOk = this.lineBreaksOk;

            // With line breaks allowed, each element starts on a new line at its depth; otherwise
            // it follows the previous output directly.
            if (myLineBreaksOk)
                result = result + cr + indent;

            result = result + getElementStartOpen();

            boolean indentSubelements = true;
            boolean showAttributes = true;

            boolean hiddenTop = isHiddenTop();
            // A hidden top keeps its children at its own depth and shows no attributes.
            if (hiddenTop)
            {
                indentSubelements = false;
                showAttributes = false;
            }

            int contentsCount = getContentsCount();

            if (showAttributes)
            {
                if (attributes != null)
                {
                    // Wrapped attributes are indented by indent2 plus indent, so they sit deeper
                    // than the element and move further right as nesting grows.
                    final String indent3 = indent2 + indent;
                    String joinedAttributes = joinAttributes(space, indent3, contentsCount);

                    result = result + joinedAttributes;
                }
            }

            result = result + getElementStartClose();

            boolean linesBroke = false;
            // Starts true so that an element whose last contents are subelements closes on its own
            // line; any text or comment after the last subelement sets it false.
            boolean lastElement = true;

            if (contents != null)
            {
                for (TElementOrText eort: contents)
                {
                    String t = eort.getText();
                    TElement e = eort.getElement();

                    if (t != null)
                    {
                        // Only comments, recognized by their "<!--" start, are moved onto new
                        // lines; text and CDATA stay inline.
                        if (myLineBreaksOk)
                            if (t.startsWith("<!--"))
                            {
                                result = result + cr + indent2;
                                linesBroke = true;
                            }
                        result = result + t;
                        lastElement = false;
                    }

                    if (e != null)
                    {
                        int nextDepth = nestDepth;

                        if (indentSubelements)
                            nextDepth++;

                        result = result + e.toString(nextDepth);
                        lastElement = true;
                    }
                }
            }

            String endText = getElementEnd();

            // && binds tighter than ||. The end tag goes on a new line if a comment broke a line,
            // or if line breaks are allowed, the last content was an element and there is an end
            // tag to print. Self-closed and hidden-top elements have an empty end, so they add no
            // line here unless a comment broke one.
            if (linesBroke || myLineBreaksOk && lastElement && (endText.length() > 0))
            {
                result = result + cr + indent;
            }

            result = result + endText;

            return result;
        }

        /**
         * Joins the attributes on one line, each preceded by the spacer. Past
         * ATTRIBUTE_BREAK_LIMIT, each attribute instead starts its own line at verticalIndentor. A
         * self-closed element gets a trailing spacer, so "/>" is separated from the last
         * attribute.
         */
        private String joinAttributes(final String horizontalSpacer, final String verticalIndentor, final int contentsCount)
        {
            String joinedAttributes = AltString.join(attributes, horizontalSpacer);
            joinedAttributes = horizontalSpacer + joinedAttributes;
            if (joinedAttributes.length() > ATTRIBUTE_BREAK_LIMIT)
            {
                joinedAttributes = "";
                for (String attribute: attributes)
                {
                    joinedAttributes = joinedAttributes + cr + verticalIndentor + attribute;
                }
            }

            if (contentsCount == 0)
                joinedAttributes = joinedAttributes + horizontalSpacer;
            return joinedAttributes;
        }

        public boolean isHiddenTop()
        {
            return isHiddenTop;
        }

        public void setHiddenTop(final boolean isHiddenTop)
        {
            this.isHiddenTop = isHiddenTop;
        }
    }

    // //////////////////////////////
    // XML composition helper classes

    /**
     * holder class for either a text or an element
     */
    public static class TElementOrText
    {
        /**
         * The TElement builders set only one of the two fields, and toString checks each for null
         * to tell which one it holds.
         */
        public TElementOrText()
        {
        }

        // /////////////
        // getters and setters

        private String text;

        private TElement element;

        public TElement getElement()
        {
            return element;
        }

        public void setElement(final TElement element)
        {
            this.element = element;
        }

        public String getText()
        {
            return text;
        }

        public void setText(final String text)
        {
            this.text = text;
        }

    }

    // ////////////////////////////////////////
    // Helper for verifying xml against schema

    private static final ErrorHandler schemaErrorHandler = new ErrorHandler() {
        // Warnings and errors are treated like fatal errors, so any schema problem stops schema
        // parsing.
        @Override
        public void warning(SAXParseException spex)
        {
            fatalError(spex);
        }

        @Override
        public void error(SAXParseException spex)
        {
            fatalError(spex);
        }

        @Override
        public void fatalError(SAXParseException spex)
        {
            // The message carries the position and the identifiers of the failing input; the
            // RuntimeException propagates out of newSchema, and validateXmlAgainstSchema records
            // it in its catch as an exception message.
            String parserMessage = spex.getMessage() + ", line:" + spex.getLineNumber() + ", column:" + spex.getColumnNumber() + ", public:"
                    + spex.getPublicId() + ", system:" + spex.getSystemId();
            throw new RuntimeException(parserMessage);
        }
    };

    /**
     * One factory shared by all calls, configured once in the static block below with the throwing
     * handler.
     */
    private static final SchemaFactory factory = SchemaFactory.newInstance("http://www.w3.org/2001/XMLSchema");

    static
    {
        factory.setErrorHandler(schemaErrorHandler);
    }

    public static String[] validateXmlAgainstSchema(String xml, String schema)
    {
        // Returns null when the XML passes, otherwise every collected message; schema-loading
        // failures and other exceptions each add an "Exception ... during validation" entry.
        final List<String> errors = new ArrayList<String>();

        try
        {
            Reader schemaRdr = new StringReader(schema);
            StreamSource schemaSource = new StreamSource(schemaRdr);

            // The schema is compiled from the string on each call.
            Schema parsedSchema = factory.newSchema(schemaSource);
            Validator val = parsedSchema.newValidator();

            // validation problems are collected instead of thrown
            val.setErrorHandler(new ErrorHandler() {

                @Override
                public void warning(SAXParseException spex)
                {
                    fatalError(spex);
                }

                @Override
                public void error(SAXParseException spex)
                {
                    fatalError(spex);
                }

                @Override
                public void fatalError(SAXParseException spex)
                {
                    // Recorded as "line:column: message", for example "12:7: " followed by the
                    // validator's text; this handler adds to the list and does not throw.
                    String parserMessage = String.format("%d:%d: %s", spex.getLineNumber(), spex.getColumnNumber(), spex.getMessage());
                    errors.add(parserMessage);
                }
            });

            Reader xmlRdr = new StringReader(xml);
            StreamSource dumpSource = new StreamSource(xmlRdr);
            val.validate(dumpSource);
        }
        catch (Exception e)
        {
            errors.add(String.format("Exception %s during validation", e.getMessage()));
        }

        return errors.size() == 0 ? null : errors.toArray(new String[errors.size()]);
    }

    // //////////////////////////////////////////////////////////
    // Functions for comparing XML at the level of attributes
    // so that whitespace considerations don't make identical
    // xml look different

    public static String getElementName(final String xmlString)
    {
        // Returns the root element name of the parsed string; any failure, including a null input
        // whose null result is then dereferenced, yields null.
        try
        {
            final AltNode node = xmlFromString(xmlString);

            final String result = node.getKey();
            return result;
        }
        catch (Throwable t)
        {
            //eat it
        }
        return null;
    }

    // returns attributes ordered alphabetically by key
    public static Map<String, String> getElementAttributes(final String xmlString)
    {
        try
        {
            final AltNode node = xmlFromString(xmlString);

            // Only ANassignment children are collected, so a __value attribute, which is stored as
            // the node value, is not included.
            final Map<String, String> attributes = new HashMap<String, String>();
            List<String> keys = new ArrayList<String>();
            for (final AltNode ch: node.getChildren())
            {
                if (ch.getKind() == AltNode.ANassignment) // attribute
                {
                    final String key = ch.getKey();
                    keys.add(key);
                    final String value = ch.getValue();
                    attributes.put(key, value);
                }
            }

            // Keys are sorted and reinserted into a LinkedHashMap, whose iteration keeps insertion
            // order, so the same attribute set always lists in the same order whatever its order
            // in the source.
            Collections.sort(keys);
            final LinkedHashMap<String, String> result = new LinkedHashMap<String, String>();
            for (final String key: keys)
            {
                result.put(key, attributes.get(key));
            }

            return result;
        }
        catch (Throwable t)
        {
          //eat it
        }
        return null;
    }

    public static List<String> getElementSubelements(final String xmlString)
    {
        try
        {
            final AltNode node = xmlFromString(xmlString);

            final List<String> result = new ArrayList<String>();
            for (final AltNode ch: node.getChildren())
            {
                if (ch.getKind() == AltNode.ANsection)
                {
                    // Each direct child section is rendered again with the XML header, so
                    // subelements that differ only in formatting whitespace give equal strings.
                    final String subelement = toXmlString(ch, null);
                    result.add(subelement);
                }
            }

            return result;
        }
        catch (Throwable t)
        {
          //eat it
        }
        return null;
    }
}

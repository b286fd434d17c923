/*
 * Splits a Tcl list string into its element strings. splitTclList creates a Splitter over the
 * input and calls nextToken until it returns null. nextToken and backslash share the cursor i, so
 * each call resumes where the last one stopped. Any malformed element throws, and splitTclList
 * turns that into a null result instead of a partial list.
 */
package com.torrazo.utilities;

import java.util.ArrayList;
import java.util.List;

/**
 * Handle Tcl special cases: lists, quoting, etc.
 */
public class TclUtilities {

  private TclUtilities() {

  }

  /**
   * Split a Tcl list into its elements, removing braces and quotes and resolving backslash
   * escapes outside braces. Returns null if the list is malformed.
   */
  public static List<String> splitTclList(final String value) {
    if (value == null) {
      return null;
    }
    try {
      // A failure anywhere discards the elements collected so far, so callers get either the full
      // list or null.
      Splitter splitter = new Splitter(value);
      List<String> result = new ArrayList<String>();
      String r;
      while ((r = splitter.nextToken()) != null) {
        result.add(r);
      }
      return result;
    } catch (Exception e) {
      return null;
    }
  }

  static class Splitter {
    private final String s;
    private int i;
    private final int len;

    Splitter(final String s) {
      this.s = s;
      i = 0;
      len = s.length();
    }

    /**
     * Skips whitespace, then reads one element and leaves i just past its terminator. Returns null
     * once only whitespace remains.
     */
    String nextToken() throws Exception {
      int openBraces = 0;
      boolean inQuotes = false;
      char c;
      while (i < len && Character.isWhitespace(s.charAt(i))) {
        i++;
      }
      if (i >= len) {
        return null;
      }
      c = s.charAt(i);
      // The opening brace or quote is consumed but not copied. For example, "{a {b} c}" yields "a
      // {b} c" because openBraces counts the nesting.
      if (c == '{') {
        openBraces = 1;
        i++;
      } else if (c == '"') {
        inQuotes = true;
        i++;
      }
      StringBuffer sbuf = new StringBuffer();
      while (i < len) {
        int ii = i;
        c = s.charAt(i++);
        switch (c) {
          case '\\':
            char bs = backslash();
            // Inside braces, backslash() still moves i past the escape, so an escaped brace does
            // not change the nesting count. The raw text from ii to i is kept as written.
            if (openBraces > 0) {
              sbuf.append(s.substring(ii, i)); // use all
                                               // characters
            } else {
              sbuf.append(bs);
            }
            break;
          case '{':
            if (openBraces != 0) {
              openBraces++;
            }
            sbuf.append(c);
            break;
          case '}':
            // The brace that closes the outer level ends the element. It must be followed by
            // whitespace or the end of the string, so "{a}b" throws.
            if (openBraces == 1) {
              if ((i < len) && !Character.isWhitespace(s.charAt(i))) {
                throw new Exception();
              }
              return sbuf.toString();
            } else if (openBraces != 0) {
              openBraces--;
            }
            sbuf.append(c);
            break;
          case '"':
            if (inQuotes) {
              if ((i < len) && !Character.isWhitespace(s.charAt(i))) {
                throw new Exception();
              }
              return sbuf.toString();
            } else {
              sbuf.append(c);
            }
            break;
          case ' ':
          case '\n':
          case '\t':
          case '\r':
          case '\f':
            // Outside braces and quotes, whitespace ends a bare word. That whitespace is consumed
            // here and is not part of the next element.
            if (openBraces == 0 && !inQuotes) {
              return sbuf.toString();
            } else {
              sbuf.append(c);
              break;
            }
          default:
            sbuf.append(c);
            break;
        }
      }
      // Reaching the end with an unclosed brace or quote means the list is malformed.
      if (openBraces == 0 && !inQuotes) {
        return sbuf.toString();
      } else {
        throw new Exception();
      }
    }

    /**
     * Called with i just after a backslash. It advances i over the escape body and returns the
     * character that the escape stands for. A backslash at the very end returns itself.
     */
    char backslash() {
      int count = 0;
      if (i >= len) {
        return '\\';
      }
      char c = s.charAt(i);
      int result = 0;
      switch (c) {
        case 0:
          return '\\';
        case '\r':
        case '\n':
          // A CRLF pair counts as one line break. The break and the spaces or tabs after it
          // collapse to one space.
          if ((c == '\r') && (i + 1 < len) && (s.charAt(i + 1) == '\n')) {
            i++;
          }
          // skip the line break and the blanks following it
          do {
            i++;
          } while (i < len && (s.charAt(i) == ' ' || s.charAt(i) == '\t'));
          return ' ';
        case 'a':
          i++;
          return '\007';
        case 'b':
          i++;
          return '\b';
        case 'f':
          i++;
          return '\f';
        case 'n':
          i++;
          return '\n';
        case 'r':
          i++;
          return '\r';
        case 't':
          i++;
          return '\t';
        case 'v':
          i++;
          return '\013';
        // Reads any number of hex digits but keeps only the low 8 bits. For example, "\x141" gives
        // 0x141 & 0xff = 0x41, 'A'. With no digits the result is 'x'.
        case 'x':
          result = 0;
          i++;
          count = 0;
          while (i < len) {
            int n = toHex(s.charAt(i));
            if (n < 0) {
              break;
            }
            i++;
            result = (result << 4) + n;
            count++;
          }
          if (count == 0) {
            result = 'x';
          }
          return (char) (result & 0xff);
        case 'u':
          result = 0;
          i++;
          count = 0;
          while (count < 4 && i < len) {
            int n = toHex(s.charAt(i));
            if (n < 0) {
              break;
            }
            i++;
            result = (result << 4) + n;
            count++;
          }
          if (count == 0) {
            result = 'u';
          }
          return (char) (result);
        // Reads at most three digits and accumulates them in base 8, keeping 8 bits. For example,
        // "\101" gives 1*64 + 0*8 + 1 = 65, 'A'.
        case '0':
        case '1':
        case '2':
        case '3':
        case '4':
        case '5':
        case '6':
        case '7':
        case '8':
        case '9':
          result = 0;
          count = 0;
          while (count < 3 && i < len) {
            int n = s.charAt(i) - '0';
            if ((n < 0) || (n > 9)) {
              break;
            }
            i++;
            result = result * 8 + n;
            count++;
          }
          return (char) (result & 0xff);
        // Any other character stands for itself, so "\{" gives '{'.
        default:
          i++;
          return c;
      }
    }

    /**
     * The -1 return stops the hex digit loops in backslash().
     */
    private int toHex(final char c) {
      if (c >= '0' && c <= '9') {
        return c - '0';
      } else if (c >= 'a' && c <= 'f') {
        return c - 'a' + 10;
      } else if (c >= 'A' && c <= 'F') {
        return c - 'A' + 10;
      } else {
        return -1;
      }
    }
  }
}

package com.torrazo.utilities;

import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * An often used case is substituting some HDL identifier by a HDL legal name. This is especially
 * often used in generating VHDL or Verilog code. Neither language allows for a unicode name that
 * occurs in IP-XACT definitions. A VHDL identifier is always replaced by an identifier. At the same
 * time the identifier must be unique in the hierarchical scope of the generated module.
 * <p>
 * A name decorator can be defined on certainHDL scope (module, == entity, block). Through various
 * interfaces a mapping can be achieved to replace a IP-XACT name by a VHDL/Verilog name within this
 * scope.
 * <p>
 * This decorator can be used to create a fixed naming map (the same name always maps to the same
 * HDL name) or to create a quick valid name when the mapped name does not matter.
 * <p>
 * The algorithm for generating a decorated name is to take the original name and strip out illegal
 * characters. Then a suffix and, if still needed, a numerical post fix is added that makes the name
 * unique within the HDL scope.
 */
public class NameDecorator {
  /**
   * Maps each (baseName, suffix) pair to the name it was given, so repeat calls return the same
   * result.
   */
  private Map<Key, String> hdlSafeNames = new HashMap<Key, String>();
  /**
   * Every name handed out or reserved, kept in lower case. makeHdlLegal also lowercases, so
   * collisions are found case-insensitively.
   */
  private Set<String> usedNames = new HashSet<String>();

  /**
   * Force this exact name to be used. No other name that is equivalent (case insensitive) is going
   * to be made up for an IP-XACT name.
   *
   * @param name
   */
  public void avoidName(String name) {
    // Reserve names before generating any. A name already produced by getSafeName counts as used,
    // so reserving it afterwards throws.
    String lowerName = name.toLowerCase();
    if (usedNames.contains(lowerName)) {
      throw new RuntimeException("Fixed name used more than once: " + name);
    }
    usedNames.add(lowerName);
  }

  /**
   * Call {@link #avoidName(String)} with each of the names in the collection.
   *
   * @param names
   */
  public void avoidNames(Collection<String> names) {
    // Stops at the first duplicate, and the names before it stay reserved.
    for (String name : names) {
      avoidName(name);
    }
  }

  /**
   * Get the safe name that matches the name passed in. Calling getSafeName with the same name again
   * returns the same safe name.
   *
   * @param baseName The logical IP-XACT name.
   * @param suffix A suffix that is appended when it is possible to decorate just the name without
   *        getting uniqueness (in case of collision with another name), e.g. the containing block
   *        name. Does not need to be HDL legal before calling.
   *
   * @return The HDL legal name without interference with other HDL legal names.
   */
  public String getSafeName(String baseName, String suffix) {
    // Key throws NullPointerException for a null baseName. A null suffix is allowed and matches
    // only another null suffix.
    Key key = new Key(baseName, suffix);
    if (hdlSafeNames.containsKey(key)) {
      // Return basedName mapping.
      return hdlSafeNames.get(key);
    }
    // Make the HDL safe name. Start by only stripping non HDL legal.
    String decName = makeHdlLegal(baseName);
    // Example: "My Signal" with suffix "blk" gives "mysignal". If that is taken it gives
    // "mysignal_blk", and if that is taken too it gives "mysignal_blk_1", then "mysignal_blk_2",
    // and so on.
    if (usedNames.contains(decName) && suffix != null && suffix.length() > 0) {
      // Add the suffix
      decName += "_" + (makeHdlLegal(suffix));
    }
    if (usedNames.contains(decName)) {
      // Still conflict, add increment.
      String namePlusSuffix = decName + "_";
      int digit = 1;
      do {
        decName = namePlusSuffix + Integer.toString(digit++);
      } while (usedNames.contains(decName));
    }
    // Found unique name
    hdlSafeNames.put(key, decName);
    usedNames.add(decName);
    return decName;
  }

  /**
   * Check if a name is HDL legal. It's already legal if the HDL-safe name would be the same when
   * comparing case insensitively.
   *
   * @param name Name to validate
   * @return True if the name already is HDL legal
   */
  public static boolean isLegalHdlName(final String name) {
    // Case is ignored, so "Clk" counts as legal while "clk-in" does not.
    return name.equalsIgnoreCase(makeHdlLegal(name));
  }

  /**
   * Modify a rawName into a string that only contains letters, digits and single underscores.
   * Letters are converted to lower case. All other characters are skipped, including the space and
   * the exclamation mark. A name starting with a digit is prefixed with "id".
   *
   * @param rawName Name to make suitable
   * @return result, containing only letters, digits and underscores
   */
  public static String makeHdlLegal(String rawName) {
    StringBuffer sb = new StringBuffer(rawName.length() + 16); // 16 for several post fixes.
    // Starting true drops leading underscores, so "__a__b_" becomes "a_b".
    boolean prevUnderscore = true; // Skip leading underscores
    for (int i = 0; i < rawName.length(); ++i) {
      char c = rawName.charAt(i);
      // For example, "3bit" becomes "id3bit".
      if (i == 0 && Character.isDigit(c)) {
        sb.append("id"); // Keep a simple append before we start it with a number
      }
      if (Character.isLetterOrDigit(c)) {
        // Normally most passing rawNames we expect to pass through here.
        sb.append(Character.toLowerCase(c));
      } else if (c == '_' && !prevUnderscore) {
        sb.append(c); // Ignore multiple underscores.
      }
      // Recomputed from the buffer after every character. Skipped characters between underscores
      // therefore still leave a single one: "a_!_b" becomes "a_b".
      prevUnderscore = sb.length() == 0 || sb.charAt(sb.length() - 1) == '_';

    }
    // Seen not word characters, lets give it a base name then.
    if (sb.length() == 0) {
      // Input with no letters or digits, such as "!!" or "___", maps to "name".
      sb.append("name");
    } else // If there is an underscore at the end, take it off
    if (prevUnderscore) {
      // s.length() > 0
      sb.setLength(sb.length() - 1);
    }
    return sb.toString();
  }

  /**
   * Hash and equality use both fields, so the same name with different suffixes gets separate
   * entries.
   */
  private class Key {
    private final String name;
    private final String suffix;

    public Key(String name, String suffix) {
      super();
      if (name == null) {
        throw new NullPointerException("Name was null");
      }
      this.name = name;
      this.suffix = suffix;
    }

    @Override
    public int hashCode() {
      final int prime = 31;
      int result = name.hashCode();
      result = prime * result + ((suffix == null) ? 0 : suffix.hashCode());
      return result;
    }

    @Override
    public boolean equals(Object obj) {
      if (this == obj) {
        return true;
      }
      if (obj == null) {
        return false;
      }
      if (getClass() != obj.getClass()) {
        return false;
      }
      Key other = (Key) obj;
      if (!name.equals(other.name)) {
        return false;
      }
      if (suffix == null) {
        if (other.suffix != null) {
          return false;
        }
      } else
        if (!suffix.equals(other.suffix)) {
          return false;
        }
      return true;
    }


  }
}

/*
 * Lists the supported access modes, each tied to its text spelling, and turns such text back into
 * a constant.
 */
package com.torrazo.embeddedsw.spirit;

public enum Access {

  READ_WRITE("read-write"),

  READ_ONLY("read-only"),

  WRITE_ONLY("write-only"),

  READ_WRITEONCE("read-writeOnce");

  private String access;

  private Access(String access) {
    this.access = access;
  }

  String getAccess() {
    return access;
  }

  public static Access fromString(String access) {
    if ((access == null) || (access.length() == 0)) {
      return null;
    } else {
      // Both sides are uppercased with hyphens changed to underscores, so "read-only", "READ_ONLY"
      // and "Read-Only" all give READ_ONLY; null or empty text gives null, while unmatched text
      // throws.
      String canonicalAccess = access.toUpperCase().replaceAll("-", "_");
      for (Access a : values()) {
        String canonicalAAccess = a.getAccess().toUpperCase().replaceAll("-",
            "_");
        if (canonicalAAccess.equals(canonicalAccess)) {
          return a;
        }
      }
      throw new RuntimeException("Unsupported enum: " + access);
    }
  }

}

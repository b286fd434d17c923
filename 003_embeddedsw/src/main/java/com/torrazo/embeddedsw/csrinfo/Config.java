package com.torrazo.embeddedsw.csrinfo;

/**
 * One CSR configuration: the value of the field "&lt;instance&gt;_&lt;block&gt;.&lt;register&gt;.&lt;field&gt;".
 */
public class Config
{
  private final String name;
  private final Long value;

  /**
   * Creates a CSR configuration.
   * 
   * @param name The field name, may be null when it is not mapped.
   * @param value The value of the field.
   */
  public Config(String name, long value)
  {
    this.name = name;
    this.value = value;
  }

  /**
   * Gets the field name.
   * 
   * @return The field name, or null.
   */
  public String getName()
  {
    return name;
  }

  /**
   * Gets the field value.
   * 
   * @return The value.
   */
  public Long getValue()
  {
    return value;
  }

}

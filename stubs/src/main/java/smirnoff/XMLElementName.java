/* Stand-in for the maker's smirnoff object/XML mapper: the XML element name a field is written as. Only the members this project calls. */
package smirnoff;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.FIELD})
public @interface XMLElementName {
    String value();
}

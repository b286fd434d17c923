/* Stand-in for the maker's smirnoff object/XML mapper: a human description of a field or type. Only the members this project calls. */
package smirnoff;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.FIELD, ElementType.TYPE})
public @interface XMLItemDescription {
    String value();
}

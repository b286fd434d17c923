/* Stand-in for the maker's smirnoff object/XML mapper: the element type of a List field. Only the members this project calls. */
package smirnoff;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.FIELD})
public @interface XMLElementListType {
    Class<?> value();
}

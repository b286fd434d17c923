/*
 * Builds this package's XMLBeans schema type system once, during class initialization, by
 * reflectively constructing SchemaTypeSystemImpl with this holder class as its only argument.
 * Failures become a RuntimeException, which surfaces as ExceptionInInitializerError.
 */
package schemaorg_apache_xmlbeans.system.sD1C26D1C6FF66054481B4ADF2EFD436A;

import org.apache.xmlbeans.SchemaTypeSystem;

public class TypeSystemHolder
{
    public static final SchemaTypeSystem typeSystem = loadTypeSystem();

    
    private TypeSystemHolder() { }
    
    
    private static final SchemaTypeSystem loadTypeSystem()
    {
        SchemaTypeSystem typeSystem = null;
        try
        {
             // The implementation is resolved through the holder's own class loader; the first
             // ternary caches typeSystemHolderClass, so the second reuses it.
             typeSystem = (SchemaTypeSystem) Class.forName(
                    "org.apache.xmlbeans.impl.schema.SchemaTypeSystemImpl", true,
                    (typeSystemHolderClass == null ? (typeSystemHolderClass = classForName("schemaorg_apache_xmlbeans.system.sD1C26D1C6FF66054481B4ADF2EFD436A.TypeSystemHolder")) : typeSystemHolderClass)
                    .getClassLoader()
                    ).getConstructor(classClass == null ? (classClass = classForName("java.lang.Class")) : classClass).newInstance(typeSystemHolderClass == null ? (typeSystemHolderClass = classForName("schemaorg_apache_xmlbeans.system.sD1C26D1C6FF66054481B4ADF2EFD436A.TypeSystemHolder")) : typeSystemHolderClass);
        }
        
        catch (ClassNotFoundException e)
        {
            // A miss inside classForName throws NoClassDefFoundError, an Error, so neither catch
            // block handles it.
            throw new RuntimeException("Cannot load org.apache.xmlbeans.impl.SchemaTypeSystemImpl: make sure xbean.jar is on the classpath.", e);
        }
                
        catch (Exception e)
        {
            // Covers reflective failures, such as no matching constructor or an exception thrown
            // inside it.
            throw new RuntimeException("Could not instantiate SchemaTypeSystemImpl (" + e.toString() + "): is the version of xbean.jar correct?", e);
        }
        
        return typeSystem;
    }
    /**
     * These have no initializer, so values assigned during the earlier typeSystem initialization
     * are kept, not reset.
     */
    static Class typeSystemHolderClass;
    static Class classClass;
    
    /**
     * Loads a class by name, reporting a missing class as NoClassDefFoundError.
     */
    static Class classForName(String className)
    {
        try
        {
            return Class.forName(className);
        }
        catch (ClassNotFoundException e)
        {
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
        }
    }
}

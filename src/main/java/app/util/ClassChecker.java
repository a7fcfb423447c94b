/*
 * Reports whether Class.forName can load a class of the given name, and treats
 * ClassNotFoundException as absent.
 */
package app.util;

public class ClassChecker extends common.UtilityBase
{

    public ClassChecker()
    {
    }

    public static boolean isClassPresent(String s)
    {
        Class class1 = null;
        try
        {
            class1 = Class.forName(s);
        }
        catch (ClassNotFoundException classnotfoundexception) { }
        return class1 != null;
    }
}

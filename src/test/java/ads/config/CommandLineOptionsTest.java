/*
 * Checks that CommandLineOptions stores a bare flag such as -v as the string "true" and each
 * -propertyInt:KEY=VALUE as an int, and that any malformed argument makes the constructor throw
 * IllegalArgumentException with that argument in its message.
 */
package ads.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import org.junit.Test;

public class CommandLineOptionsTest {

    @Test
    public void goodArgumentsAreStored() {
        CommandLineOptions options = new CommandLineOptions(
                new String[] {"-v", "-propertyInt:FRAME_RATE=25", "-propertyInt:depth=-3"});
        assertEquals("true", options.getString("v"));
        // A flag that was not given reads back as "false".
        assertEquals("false", options.getString("?"));
        assertEquals(25, options.getInt("FRAME_RATE"));
        // Negative values parse, so the minus sign after '=' belongs to the number.
        assertEquals(-3, options.getInt("depth"));
    }

    @Test
    public void eachKindOfBadArgumentIsRefused() {
        String[] bad = {
            "-x",                        // unknown flag
            "-propertyInt:w",            // no '='
            "-propertyInt:=3",           // no key
            "-propertyInt:w=",           // no value
            "-propertyInt:w=three",      // not a number
            "-propertyInt:w=3000000000", // out of int range
            "-other:w=3",                // unknown option with a value
            "C:/levels",                 // a path is not an option
        };
        // Each argument goes in alone, so one refusal cannot hide another; 3000000000 is refused
        // because it is above 2147483647, the largest int.
        for (String argument : bad) {
            try {
                new CommandLineOptions(new String[] {argument});
                fail("accepted " + argument);
            } catch (IllegalArgumentException expected) {
                assertTrue(expected.getMessage().contains(argument));
            }
        }
    }
}

/*
 * Parses command-line arguments into a property bag whose defaults make "?" and "v" both "false".
 * splitArgument turns each argument into a key and an optional value, and applyOption accepts the
 * bare flags "?" and "v" and "propertyInt:key=integer". The constructor throws
 * IllegalArgumentException on the first argument rejected.
 */
package ads.config;

import app.property.PropertyBag;

import java.util.Hashtable;

public class CommandLineOptions extends PropertyBag {
    public CommandLineOptions() {
        this(new String[0]);
    }

    /**
     * Defaults are applied before the arguments, so an argument overrides its default.
     */
    public CommandLineOptions(String[] commandLine) {
        super(commandLine.length);
        createDefaults();
        applyDefaults();

        int commandLineLength = commandLine.length;
        for(int k = 0; k < commandLineLength; k++) {
            String commandLineOption = commandLine[k];
            String[] specs = splitArgument(commandLineOption);

            if(!applyOption(k, commandLineLength, specs)) {
                throw new IllegalArgumentException("Invalid argument: " + commandLineOption);
            }

        }

    }

    /**
     * Example: "-propertyInt:lives=3" gives ["propertyInt", "lives=3"], "c:/dir" stays whole as
     * ["c:/dir"], and "--v" gives ["v"]. The value starts after the first colon, so "a:b:c" gives
     * ["a", "b:c"].
     */
    protected static String[] splitArgument(String option) {

        if (option.startsWith("-")) {
            option = option.substring(1, option.length());
        }
        int colonIndex = option.indexOf(':');
        // a single drive letter followed by ":/" is a path, not a key/value separator
        if ((colonIndex == 1)
            && (Character.isLowerCase(option.charAt(0)) 
                || Character.isUpperCase(option.charAt(0))) 
            && (option.length() >= 3)
            && (option.charAt(2) == '/')) {
            colonIndex = -1;
        }

        if (colonIndex == -1) {
            return new String[] { option.startsWith("-") ? option.substring(1, option.length()) : option };
        } else {
            return new String[] { option.substring(0, colonIndex),
                option.substring(option.indexOf(':') + 1, option.length()) };
        }
    }

    @Override
    protected void onDefaultsCreated(Hashtable defaults) {
        super.onDefaultsCreated(defaults);
        defaults.put("?", "false");
        defaults.put("v", "false");
    }

    /**
     * Example: "x=12" stores Integer 12 under "x", while "=5", "x=" and "x=abc" are rejected. A
     * value on "?" or "v", or any other key, is an error.
     */
    protected boolean applyOption(int optionIndex, int optionCount, String[] specs) {

        boolean error = false;
        String option = specs[0];
        if (specs.length == 1) {
            if (option.equals("?") || option.equals("v")) {
                put(option, "true");
            } else {
                error = true;
            }

        } else if (option.equals("propertyInt")) {
            String propertySpec = specs[1];

            int propertySpecLength = propertySpec.length();

            int setter = propertySpec.indexOf('=');
            // setter != 0 requires a non-empty key, and setter < length - 1 requires a non-empty
            // value.
            if ((setter != -1) && (setter != 0) && (setter < propertySpecLength - 1)) {

                String propertyKey = propertySpec.substring(0, setter);
                String propertyInt = propertySpec.substring(setter + 1);

                Object propertyValue = null;
                try {
                    propertyValue = new Integer(Integer.parseInt(propertyInt));
                } catch(NumberFormatException e) {}

                if (propertyValue == null) {
                    error = true;
                } else {
                    put(propertyKey, propertyValue);
                }
            } else {
                error = true;
            }

        } else {
            error = true;    
        }
        return !error;
    }
    
}

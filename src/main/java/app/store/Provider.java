/*
 * Names a source a product can be obtained through, with a fixed priority and a price that starts
 * null until set. The no-argument form creates the provider named NATIVE with priority 0, which
 * isNative recognises by name.
 */
package app.store;

import app.format.FormatPart;

public class Provider {
    private FormatPart price;
    private String name;
    private final int priority;

    public Provider() {
        this("NATIVE", 0);
    }

    public Provider(String name, int priority) {
        this.name = name;
        this.priority = priority;
    }

    public final String getName() {
        return this.name;
    }

    public final int getPriority() {
        return this.priority;
    }

    public final FormatPart getPrice() {
        return this.price;
    }

    public final boolean isNative() {
        return this.name.equals("NATIVE");
    }

    public void setPrice(FormatPart formatPart) {
        this.price = formatPart;
    }
}

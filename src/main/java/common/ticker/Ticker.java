/*
 * Supplies tick counts through one shared Ticker that the platform creates during class
 * initialization; SystemTicker is a serializable Ticker whose ticks() reads from that shared
 * instance.
 */
package common.ticker;

import bb.DefaultConstructorMarker;

import java.io.Serializable;

public abstract class Ticker {
    /**
     * Static initializers run in textual order, so this is created before the static block assigns
     * shared.
     */
    public static final SystemTicker systemInstance = new SystemTicker(null);
    private static final Ticker shared;

    public static final Ticker getShared() {
        return shared;
    }

    public abstract int ticks();

    // Serializable default that delegates to the platform-provided instance.
    public static final class SystemTicker extends Ticker implements Serializable {
        private SystemTicker() {
        }

        public SystemTicker(DefaultConstructorMarker defaultConstructorMarker) {
            this();
        }

        @Override
        public int ticks() {
            return getShared().ticks();
        }
    }

    static {
        Ticker ticker = va.Platform.instance.newTicker();
        shared = ticker;
    }
}

/*
 * Immutable pair of long width and height, made through BoundsBuilder, where any field left unset
 * is zero. The getters carry ProtoField tag 1 for width and tag 2 for height. The constructors are
 * package-private, so code outside the package must go through builder().
 */
package app.report;

import encoding.ProtoField;

public final class Bounds {
    private static final Bounds DEFAULT = new BoundsBuilder().build();
    private final long width;
    private final long height;

    Bounds(long widthIn, long heightIn) {
        width = widthIn;
        height = heightIn;
    }

    public static BoundsBuilder builder() {
        return new BoundsBuilder();
    }

    @ProtoField(tag = 2)
    public long getHeight() {
        return height;
    }

    @ProtoField(tag = 1)
    public long getWidth() {
        return width;
    }

    public static final class BoundsBuilder {
        private long width = 0L;
        private long height = 0L;

        BoundsBuilder() {
        }

        /**
         * Each call makes a new Bounds from the current values, so one builder can produce several
         * independent instances.
         */
        public Bounds build() {
            return new Bounds(width, height);
        }

        public BoundsBuilder setHeight(long heightIn) {
            height = heightIn;
            return this;
        }

        public BoundsBuilder setWidth(long widthIn) {
            width = widthIn;
            return this;
        }
    }
}

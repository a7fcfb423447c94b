/*
 * Immutable holder of a single Range timing, tagged as ProtoField 1, made through HeaderBuilder.
 */
package app.report;

import encoding.ProtoField;

public final class Header {
    private static final Header DEFAULT = new HeaderBuilder().build();
    private final Range timing;

    Header(Range timingIn) {
        timing = timingIn;
    }

    public static HeaderBuilder builder() {
        return new HeaderBuilder();
    }

    @ProtoField(tag = 1)
    public Range getTiming() {
        return timing;
    }

    public static final class HeaderBuilder {
        /**
         * Starts as null, so a header built without calling setTiming returns null from getTiming.
         */
        private Range timing = null;

        HeaderBuilder() {
        }

        public Header build() {
            return new Header(timing);
        }

        public HeaderBuilder setTiming(Range timingIn) {
            timing = timingIn;
            return this;
        }
    }
}

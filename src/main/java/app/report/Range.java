package app.report;

import encoding.ProtoField;

/**
 * Immutable pair of long start and end values, tagged as ProtoField 1 and 2, made through
 * RangeBuilder, where unset fields are zero.
 */
public final class Range {
    private static final Range DEFAULT = new RangeBuilder().build();
    private final long start;
    private final long end;

    Range(long startIn, long endIn) {
        start = startIn;
        end = endIn;
    }

    public static RangeBuilder builder() {
        return new RangeBuilder();
    }

    @ProtoField(tag = 1)
    public long getStart() {
        return start;
    }

    @ProtoField(tag = 2)
    public long getEnd() {
        return end;
    }

    public static final class RangeBuilder {
        private long start = 0L;
        private long end = 0L;

        RangeBuilder() {
        }

        /**
         * No order between start and end is enforced; for example, start 10 with end 5 is built
         * exactly as set.
         */
        public Range build() {
            return new Range(start, end);
        }

        public RangeBuilder setStart(long startIn) {
            start = startIn;
            return this;
        }

        public RangeBuilder setEnd(long endIn) {
            end = endIn;
            return this;
        }
    }
}

package app.report;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import encoding.ProtoField;

/**
 * Immutable named list of Entry values, tagged as ProtoField 1 for the name and 2 for the entries,
 * made through SectionBuilder with an empty name and an empty list as defaults.
 */
public final class Section {
    private static final Section DEFAULT = new SectionBuilder().build();
    private final String name;
    private final List<Entry> entries;

    Section(String nameIn, List<Entry> entriesIn) {
        name = nameIn;
        entries = entriesIn;
    }

    public static SectionBuilder builder() {
        return new SectionBuilder();
    }

    @ProtoField(tag = 2)
    public List<Entry> getEntries() {
        return entries;
    }

    @ProtoField(tag = 1)
    public String getName() {
        return name;
    }

    public static final class SectionBuilder {
        private String name = "";
        private List<Entry> entries = new ArrayList<>();

        SectionBuilder() {
        }

        public Section build() {
            // The result wraps the current list as an unmodifiable view and does not copy it, so
            // later changes to that list show through in the built Section.
            return new Section(name, Collections.unmodifiableList(entries));
        }

        /**
         * Keeps the caller's list object itself, so changes the caller makes to it afterward reach
         * any Section built from this builder.
         */
        public SectionBuilder setEntries(List<Entry> entriesIn) {
            entries = entriesIn;
            return this;
        }

        public SectionBuilder setName(String nameIn) {
            name = nameIn;
            return this;
        }
    }
}

/*
 * Immutable report made of bounds, a header, a title and an ordered list of sections, put together
 * with ReportBuilder. toByteArray turns it into bytes by passing the report to
 * ReportEncoder.encode. The getters carry ProtoField tags 1 to 4 in the order bounds, sections,
 * header, title.
 */
package app.report;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import codec.ReportEncoder;
import encoding.ProtoField;

public final class Report {
    private static final Report DEFAULT = new ReportBuilder().build();
    private final Bounds bounds;
    private final List<Section> sections;
    private final Header header;
    private final String title;

    Report(Bounds bounds, List<Section> sections, Header header, String title) {
        this.bounds = bounds;
        this.sections = sections;
        this.header = header;
        this.title = title;
    }

    public static ReportBuilder builder() {
        return new ReportBuilder();
    }

    @ProtoField(tag = 4)
    public String getTitle() {
        return title;
    }

    @ProtoField(tag = 3)
    public Header getHeader() {
        return header;
    }

    @ProtoField(tag = 2)
    public List<Section> getSections() {
        return sections;
    }

    @ProtoField(tag = 1)
    public Bounds getBounds() {
        return bounds;
    }

    public byte[] toByteArray() {
        return ReportEncoder.encode(this);
    }

    public static final class ReportBuilder {
        private Bounds bounds = null;
        private List<Section> sections = new ArrayList<>();
        private Header header = null;
        /**
         * If the setters are never called, title is an empty string while bounds and header stay
         * null.
         */
        private String title = "";

        ReportBuilder() {
        }

        /**
         * Sections are appended in call order, and the same section can be added more than once.
         */
        public ReportBuilder addSection(Section sectionIn) {
            sections.add(sectionIn);
            return this;
        }

        public Report build() {
            // The unmodifiable list is a view over the builder's own list, so sections added to
            // this builder after build also appear in reports built earlier.
            return new Report(bounds, Collections.unmodifiableList(sections), header, title);
        }

        public ReportBuilder setTitle(String titleIn) {
            title = titleIn;
            return this;
        }

        public ReportBuilder setHeader(Header headerIn) {
            header = headerIn;
            return this;
        }

        public ReportBuilder setBounds(Bounds boundsIn) {
            bounds = boundsIn;
            return this;
        }
    }
}

package com.f1j.ss.report;

/**
 * Where a grouping edit puts the new group relative to the chosen one: before it (outside),
 * after it (inside), or by default as the outermost group.
 */
public class ReportEditOptions {
    public static final ReportEditOptions BEFORE = new ReportEditOptions(0);
    public static final ReportEditOptions AFTER = new ReportEditOptions(1);
    public static final ReportEditOptions DEFAULT = new ReportEditOptions(2);

    /**
     * 0 is before, 1 after, 2 outer. The constructor is private, so only the three constants exist
     * and each isX test holds for exactly one of them.
     */
    private final int position;

    private ReportEditOptions(int position) {
        this.position = position;
    }

    public boolean isBefore() {
        return position == 0;
    }

    public boolean isAfter() {
        return position == 1;
    }

    public boolean isOuter() {
        return position == 2;
    }
}

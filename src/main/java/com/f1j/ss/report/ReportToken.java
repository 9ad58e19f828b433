/*
 * Wraps a weighted-string token as a named report item whose name is its text and which refers to
 * no parsable object.
 */
package com.f1j.ss.report;

import com.f1j.spreadsheet.ParsableObject;
import com.f1j.spreadsheet.UnparsableToken;
import com.quavivan.util.IndexObj;
import com.quavivan.util.TextBuffer;
import com.quavivan.util.WeightedString;

public class ReportToken extends IndexObj implements ReportNamedItem {
    protected WeightedString token;
    protected String text;

    public ReportToken(WeightedString token) {
        this.token = token;
    }

    public void unparse(TextBuffer buffer) {
        buffer.appendAllBytes(this.getUnparsedToken());
    }

    public String getText() {
        // The text is converted once and cached, so later calls return the same string.
        if (this.text == null) {
            this.text = this.token.toString();
        }

        return this.text;
    }

    public WeightedString getUnparsedToken() {
        return this.token;
    }

    /**
     * The token serves as its own unparsable token.
     */
    public UnparsableToken getInner() {
        return this;
    }

    public String getName() {
        return this.getText();
    }

    public ParsableObject getReference() {
        return null;
    }
}

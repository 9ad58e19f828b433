/*
 * Data source wrapping a stream that the caller supplies. Setting the stream or the reset option
 * marks the source modified. With the option on and mark support present, each getInputStream call
 * rewinds to the last mark first.
 */
package com.f1j.data.source;

import com.f1j.spreadsheet.BookImpl;

import java.io.IOException;

public class InputStream extends SourceImpl implements Source
{
    private java.io.InputStream stream;
    private boolean resetOnEveryUse;
    
    public InputStream(final String name, final BookImpl bookImpl) {
        super(name, bookImpl);
        this.stream = null;
        this.resetOnEveryUse = false;
    }
    
    public java.io.InputStream getInputStream() {
        // A failed reset is ignored and the stream is returned where it stands. With the option
        // on, a stream must be set first, because a null stream throws here.
        if (this.resetOnEveryUse && this.stream.markSupported()) {
            try {
                this.stream.reset();
            }
            catch (IOException ex) {}
        }
        return this.stream;
    }
    
    public short getType() {
        return 5;
    }
    
    public void setInputStream(final java.io.InputStream stream) {
        this.stream = stream;
        this.markModified();
    }
    
    public void setResetOnEveryUse(final boolean resetOnEveryUse) {
        this.resetOnEveryUse = resetOnEveryUse;
        this.markModified();
    }
    
    public boolean isResetOnEveryUse() {
        return this.resetOnEveryUse;
    }
}

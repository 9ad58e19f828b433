package com.f1j.spreadsheet;

/**
 * Selection tool that follows a hyperlink when the mouse goes down on it.
 */
class HyperlinkTool
    extends SelectionTool
{
    /**
     * begins a selection; if the mouse went down on a hyperlink,
     * the link is followed.
     */
    public boolean begin()
    {
        boolean ok = super.begin();
        // Button 3 and any modifier or popup trigger skip link following and leave a plain
        // selection.
        if ( getButton() != 3)
        {
            if (!isShiftDown() && !isAltDown() && !getView().getAdapter().isPopupTrigger())
            {
                View v = getView();
                if ( v.isOverHyperlink( getX(), getY()))
                {
                    v.followHyperlink();
                    ok = true;
                }
            }
        }

        return ok;
    }

    public boolean drag()
    {
        return true;
    }

    /**
     * returns whether the mouse point lies on a hyperlink in the cell area
     */
    public boolean end()
    {
        View v = getView();

        // Claims the event only if the selection tool does and the point is over a hyperlink.
        boolean ok = super.end() &&
            v.isOverHyperlink( getX(), getY());

        setCursor( (short) 12);

        return ok;
    }

    HyperlinkTool( SheetController control)
    {
        super( control, (short) 12, false);
    }

    public String getStatusText() {
        return getView().getHyperlinkText();
    }

}

package com.f1j.mvc;

/**
 * A tool of a sheet's controller: a drag that begins on the press and is dropped on the release.
 */
public class Tool extends ControllerTool
{

    public Tool(Controller controller, short cursor, boolean autoScroll)
    {
        super(controller, cursor, autoScroll);
    }

    /**
     * The sheet's tools answer the hover test in end(): it tells whether the mouse is on what the
     * tool handles (a range border, the fill handle, a row boundary).
     */
    public boolean matches()
    {
        // end doubles as the hover test, so matches and hitTest follow whatever end returns at the
        // mouse position.
        return end();
    }
}

package com.f1j.mvc;

/**
 * A mouse handler of a ViewController (the drawing layer of a sheet): it takes the mouse when
 * the view controller chooses it, through the handle that hosts the view controller.
 */
public class InputHandler extends MouseHandler
{

    protected final ViewController viewController;

    public InputHandler(ViewController controller, short cursor, boolean autoScroll)
    {
        // The owner is the view controller's host, so mouse positions come from that handle;
        // controller must not be null.
        super(controller.getHost(), cursor, autoScroll);
        this.viewController = controller;
    }
}

package com.f1j.mvc;

/**
 * A mouse handler working for a Controller, which it keeps in controller.
 */
public class ControllerTool extends MouseHandler
{

    public Controller controller;

    public ControllerTool(Controller controller, short cursor, boolean autoScroll)
    {
        super(controller, cursor, autoScroll);
        // Kept again as a Controller, so subclasses reach it without casting the owner.
        this.controller = controller;
    }
}

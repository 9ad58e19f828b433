package com.f1j.mvc;

/**
 * The kind of state a TypeProvider reports; a StateRegistry keeps one provider per kind.
 */
public final class StateType
{

    public static final StateType NAMED = new StateType("named");

    private final String name;

    /**
     * Without an equals override, two StateTypes with the same name are different kinds.
     */
    public StateType(String name)
    {
        this.name = name;
    }

    public String toString()
    {
        return name;
    }
}

package com.quavivan.util;

/**
 * Thrown when saving/loading invalid File objects.
 */
public class InvalidFileException extends com.quavivan.util.F1Exception
{
    /**
     * eInvalidFile and eGeneric have the same resource id and code.
     */
    public final static EType eInvalidFile = new EType(
            com.quavivan.util.Resources.class,
            1073741829,
            (short) 12);
    public final static EType eGeneric = new EType(
            com.quavivan.util.Resources.class,
            1073741829,
            (short) 12);

    /**
     * Constructor - throws a invalid file exception
     */
    public InvalidFileException()
    {
        this(eGeneric);
    }

    /**
     * Constructor - throws a invalid file exception
     *
     * @param type - type of exception thrown.
     */
    public InvalidFileException(EType type)
    {
        super(type);
    }

    /**
     * Wraps another throwable as the cause.
     */
    public InvalidFileException(Throwable e)
    {
        super(e);
    }
}

package com.f1j.mvc;

import com.quavivan.util.Obj;

/**
 * A picture on the clipboard, kept as the bytes of its image file.
 */
public class ClipboardPicture extends Obj implements TypeProvider
{

    private final byte[] data;

    public ClipboardPicture(byte[] data)
    {
        // The array is kept as given, not copied; getData hands back this same array.
        this.data = data;
    }

    public StateType getType()
    {
        return ClipboardFormats.PICTURE;
    }

    public byte[] getData()
    {
        return data;
    }
}

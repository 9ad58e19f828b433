package com.f1j.swing.tools;

import com.f1j.math.MathUtil;
import com.quavivan.util.Obj;

import java.awt.Dimension;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.util.Properties;
import java.util.StringTokenizer;

/**
 * Bounds are persisted as a ";"-separated string in x;y;width;height order, for example
 * "10;20;300;200".
 */
public class BoundsPersister extends Obj
{
    /**
     * Constrains a given rectangle so that it is within the bounds of the
     * screen rectangle.
     *
     * @param rectangle the given rectangle
     */
    protected void clampToScreen(Rectangle rectangle)
    {
        // Clamp the rect to the size of the screen
        final Dimension screenSize = this.queryScreenSize();
        // The size is clamped first, so a window larger than the screen is cut to the screen size
        // before its position is adjusted.
        rectangle.width = MathUtil.clampInt(0, rectangle.width,
            screenSize.width);
        rectangle.height = MathUtil.clampInt(0, rectangle.height,
            screenSize.height);

        // Now adjust its location to fit on screen
        rectangle.x =
            MathUtil.clampInt(0, rectangle.x, screenSize.width - rectangle.width);
        // The upper limit is screen size minus window size; with a 640 wide screen and a 300 wide
        // window, x is held within 0..340.
        rectangle.y =
            MathUtil.clampInt(0, rectangle.y, screenSize.height - rectangle.height);
    }

    /**
     * Returns the size of the screen by querying the AWT toolkit. If an
     * exception occurs, 640x480 is assumed.
     *
     * @return the screen's size
     */
    protected Dimension queryScreenSize()
    {
        Dimension screenSize;
        try
        {
            screenSize = Toolkit.getDefaultToolkit().getScreenSize();
        } catch (Throwable e)
        {
            // A headless or failing toolkit falls back to 640x480 instead of throwing.
            screenSize = new Dimension(640, 480);
        }

        return screenSize;
    }

    /**
     * Restores bounds (size and location) onto the specified rectangle.
     *
     * @param values the bounds (see {@link #storeBounds(Properties, String, Rectangle)}
     *   for the format)
     * @param rectangle the rectangle that receives the restored bounds
     */
    protected void restoreBounds(String values, Rectangle rectangle)
    {
        // Return if the bounds data is null
        if (values == null)
            return;

        // Parse the bounds data
        int[] bounds = this.parseIntArray(values);

        // Set the bounds
        rectangle.setBounds(bounds[0], bounds[1], bounds[2], bounds[3]);

        // Clamp the rectangle to the size of the screen
        this.clampToScreen(rectangle);
    }

    /**
     * Parses a ";"-separated list of integers and returns an array of
     * all found values.
     *
     * @param values a string of integers separated by ";"
     * @return an array of all found values
     */
    protected int[] parseIntArray(String values)
    {
        // Split the values into a string array
        String[] valueArray = this.splitValues(values);

        // Fewer than four values make restoreBounds fail with an index error, and a non-numeric
        // token throws NumberFormatException.
        int[] intArray = new int[valueArray.length];

        // Translate String[] to int[]
        for (int i = 0; i < valueArray.length; i++)
            intArray[i] = Integer.valueOf(valueArray[i]).intValue();

        return intArray;
    }

    protected String[] splitValues(String values)
    {
        return this.tokenize(values);
    }

    /**
     * Stores the bounds of the specified rectangle. The bounds properties are:
     * <ul>
     *   <li>x</li>
     *   <li>y</li>
     *   <li>width</li>
     *   <li>height</li>
     * </ul>
     *
     * @param props the properties to save the bounds in
     * @param key the key for the saved bounds data
     * @param rectangle the rectangle whose bounds will be saved
     */
    protected void storeBounds(Properties props, String key,
        Rectangle rectangle)
    {
        final int[] values = new int[] {
            rectangle.x, rectangle.y, rectangle.width, rectangle.height
        };

        this.storeIntArray(props, key, values);
    }

    protected void storeIntArray(Properties props, String key, int[] values)
    {
        // Translate int[] to String[]
        String[] strArray = new String[values.length];

        for (int i = 0; i < values.length; i++)
            strArray[i] = String.valueOf(values[i]);

        this.storeValues(props, key, strArray);
    }

    protected void storeValues(Properties props, String key, String[] values)
    {
        props.put(key, this.joinValues(values));
    }

    /**
     * Splits a string using ";" as delimiter.
     *
     * @param value a string to be split
     * @return an array containing the split values
     */
    protected String[] tokenize(String value)
    {
        // StringTokenizer skips empty tokens, so "1;;2" gives two values, not three.
        final StringTokenizer st = new StringTokenizer(value, ";");

        final int tokenCount = st.countTokens();
        final String[] tokens = new String[tokenCount];

        for (int i = 0; i < tokenCount; i++)
            tokens[i] = st.nextToken();

        return tokens;
    }

    /**
     * Returns a string that has all values concatenated with ";" as splitter.
     *
     * @param values an array of values
     * @return a string that contains all <b>values</b>
     */
    protected String joinValues(String[] values)
    {
        String result = "";

        if (values != null)
        {
            // Pack the values into a string for later storage
            for (int i = 0; i < values.length; i++)
            {
                // For a null or empty array the result is the empty string.
                if (i == 0)
                    result = values[i];
                else
                    result += values[i];

                if (i < values.length - 1)
                    result += ";";
            }
        }

        return result;
    }
}

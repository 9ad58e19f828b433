package com.f1j.spreadsheet;

import java.util.HashMap;

/**
 * Objects a view keeps for reuse while it paints, found by their key.
 */
public class KeyedCache extends HashMap
{
}

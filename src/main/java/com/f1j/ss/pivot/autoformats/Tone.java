/*
 * Three stateless tone markers, told apart only by object identity.
 */
package com.f1j.ss.pivot.autoformats;

public class Tone
{
  public static final Tone 
    LIGHT_TONE = new Tone(),
    MID_TONE   = new Tone(),
    DARK_TONE  = new Tone();
}

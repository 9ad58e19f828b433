/*
 * Five shade levels each holding one double weight, from 9.0 for LIGHT to 16.0 for MAXIMUM; NONE
 * is null, so valueOf(NONE) throws NullPointerException.
 */
package com.f1j.ss.pivot.autoformats;

public class ShadeLevel
{
  public static final ShadeLevel
    NONE    = null,
    LIGHT   = new ShadeLevel(9.0),
    MEDIUM  = new ShadeLevel(10.0),
    HEAVY   = new ShadeLevel(11.0),
    EXTRA   = new ShadeLevel(12.0),
    MAXIMUM = new ShadeLevel(16.0);

  final double weight;

  ShadeLevel(double points)
  {
    super();
    this.weight = points;
  }
  
  private double value()
  {
    return this.weight;
  }
  
  public static double valueOf(ShadeLevel level)
  {
    return level.value();
  }
}

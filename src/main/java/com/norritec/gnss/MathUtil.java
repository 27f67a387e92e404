/*
 * Modulo that returns a value in [0, b) for positive b; for example, positiveMod(-30, 360) gives
 * 330.
 */
package com.norritec.gnss;

public class MathUtil {
    public static float positiveMod(float a, float b)
    {
        return ((a% b) + b) % b;
    }
}

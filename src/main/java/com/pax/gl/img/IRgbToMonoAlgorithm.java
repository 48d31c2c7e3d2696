package com.pax.gl.img;

/**
 * Turns one RGB pixel into a monochrome bit: 0 for black, 1 for white.
 */
public interface IRgbToMonoAlgorithm {
    int evaluate(int r, int g, int b);
}

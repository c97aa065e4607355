package com.renreto.ludo.model;

/**
 * A square of the board; x and y are its centre.
 */
public class Node {
    public final float x;
    public final float y;

    public Node(float x, float y) {
        this.x = x;
        this.y = y;
    }

    public enum NodeColor {
        BLUE, RED, GREEN, ORANGE
    }
}

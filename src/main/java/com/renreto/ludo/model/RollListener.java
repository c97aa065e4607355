/*
 * Receives the value of a finished dice roll; Board records it as a move.
 */
package com.renreto.ludo.model;

public interface RollListener {
    void onRolled(int value);
}

/*
 * The kinds of match a GameScreen is created with and later reports through getMode.
 */
package com.renreto.ludo.screens;

public enum Mode {
    NORMAL, ONLINE, ONLINE_SERVER, FACEBOOK
}

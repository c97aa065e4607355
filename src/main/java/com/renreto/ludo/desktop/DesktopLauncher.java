/*
 * Starts the game in a 450 x 800 desktop window, which has the same 9:16 shape as the 720 x 1280
 * world the camera shows.
 */
package com.renreto.ludo.desktop;

import com.badlogic.gdx.backends.lwjgl3.Lwjgl3Application;
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3ApplicationConfiguration;
import com.renreto.ludo.LudoGame;

public class DesktopLauncher {
    public static void main(String[] args) {
        Lwjgl3ApplicationConfiguration config = new Lwjgl3ApplicationConfiguration();
        config.setTitle("Ludo");
        config.setWindowedMode(450, 800);
        new Lwjgl3Application(new LudoGame(), config);
    }
}

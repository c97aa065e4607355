/*
 * Plays the dice sound, loading dice.wav on the first call and reusing that one Sound after it.
 */
package com.renreto.ludo.sound;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.audio.Sound;

public class SoundManager {
    private static Sound dice;

    public static void dice() {
        if (dice == null) {
            dice = Gdx.audio.newSound(Gdx.files.internal("dice.wav"));
        }
        dice.play();
    }
}

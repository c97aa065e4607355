package com.renreto.ludo.utils;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.math.MathUtils;
import com.renreto.ludo.LudoGame;

/**
 * The turn's countdown ring.
 */
public class TimerAnimation {
    private static final int SEGMENTS = 60;

    /**
     * Draws the part of maxTime still left since startTime as a ring round (x, y), from the top.
     * Answers false, and draws nothing, once the time is up. The batch ends before ShapeRenderer
     * draws and begins again afterwards.
     */
    public boolean draw(LudoGame game, Batch batch, float x, float y, float radius, long startTime, long maxTime) {
        long left = maxTime - (System.currentTimeMillis() - startTime);
        if (left <= 0) {
            return false;
        }
        float degrees = 360f * left / maxTime;
        batch.end();
        game.renderer.setProjectionMatrix(game.camera.combined);
        game.renderer.begin(ShapeRenderer.ShapeType.Filled);
        game.renderer.setColor(Color.WHITE);
        for (int i = 0; i < SEGMENTS; i++) {
            float from = 90 + degrees * i / SEGMENTS;
            float to = 90 + degrees * (i + 1) / SEGMENTS;
            game.renderer.rectLine(x + radius * MathUtils.cosDeg(from), y + radius * MathUtils.sinDeg(from), x + radius * MathUtils.cosDeg(to), y + radius * MathUtils.sinDeg(to), 6);
        }
        game.renderer.end();
        batch.begin();
        return true;
    }
}

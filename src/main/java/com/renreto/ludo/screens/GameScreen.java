package com.renreto.ludo.screens;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.InputAdapter;
import com.badlogic.gdx.ScreenAdapter;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Vector3;
import com.renreto.ludo.LudoGame;
import com.renreto.ludo.model.Board;

/**
 * The match: draws the board every frame and hands touches to it.
 */
public class GameScreen extends ScreenAdapter {
    private final LudoGame game;
    private final Mode mode;
    private final SpriteBatch batch = new SpriteBatch();
    public Board board;

    public GameScreen(LudoGame game, Mode mode) {
        this.game = game;
        this.mode = mode;
    }

    /**
     * The trays ask the game for this screen while they are built, so the board is made once the
     * screen is shown.
     */
    @Override
    public void show() {
        board = new Board(game);
        Gdx.input.setInputProcessor(new InputAdapter() {
            @Override
            public boolean touchDown(int screenX, int screenY, int pointer, int button) {
                if (canMakeMove()) {
                    Vector3 touch = game.camera.unproject(new Vector3(screenX, screenY, 0));
                    board.touchDown(touch.x, touch.y);
                }
                return true;
            }
        });
    }

    @Override
    public void render(float delta) {
        Gdx.gl.glClearColor(0.15f, 0.15f, 0.15f, 1);
        Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);
        game.camera.update();
        batch.setProjectionMatrix(game.camera.combined);
        batch.begin();
        board.draw(batch);
        batch.end();
    }

    public Mode getMode() {
        return mode;
    }

    /**
     * False while a token moves on the board.
     */
    public boolean canMakeMove() {
        return !board.isMoving;
    }

    public void onTimeEllapsed() {
        board.passTurn();
    }
}

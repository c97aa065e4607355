package com.renreto.ludo;

import aurelienribon.tweenengine.Tween;
import aurelienribon.tweenengine.TweenManager;

import com.badlogic.gdx.Game;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.renreto.ludo.screens.GameScreen;
import com.renreto.ludo.screens.Mode;
import com.renreto.ludo.utils.SpriteAccessor;

/**
 * The application: shared art, fonts and tweens, and the match screen. The world is a 720 x 1280
 * portrait.
 */
public class LudoGame extends Game {
    public Skin skin;
    public BitmapFont ar21;
    public BitmapFont sk30;
    public ShapeRenderer renderer;
    public OrthographicCamera camera;
    public TweenManager tweenManager;
    /**
     * The signed-in player's id. Sign-in is not part of this program, so it stays null unless a
     * caller sets it.
     */
    private String onlineId;

    @Override
    public void create() {
        Tween.registerAccessor(Sprite.class, new SpriteAccessor());
        skin = new Skin(new TextureAtlas(Gdx.files.internal("ludo.atlas")));
        // No font files exist: both fonts are the built-in one, scaled to their sizes.
        ar21 = new BitmapFont();
        ar21.getData().setScale(1.4f);
        sk30 = new BitmapFont();
        sk30.getData().setScale(2);
        renderer = new ShapeRenderer();
        camera = new OrthographicCamera();
        camera.setToOrtho(false, 720, 1280);
        tweenManager = new TweenManager();
        setScreen(new GameScreen(this, Mode.NORMAL));
    }

    @Override
    public void render() {
        tweenManager.update(Gdx.graphics.getDeltaTime());
        super.render();
    }

    public GameScreen getGameScreen() {
        return (GameScreen) getScreen();
    }

    public String getOnlineId() {
        return onlineId;
    }

    public void setOnlineId(String onlineId) {
        this.onlineId = onlineId;
    }

    public void vibrate() {
        Gdx.input.vibrate(100);
    }
}

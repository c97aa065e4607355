package com.renreto.ludo.model;

import aurelienribon.tweenengine.Tween;
import aurelienribon.tweenengine.TweenManager;

import com.badlogic.gdx.graphics.g2d.Sprite;
import com.renreto.ludo.model.Node.NodeColor;

/**
 * A player's token. id is set by Tray.addToken, enable marks it as one the player may pick, and
 * moveCount counts its steps on the board, 0 at home. glow is its own copy, since the skin hands
 * out one shared sprite per name.
 */
public class Token extends Sprite {
    public String id;
    public boolean enable;
    public final Sprite glow;
    public int moveCount;

    public Token(Sprite sprite, Sprite glow, NodeColor nodeColor) {
        super(sprite);
        this.glow = new Sprite(glow);
        this.glow.setOriginCenter();
    }

    /**
     * Keeps the glow centred on the token and turns it one degree, like the profile glow.
     */
    public void update() {
        glow.setPosition(getX() + (getWidth() - glow.getWidth()) / 2, getY() + (getHeight() - glow.getHeight()) / 2);
        glow.rotate(-1);
    }

    /**
     * The footprint is the glow ring: after a move it slides under the token's resting place.
     */
    public void updateFootPrintPosition(TweenManager tweenManager) {
        Tween.to(glow, 1, 0.2f).target(getX() + (getWidth() - glow.getWidth()) / 2, getY() + (getHeight() - glow.getHeight()) / 2).start(tweenManager);
    }
}

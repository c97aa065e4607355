package com.renreto.ludo.model;

import aurelienribon.tweenengine.BaseTween;
import aurelienribon.tweenengine.Tween;
import aurelienribon.tweenengine.TweenCallback;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.renreto.ludo.LudoGame;
import com.renreto.ludo.model.Node.NodeColor;

import java.util.ArrayList;

/**
 * The board art with the four trays and the tokens that have left their yards. It runs the turn:
 * BLUE, RED, GREEN, ORANGE in that order, starting with BLUE.
 */
public class Board extends Sprite {
    public boolean isRolled;
    /**
     * True while a token moves on the board; the game screen waits for it.
     */
    public boolean isMoving;
    final Tray[] trays = new Tray[4];
    final ArrayList<Token> tokens = new ArrayList<Token>();
    final ArrayList<Integer> moves = new ArrayList<Integer>();
    int turn;
    private final LudoGame game;

    public Board(LudoGame game) {
        super(game.skin.getSprite("board"));
        this.game = game;
        // 15 x 15 squares of 48 across the width; each yard is the 6 x 6 squares of a corner.
        setBounds(0, 280, 720, 720);
        String[] names = {"Blue", "Red", "Green", "Orange"};
        // A tray sits in the middle of its yard: BLUE bottom-left, RED top-left, GREEN top-right,
        // ORANGE bottom-right.
        float[][] corners = {{52, 333}, {52, 765}, {484, 765}, {484, 333}};
        // Column and row of each start square, the first track square out of that yard.
        int[][] starts = {{6, 1}, {1, 8}, {8, 13}, {13, 6}};
        for (NodeColor color : NodeColor.values()) {
            int i = color.ordinal();
            Tray tray = new Tray(game.skin.getSprite("tray"), this);
            tray.setDice(color);
            tray.setPosition(corners[i][0], corners[i][1]);
            for (int k = 0; k < 4; k++) {
                tray.addToken(game.skin.getSprite("token" + names[i]), game.skin.getSprite("glow"));
            }
            tray.setPlayerDetials("P" + (i + 1), names[i], game.skin.getSprite("profile"));
            tray.resetArrow();
            tray.setStartNode(new Node(getX() + starts[i][0] * 48 + 24, getY() + starts[i][1] * 48 + 24));
            trays[i] = tray;
        }
        trays[turn].setTurn(true);
    }

    @Override
    public void draw(Batch batch) {
        super.draw(batch);
        for (Tray tray : trays) {
            tray.draw(batch);
            tray.drawMoves(batch, moves);
        }
        for (Token token : tokens) {
            token.draw(batch);
        }
    }

    /**
     * A touch in world coordinates: on the dice box it rolls, and after a six on a token it takes
     * that token out of the yard.
     */
    public void touchDown(float x, float y) {
        final Tray tray = trays[turn];
        if (!tray.isCurrentUserPlayerTurn()) {
            return;
        }
        if (tray.isOnHighlight()) {
            Token token = tray.getSelectedToken(x, y);
            if (token != null) {
                tray.setHiglightOn(false);
                isMoving = true;
                tokens.add(token);
                Node node = tray.getStartNode();
                Tween.to(token, 1, 0.5f).target(node.x - token.getWidth() / 2, node.y - token.getHeight() / 2)
                        .setCallback(passTurnOf(tray)).start(game.tweenManager);
            }
        } else if (tray.isDiceEnabled() && tray.isTouchedOnDice(x, y)) {
            tray.setDiceEnabled(false);
            tray.rollDice(0, new RollListener() {
                @Override
                public void onRolled(int value) {
                    // The turn may have timed out while the dice rolled.
                    if (tray != trays[turn]) {
                        return;
                    }
                    isRolled = true;
                    moves.add(value);
                    if (value == 6 && tray.getRemainingTokenCount() > 0) {
                        for (int i = 0; i < 4; i++) {
                            if (tray.getToken(i) != null) {
                                tray.getToken(i).enable = true;
                            }
                        }
                        tray.setHiglightOn(true);
                    } else {
                        // A second's pause keeps the value in view before the turn passes.
                        Tween.call(passTurnOf(tray)).delay(1).start(game.tweenManager);
                    }
                }
            });
        }
    }

    /**
     * Passes the turn when a tween ends, unless it has passed already (timed out).
     */
    private TweenCallback passTurnOf(final Tray tray) {
        return new TweenCallback() {
            @Override
            public void onEvent(int type, BaseTween<?> source) {
                isMoving = false;
                if (tray == trays[turn]) {
                    passTurn();
                }
            }
        };
    }

    public void passTurn() {
        trays[turn].setTurn(false);
        trays[turn].setHiglightOn(false);
        isRolled = false;
        moves.clear();
        turn = (turn + 1) % trays.length;
        trays[turn].setTurn(true);
    }
}

/*
 * Draws and runs one player's corner of the board: up to four home tokens in fixed slots, a dice
 * box with face sprites and a roll animation, a profile frame with name and turn timer, and a
 * speech cloud. Setup order matters: setDice fixes the colour, then setPosition lays out the slots
 * and cloud and, through resetDice and resetFrame, builds the dice box and frame; resetArrow reads
 * that dice box, so it comes after. Tokens leave through getSelectedToken or getFirstToken, which
 * empty their slot, and come back through addTokenByAnimation. setTurn starts a turn clock that
 * the draw pass checks each frame, reporting a time-out to the game screen once per turn. rollDice
 * plays a tween timeline and hands the final face to a listener.
 */
package com.renreto.ludo.model;

import aurelienribon.tweenengine.BaseTween;
import aurelienribon.tweenengine.Timeline;
import aurelienribon.tweenengine.Tween;
import aurelienribon.tweenengine.TweenCallback;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Camera;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.utils.Align;
import com.renreto.ludo.LudoGame;
import com.renreto.ludo.model.Node.NodeColor;
import com.renreto.ludo.screens.Mode;
import com.renreto.ludo.sound.SoundManager;
import com.renreto.ludo.utils.TimerAnimation;

import java.util.ArrayList;
import java.util.HashMap;

public class Tray extends Sprite {
    private Sprite frame;
    private Sprite playerImage;
    /**
     * Slot N holds tokenN and is laid out by rectN. A null slot is empty, either not filled yet or
     * its token was taken out by getSelectedToken or getFirstToken.
     */
    private Token token1;
    private Token token2;
    private Token token3;
    private Token token4;
    /**
     * The four 80x80 slots form a 2x2 grid anchored at the tray's corner: rect1 at (x, y), rect2
     * above it at y + 102, rect3 at (x + 104, y + 102), and rect4 at (x + 104, y).
     */
    private Rectangle rect1;
    private Rectangle rect2;
    private Rectangle rect3;
    private Rectangle rect4;
    private Node startNode;
    /**
     * Set by setDice and read by almost every layout method. setPosition switches on it, so it
     * must be non-null before setPosition runs.
     */
    NodeColor nodeColor;
    private Sprite diceBg;
    /**
     * One frame for each column of the colour's dice strip, built by initDiceList. Frames start
     * fully transparent.
     */
    private ArrayList<Sprite> diceList;
    /**
     * The last face rolled, from 1 to 6. drawDice resets any other value to 1.
     */
    protected int currentValue = 1;
    private boolean isRolling;
    /**
     * Maps face values 1 to 6 to this colour's face sprites. It is refilled whenever resetDice
     * runs.
     */
    private HashMap<Integer, Sprite> map;
    private Sprite arrow;
    private boolean enableHiglight;
    private boolean isDiceEnabled;
    private Tween arrowTween;
    private boolean isMyTurn;
    private Board board;
    private final Sprite cloud;
    private final Sprite whiteCircle;
    private final Sprite glow;
    private LudoGame game;
    /**
     * The countdown ring around the profile frame. drawTimer treats a false return from its draw
     * call as the turn's time running out.
     */
    private final TimerAnimation timer;
    /**
     * Makes sure onTimeEllapsed fires only once per turn. setTurn(true) clears it again.
     */
    private boolean isNotified;
    /**
     * The turn length passed to the timer: 15 * 1000 = 15000 ms.
     */
    private final long MAX_ALLOWED_TIME = 15 * 1000;
    private final long MAX_ALLOWED_TIME_TO_RESPONSE = 60 * 1000;
    /**
     * Counts the time-outs reported for this seat. Within this class it is reset only by
     * setPlayerId(null).
     */
    private int turnEllapsed;
    private boolean isOnlineImage;
    private String playerName;
    private String playerId;
    private Tween alphaTween;
    private String messageToSay;
    /**
     * The time say was called. draw shows the cloud while less than 5000 ms have passed since
     * then.
     */
    private long messageRecivedTime;
    /**
     * Set to true by addToken and never cleared within this class.
     */
    boolean isActiveTray;
    private long turnStartTime;

    /**
     * Throws ClassCastException unless the running application listener is a LudoGame. The slot
     * rectangles built here use the sprite's position at construction time; setPosition rebuilds
     * them later.
     */
    public Tray(Sprite sprite, Board board) {
        super(sprite);
        this.board = board;
        this.game = (LudoGame) Gdx.app.getApplicationListener();

        rect1 = new Rectangle(this.getX(), this.getY(), 80, 80);
        rect2 = new Rectangle(this.getX(), this.getY() + 102, 80, 80);
        rect3 = new Rectangle(this.getX() + 104, this.getY() + 102, 80, 80);
        rect4 = new Rectangle(this.getX() + 104, this.getY(), 80, 80);

        frame = new Sprite(game.skin.getSprite("frame"));
        cloud = new Sprite(game.skin.getSprite("text_cloud"));
        this.whiteCircle = game.skin.getSprite("white_circle");
        this.glow = new Sprite(game.skin.getSprite("glow"));
        // With its origin at the centre, the rotate(-1) call in drawProfilePic spins the glow in
        // place.
        this.glow.setOriginCenter();
        timer = new TimerAnimation();
    }

    /**
     * Only the tray sprite is drawn until isActiveTray is set, which addToken does. After that the
     * draw order is tokens, dice box, profile, turn timer, dice face, arrow, then the cloud last
     * so it overlaps the rest.
     */
    public void draw(Batch batch) {
        super.draw(batch);
        if (isActiveTray) {

            drawToken(batch);
            if (diceBg != null) {
                diceBg.draw(batch);
            }

            drawProfilePic(batch);
            drawTimer(batch);
            drawDice(batch);

            // The bouncing arrow shows only when all of these hold: it is this tray's turn, the
            // board has not rolled yet, the seat belongs to the local player, and the game screen
            // currently accepts a move.
            if (isMyTurn && !board.isRolled && arrow != null && isCurrentUserPlayerTurn() && game.getGameScreen().canMakeMove()) {
                arrow.draw(batch);
            }

            if (messageToSay != null && messageToSay.length() > 0 && System.currentTimeMillis() - messageRecivedTime <= 5000) {
                cloud.draw(batch);
                // The font's colour is copied before being set to black, so it can be put back
                // afterwards. Other draws that share ar21 keep their own colour.
                Color color = game.ar21.getColor().cpy();
                game.ar21.setColor(Color.BLACK);
                // BLUE and ORANGE use an unflipped cloud below the tray, and the text is raised by
                // 10. RED and GREEN use a vertically flipped cloud above, and the text is lowered
                // by 10. The text wraps to the cloud's width with Align.center (1).
                game.ar21.draw(batch, messageToSay, cloud.getX(), cloud.getY() + ((nodeColor == NodeColor.BLUE || nodeColor == NodeColor.ORANGE) ? 10 : -10) + cloud.getHeight() / 2 + game.ar21.getCapHeight() / 2, cloud.getWidth(), 1, true);
                game.ar21.setColor(color);
            }

        }
    }


    /**
     * A ShapeRenderer cannot draw while the batch is open, so the batch is ended first and
     * reopened at the end. Blending is turned on so the 0.7 alpha black square actually darkens
     * what lies beneath it. The square is 90 px bigger than the tray, and its offset depends on
     * the colour.
     */
    private void drawShade(Batch batch, ShapeRenderer renderer, OrthographicCamera camera) {
        batch.end();
        Gdx.gl.glEnable(GL20.GL_BLEND);
        Gdx.gl.glBlendFunc(GL20.GL_SRC_ALPHA, GL20.GL_ONE_MINUS_SRC_ALPHA);

        renderer.setProjectionMatrix(camera.combined);
        renderer.begin(ShapeRenderer.ShapeType.Filled);
        renderer.setColor(Color.BLACK);
        renderer.getColor().a = 0.7f;
        renderer.rect(this.getX() - (nodeColor == NodeColor.BLUE || nodeColor == NodeColor.RED ? 40 : 50), this.getY() - (nodeColor == NodeColor.BLUE || nodeColor == NodeColor.ORANGE ? 54 : 40), this.getWidth() + 90, this.getHeight() + 90);
        renderer.end();
        batch.begin();
    }


    /**
     * resetFrame runs on every draw, so the frame keeps following the dice box's current position.
     * The glow and picture are drawn only when a player image is set, but the name is drawn either
     * way.
     */
    private void drawProfilePic(Batch batch) {
        resetFrame();

        if (playerImage != null) {

            if (isMyTurn) {
                glow.setPosition(frame.getX() + (frame.getWidth() - glow.getWidth()) / 2, frame.getY() + (frame.getHeight() - glow.getHeight()) / 2);
                // The glow turns one degree per draw call, so how fast it spins depends on the
                // frame rate.
                glow.rotate(-1);
                glow.draw(batch);
            }


            // The photo is stretched to the frame's bounds, and the white circle sprite is drawn
            // over it at the same size.
            batch.draw(playerImage, frame.getX(), frame.getY(), frame.getWidth(), frame.getHeight());
            batch.draw(whiteCircle, frame.getX(), frame.getY(), frame.getWidth(), frame.getHeight());
        }

        drawName(batch);
    }

    private void drawTimer(Batch batch) {
        if (isMyTurn) {
            // The ring is centred on the frame, with a radius of half the frame's width, and
            // counts from turnStartTime over MAX_ALLOWED_TIME.
            if (!timer.draw(game, batch, frame.getX() + frame.getWidth() / 2, frame.getY() + frame.getHeight() / 2, frame.getWidth() / 2, turnStartTime, MAX_ALLOWED_TIME) && !isNotified) {
                // Only seats whose id matches the online id, one of "P1" to "P4", or "Bot" report
                // the time-out. For any other id, isNotified stays false, so the check repeats on
                // every frame.
                if (playerId.equals(game.getOnlineId()) || playerId.equals("P1") || playerId.equals("P2") || playerId.equals("P3") || playerId.equals("P4") || playerId.equals("Bot")) {
                    isNotified = true;
                    turnEllapsed++;
                    game.getGameScreen().onTimeEllapsed();
                }
            }
        }
    }

    /**
     * BLUE writes the name under the frame, and RED writes it above. ORANGE and GREEN right-align
     * it inside a 200 px box whose right edge lines up with the frame's right edge, below and
     * above respectively.
     */
    private void drawName(Batch batch) {
        if (nodeColor != null && playerName != null) {
            game.sk30.setColor(Color.WHITE);
            if (nodeColor == NodeColor.BLUE) {
                game.sk30.draw(batch, playerName, frame.getX(), frame.getY() - 20);
            } else if (nodeColor == NodeColor.ORANGE) {
                game.sk30.draw(batch, playerName, frame.getX() + frame.getWidth() - 200, frame.getY() - 20, 200, Align.right, false);
            } else if (nodeColor == NodeColor.RED) {
                game.sk30.draw(batch, playerName, frame.getX(), frame.getY() + frame.getHeight() + 50);
            } else if (nodeColor == NodeColor.GREEN) {
                game.sk30.draw(batch, playerName, frame.getX() + frame.getWidth() - 200, frame.getY() + frame.getHeight() + 50, 200, Align.right, false);
            }
        }
    }

    /**
     * While rolling, every frame is sized to 64 times the dice box scale and centred on the box.
     * Frames still at the alpha 0 set by initDiceList draw nothing, so only the frame the timeline
     * reveals is visible.
     */
    private void drawDice(Batch batch) {
        if (diceBg != null && isActiveTray) {

            if (isRolling) {
                for (int i = 0; i < diceList.size(); i++) {
                    Sprite dice = diceList.get(i);
                    dice.setSize(diceBg.getScaleX() * 64, diceBg.getScaleY() * 64);
                    dice.setPosition(diceBg.getX() + (diceBg.getWidth() - dice.getWidth()) / 2, diceBg.getY() + (diceBg.getHeight() - dice.getHeight()) / 2);
                    dice.draw(batch);
                }

            } else if (currentValue >= 1 && currentValue <= 6) {
                Sprite dice = map.get(currentValue);
                // The origin goes in the same corner resetDice gives diceBg: top-left for BLUE,
                // top-right for ORANGE, bottom-left for RED, and bottom-right for GREEN. The face
                // therefore scales out from the same anchor as its box.
                float originX = nodeColor == NodeColor.BLUE || nodeColor == NodeColor.RED ? 0 : dice.getWidth();
                float originY = nodeColor == NodeColor.BLUE || nodeColor == NodeColor.ORANGE ? dice.getHeight() : 0;
                dice.setPosition(diceBg.getX() - 1 + (diceBg.getWidth() - dice.getWidth()) / 2, diceBg.getY() + 1 + (diceBg.getHeight() - dice.getHeight()) / 2);

                // These offsets grow with how far the box scale is above 1, and they vanish at
                // scale 1. For example, BLUE at scale 1.4 gives gapX = 0.4 * 5 = 2 and gapY = 0.4
                // * -5 = -2, while ORANGE at 1.4 gives -2.4 and -1.2.
                float gapX = (diceBg.getScaleX() - 1) * (nodeColor == NodeColor.BLUE ? 5 : nodeColor == NodeColor.RED ? 5 : nodeColor == NodeColor.GREEN ? -6 : -6);
                float gapY = (diceBg.getScaleY() - 1) * (nodeColor == NodeColor.BLUE ? -5 : nodeColor == NodeColor.ORANGE ? -3 : nodeColor == NodeColor.RED ? 7 : 7);
                dice.setPosition(dice.getX() + gapX, dice.getY() + gapY);
                dice.setOrigin(originX, originY);
                dice.setScale(diceBg.getScaleX(), diceBg.getScaleY());
                dice.draw(batch);
            } else {
                // An out-of-range value draws nothing on this frame and shows face 1 from the next
                // frame on.
                currentValue = 1;
            }
        }
    }

    /**
     * Returns 13 for every colour; the argument is ignored.
     */
    private float getGap(NodeColor nodeColor) {

        return 13;
    }

    /**
     * Tokens draw in slot order 1 to 4. Each token's glow is drawn right after it, so a later
     * token can cover an earlier token's glow.
     */
    private void drawToken(Batch batch) {
        if (token1 != null) {
            token1.draw(batch);
            if (enableHiglight) {
                higlight(batch, game.renderer, game.camera, token1);
            }
        }

        if (token2 != null) {
            token2.draw(batch);
            if (enableHiglight) {
                higlight(batch, game.renderer, game.camera, token2);
            }
        }

        if (token3 != null) {
            token3.draw(batch);
            if (enableHiglight) {
                higlight(batch, game.renderer, game.camera, token3);
            }

        }


        if (token4 != null) {
            token4.draw(batch);
            if (enableHiglight) {
                higlight(batch, game.renderer, game.camera, token4);
            }

        }
    }

    /**
     * Calls token.update on every call, then draws the token's glow only when its enable flag is
     * set. The renderer and camera are not used here.
     */
    public static void higlight(Batch batch, ShapeRenderer renderer, Camera camera, Token token) {
        token.update();
        if (token.enable) {
            token.glow.draw(batch);
        }
    }

    /**
     * Outlines the four slot rectangles. The batch is ended around the ShapeRenderer pass for the
     * same reason as in drawShade.
     */
    private void drawRect(Batch batch) {
        batch.end();
        game.renderer.setProjectionMatrix(game.camera.combined);
        game.renderer.begin(ShapeRenderer.ShapeType.Line);
        game.renderer.rect(rect1.x, rect1.y, rect1.width, rect1.height);
        game.renderer.rect(rect2.x, rect2.y, rect2.width, rect2.height);
        game.renderer.rect(rect3.x, rect3.y, rect3.width, rect3.height);
        game.renderer.rect(rect4.x, rect4.y, rect4.width, rect4.height);
        game.renderer.end();
        batch.begin();
    }


    /**
     * Moves the slots with the tray and re-centres each token in its slot, 10 px above centre. For
     * example, a tray at (100, 200) puts rect3 at (204, 302), and a 60 px token there lands at
     * (204 + 40 - 30, 302 + 40 - 30 + 10) = (214, 322).
     */
    public void setPosition(float x, float y) {
        super.setPosition(x, y);
        rect1.set(this.getX(), this.getY(), 80, 80);
        rect2.set(this.getX(), this.getY() + 102, 80, 80);
        rect3.set(this.getX() + 104, this.getY() + 102, 80, 80);
        rect4.set(this.getX() + 104, this.getY(), 80, 80);

        if (token1 != null) {
            token1.setPosition(rect1.x + rect1.width / 2 - token1.getWidth() / 2, rect1.y + rect1.height / 2 - token1.getHeight() / 2 + 10);
        }

        if (token2 != null) {
            token2.setPosition(rect2.x + rect2.width / 2 - token2.getWidth() / 2, rect2.y + rect2.height / 2 - token2.getHeight() / 2 + 10);

        }
        if (token3 != null) {
            token3.setPosition(rect3.x + rect3.width / 2 - token3.getWidth() / 2, rect3.y + rect3.height / 2 - token3.getHeight() / 2 + 10);
        }
        if (token4 != null) {
            token4.setPosition(rect4.x + rect4.width / 2 - token4.getWidth() / 2, rect4.y + rect4.height / 2 - token4.getHeight() / 2 + 10);
        }

        // Skin sprites are flipped only when they are not already flipped, so repeated setPosition
        // calls do not flip them back. RED flips vertically, ORANGE flips horizontally, and GREEN
        // flips both ways.
        switch (nodeColor) {
            case BLUE:
                cloud.setPosition(this.getX() - 40, this.getY() - 80);
                break;
            case RED:
                if (!cloud.isFlipY()) {
                    cloud.flip(false, true);
                }
                cloud.setPosition(this.getX() - 40, this.getY() + 180);
                break;
            case GREEN:
                if (!cloud.isFlipX()) {
                    cloud.flip(true, true);
                }
                cloud.setPosition(this.getX() + 90, this.getY() + 180);
                break;
            case ORANGE:
                if (!cloud.isFlipX()) {
                    cloud.flip(true, false);
                }
                cloud.setPosition(this.getX() + 90, this.getY() - 80);
                break;
        }
        // Builds a fresh dice box at the new position. resetArrow places the arrow from that box,
        // so it has to run after this.
        resetDice();


    }

    /**
     * Requires diceBg, so resetDice (through setPosition) must have run. Each call makes a new
     * arrow that yoyos forever (repeat count -1) toward the dice box: from the right for BLUE,
     * from the left for ORANGE, and from above, rotated 90 or -90, for RED and GREEN. Only the
     * BLUE tween is kept in arrowTween.
     */
    void resetArrow() {

        // With no colour set, nothing happens, and any earlier arrow and its tween are kept.
        if (nodeColor != null)
            switch (nodeColor) {
                case BLUE:
                    arrow = new Sprite(game.skin.getSprite("arrBlue"));
                    arrow.setOriginCenter();
                    arrow.setPosition(diceBg.getX() + diceBg.getWidth() + 50, diceBg.getY() - 35);
                    arrowTween = Tween.to(arrow, 8, 0.5f).target(diceBg.getX() + diceBg.getWidth()).repeatYoyo(-1, 0).start(game.tweenManager);
                    break;
                case RED:
                    arrow = new Sprite(game.skin.getSprite("arrRed"));
                    arrow.setOriginCenter();
                    arrow.setRotation(90);
                    arrow.setPosition(diceBg.getX() + 40, diceBg.getY() + diceBg.getHeight() + 50);
                    Tween.to(arrow, 7, 0.5f).target(diceBg.getY() + diceBg.getHeight()).repeatYoyo(-1, 0).start(game.tweenManager);
                    break;
                case GREEN:
                    arrow = new Sprite(game.skin.getSprite("arrGreen"));
                    arrow.setOriginCenter();
                    arrow.setRotation(-90);
                    arrow.setPosition(diceBg.getX(), diceBg.getY() + diceBg.getHeight() + 50);
                    Tween.to(arrow, 7, 0.5f).target(diceBg.getY() + diceBg.getHeight()).repeatYoyo(-1, 0).start(game.tweenManager);
                    break;
                case ORANGE:
                    arrow = new Sprite(game.skin.getSprite("arrOrange"));
                    arrow.setOriginCenter();
                    arrow.setPosition(diceBg.getX() - arrow.getWidth() - 50, diceBg.getY() - 35);
                    Tween.to(arrow, 8, 0.5f).target(diceBg.getX() - 50).repeatYoyo(-1, 0).start(game.tweenManager);
                    break;
            }
    }

    /**
     * Fills the first empty slot in the order 1 to 4 and gives the token an id of the colour name
     * plus the slot number, for example "BLUE3". The given sprite is resized to 60x60 at scale 1.3
     * in place. When all four slots are full, the token is dropped but the tray is still marked
     * active.
     */
    public void addToken(Sprite sprite, Sprite glow) {
        sprite.setSize(60, 60);
        sprite.setScale(1.3f);
        if (token1 == null) {
            token1 = new Token(sprite, glow, nodeColor);
            token1.setPosition(rect1.x + rect1.width / 2 - token1.getWidth() / 2, rect1.y + rect1.height / 2 - token1.getHeight() / 2 + 10);
            token1.id = nodeColor.toString() + "1";

        } else if (token2 == null) {
            token2 = new Token(sprite, glow, nodeColor);
            token2.setPosition(rect2.x + rect2.width / 2 - token2.getWidth() / 2, rect2.y + rect2.height / 2 - token2.getHeight() / 2 + 10);
            token2.id = nodeColor.toString() + "2";
        } else if (token3 == null) {
            token3 = new Token(sprite, glow, nodeColor);
            token3.setPosition(rect3.x + rect3.width / 2 - token3.getWidth() / 2, rect3.y + rect3.height / 2 - token3.getHeight() / 2 + 10);
            token3.id = nodeColor.toString() + "3";
        } else if (token4 == null) {
            token4 = new Token(sprite, glow, nodeColor);
            token4.setPosition(rect4.x + rect4.width / 2 - token4.getWidth() / 2, rect4.y + rect4.height / 2 - token4.getHeight() / 2 + 10);
            token4.id = nodeColor.toString() + "4";
        }
        isActiveTray = true;
    }

    /**
     * The id suffix picks the home slot, so "RED2" returns to rect2 if that slot is free. A taken
     * home slot falls through to the first free slot.
     */
    public void addTokenByAnimation(Token t) {
        if (t.id.equals(nodeColor.toString() + "1") && this.token1 == null) {
            this.token1 = t;
            setAnimation(this.token1, rect1);
        } else if (t.id.equals(nodeColor.toString() + "2") && this.token2 == null) {
            this.token2 = t;
            setAnimation(this.token2, rect2);
        } else if (t.id.equals(nodeColor.toString() + "3") && this.token3 == null) {
            this.token3 = t;
            setAnimation(this.token3, rect3);
        } else if (t.id.equals(nodeColor.toString() + "4") && this.token4 == null) {
            this.token4 = t;
            setAnimation(this.token4, rect4);
        } else {
            // The token's own slot is taken, so put it into the first free one
            System.err.println("Executing else part");
            // If all four slots are taken, t is not stored and no animation starts.
            if (this.token1 == null) {
                this.token1 = t;
                setAnimation(this.token1, rect1);
            } else if (this.token2 == null) {
                this.token2 = t;
                setAnimation(this.token2, rect2);
            } else if (this.token3 == null) {
                this.token3 = t;
                setAnimation(this.token3, rect3);
            } else if (this.token4 == null) {
                this.token4 = t;
                setAnimation(this.token4, rect4);
            }
        }

    }

    private void setAnimation(final Token token, Rectangle rect) {
        // Two 0.2 s tweens run in parallel: type 3 toward (1.4, 1.4), and type 1 toward the slot
        // centre raised by 10 px. The callback fires when the timeline completes.
        Timeline.createParallel().push(Tween.to(token, 3, 0.2f).target(1.4f, 1.4f))
                .push(Tween.to(token, 1, 0.2f).target(rect.x + rect.width / 2 - token.getWidth() / 2, rect.y + rect.height / 2 - token.getHeight() / 2 + 10)).setCallback(new TweenCallback() {
            @Override
            public void onEvent(int i, BaseTween<?> baseTween) {
                // Once the token is back in its slot, its move count restarts at zero and its
                // footprint is updated to the new spot.
                token.moveCount = 0;
                token.updateFootPrintPosition(game.tweenManager);
            }
        }).start(game.tweenManager);
    }


    public void setStartNode(Node node) {
        this.startNode = node;
    }


    /**
     * Records the colour only. The dice sprites, frame and cloud are laid out for this colour at
     * the next setPosition.
     */
    public void setDice(NodeColor nodeColor) {
        this.nodeColor = nodeColor;
    }


    /**
     * map and diceList are reused and emptied rather than replaced. With no colour set, both stay
     * empty and diceBg keeps whatever value it had.
     */
    private void resetDice() {
        if (map == null) {
            map = new HashMap<Integer, Sprite>();
        } else {
            map.clear();
        }

        if (diceList == null) {
            diceList = new ArrayList<Sprite>();
        } else {
            diceList.clear();
        }


        if (nodeColor != null) {

            // A new 62x62 box replaces any earlier one. Tweens that targeted the old diceBg object
            // no longer affect the visible box.
            diceBg = new Sprite(game.skin.getSprite("white-box"));
            diceBg.setSize(62, 62);

            // The box sits 140 px below the tray for BLUE and ORANGE and 265 px above it for RED
            // and GREEN. It is inset 40 px from the tray's x for BLUE and RED and 60 px for GREEN
            // and ORANGE.
            switch (nodeColor) {
                case BLUE:
                    diceBg.setPosition(this.getX() + 40, this.getY() - 140);

                    for (int i = 1; i < 7; i++) {
                        // BLUE faces use the names "1" to "6". RED, GREEN and ORANGE add the
                        // suffix "r", "g" or "o", as in "4g".
                        map.put(i, game.skin.getSprite("" + i));
                    }
                    initDiceList(game.skin.getRegion("dice4"));
                    break;
                case RED:
                    diceBg.setPosition(this.getX() + 40, this.getY() + 265);

                    for (int i = 1; i < 7; i++) {
                        map.put(i, game.skin.getSprite("" + i + "r"));
                    }
                    this.initDiceList(game.skin.getRegion("dice1"));
                    break;
                case GREEN:

                    diceBg.setPosition(this.getX() + 60, this.getY() + 265);

                    for (int i = 1; i < 7; i++) {
                        map.put(i, game.skin.getSprite("" + i + "g"));
                    }
                    initDiceList(game.skin.getRegion("dice3"));

                    break;
                case ORANGE:
                    diceBg.setPosition(this.getX() + 60, this.getY() - 140);

                    for (int i = 1; i < 7; i++) {
                        map.put(i, game.skin.getSprite("" + i + "o"));
                    }
                    initDiceList(game.skin.getRegion("dice2"));
                    break;
            }
            float originX = nodeColor == NodeColor.BLUE || nodeColor == NodeColor.RED ? 0 : diceBg.getWidth();
            float originY = nodeColor == NodeColor.BLUE || nodeColor == NodeColor.ORANGE ? diceBg.getHeight() : 0;
            diceBg.setOrigin(originX, originY);
            resetFrame();
        }
    }

    /**
     * Puts the frame 15 px to the left of the dice box for BLUE and RED, and 15 px to the right
     * for ORANGE and GREEN, then tints it with the colour's hex value. For example, a BLUE box at
     * x = 140 places the frame at 140 - width - 15.
     */
    private void resetFrame() {
        if (nodeColor != null && diceBg != null)
            switch (nodeColor) {
                case BLUE:
                    frame.setPosition(diceBg.getX() - frame.getWidth() - 15, diceBg.getY() - 7);
                    frame.setColor(Color.valueOf("#3f77be"));
                    break;
                case ORANGE:
                    frame.setPosition(diceBg.getX() + diceBg.getWidth() + 15, diceBg.getY() - 5);
                    frame.setColor(Color.valueOf("#f6a43b"));
                    break;
                case RED:
                    frame.setPosition(diceBg.getX() - frame.getWidth() - 15, diceBg.getY() - 7);
                    frame.setColor(Color.valueOf("#ff0000"));
                    break;
                case GREEN:
                    frame.setPosition(diceBg.getX() + diceBg.getWidth() + 15, diceBg.getY() - 6);
                    frame.setColor(Color.valueOf("#9fbd41"));
                    break;
            }
    }

    private void initDiceList(TextureRegion region) {
        // Cuts the strip into five equal columns on a single row, using integer division. A 320 px
        // strip gives five 64 px frames, and any remainder width left over from the division is
        // dropped.
        TextureRegion[][] split = region.split(region.getRegionWidth() / 5, region.getRegionHeight());
        for (int i = 0; i < split[0].length; i++) {
            diceList.add(new Sprite(split[0][i]));
            diceList.get(i).setAlpha(0);
        }
    }


    public boolean isDiceEnabled() {
        return isDiceEnabled;
    }

    public void setDiceEnabled(boolean v) {
        this.isDiceEnabled = v;
    }


    /**
     * Uses the box's bounding rectangle, which takes its current scale into account, so an
     * enlarged dice box also has a bigger touch area.
     */
    public boolean isTouchedOnDice(float x, float y) {
        return diceBg != null && diceBg.getBoundingRectangle().contains(x, y);
    }

    public void rollDice(final int targetValue, final RollListener rollListener) {
        // A call made while a roll is already running is ignored, including its listener.
        if (!isRolling) {
            SoundManager.dice();


            Timeline timeline = Timeline.createSequence();
            float duration = 0.1f;
            float scale = 1.2f;
            // Each frame gets four steps: set, set, a 0.1 s hold, set. With five frames the whole
            // roll takes 0.5 s. scale rises for k below size / 2 and then falls, so the five frames
            // use 1.2, 1.7, 2.2, 1.7, 1.2.
            for (int k = 0; k < diceList.size(); k++) {
                timeline.push(Tween.set(diceList.get(k), 5).target(1));
                timeline.push(Tween.set(diceList.get(k), 3).target(scale, scale));
                timeline.push(Tween.to(diceList.get(k), 3, duration).target(scale, scale));
                timeline.push(Tween.set(diceList.get(k), 5).target(0));

                if (k < diceList.size() / 2) {
                    scale += 0.5f;
                } else {
                    scale -= 0.5f;
                }
            }

            // Set before the timeline starts, so drawDice switches to the animation frames and any
            // overlapping rollDice call is refused.
            this.isRolling = true;

            timeline.setCallback(new TweenCallback() {
                @Override
                public void onEvent(int i, BaseTween<?> baseTween) {
                    isRolling = false;
                    // A targetValue of 0 picks a random face from 1 to 6 inclusive, and any other
                    // value is used as given. A value outside 1 to 6 still reaches the listener,
                    // while drawDice later shows 1.
                    currentValue = targetValue == 0 ? MathUtils.random(1, 6) : targetValue;

                    if (rollListener != null) {
                        rollListener.onRolled(currentValue);
                    }

                }
            });


            timeline.start(game.tweenManager);

        }
    }


    /**
     * Hands over the first token, in slot order, whose bounds contain the point and empties its
     * slot, so the caller now holds it. Returns null if no token is hit.
     */
    public Token getSelectedToken(float x, float y) {
        Token t = null;
        if (token1 != null && token1.getBoundingRectangle().contains(x, y)) {
            t = token1;
            token1 = null;

        } else if (token2 != null && token2.getBoundingRectangle().contains(x, y)) {
            t = token2;
            token2 = null;

        } else if (token3 != null && token3.getBoundingRectangle().contains(x, y)) {
            t = token3;
            token3 = null;

        } else if (token4 != null && token4.getBoundingRectangle().contains(x, y)) {
            t = token4;
            token4 = null;
        }
        return t;
    }

    /**
     * Takes the token in the lowest filled slot and empties that slot. Returns null when the tray
     * has no tokens.
     */
    public Token getFirstToken() {
        Token t = null;
        if (token1 != null) {
            t = token1;
            token1 = null;

        } else if (token2 != null) {
            t = token2;
            token2 = null;

        } else if (token3 != null) {
            t = token3;
            token3 = null;

        } else if (token4 != null) {
            t = token4;
            token4 = null;
        }
        return t;
    }


    public Node getStartNode() {
        return startNode;
    }


    public void setHiglightOn(boolean v) {
        this.enableHiglight = v;
    }

    public boolean isOnHighlight() {
        return this.enableHiglight;
    }

    /**
     * Counts the filled slots, from 0 to 4, without changing any of them.
     */
    public int getRemainingTokenCount() {
        int n = 0;
        if (token1 != null) n++;
        if (token2 != null) n++;
        if (token3 != null) n++;
        if (token4 != null) n++;
        return n;
    }


    public boolean turn() {
        return this.isMyTurn;
    }


    /**
     * diceBg must already exist, since both tweens here target it.
     */
    public void setTurn(boolean v) {
        // Only a true-to-false change tweens the box back to (1, 1); repeating setTurn(false) does
        // nothing to it.
        if (this.isMyTurn && !v) {
            Tween.to(diceBg, 3, 0.2f).target(1, 1).start(game.tweenManager);
        }
        this.isMyTurn = v;
        setDiceEnabled(isMyTurn);
        // Stops any running alphaTween and restores full opacity, so the tray is never left partly
        // faded across a turn change.
        if (alphaTween != null) {
            alphaTween.kill();
            alphaTween = null;
            setAlpha(1);
        }


        // Calling setTurn(true) during an ongoing turn restarts the clock and allows another
        // time-out report. Only the local player's seat vibrates and tweens the box toward (1.4,
        // 1.4).
        if (isMyTurn) {
            turnStartTime = System.currentTimeMillis();
            isNotified = false;
            if (isCurrentUserPlayerTurn()) {
                game.vibrate();
                Tween.to(diceBg, 3, 0.2f).target(1.4f, 1.4f).start(game.tweenManager);
            }
        }


    }

    /**
     * Checks whether this seat belongs to the local player, not whether it is the seat's turn;
     * callers combine it with isMyTurn. Online and FACEBOOK modes compare playerId with the online
     * id, and other modes compare it with "P1".
     */
    boolean isCurrentUserPlayerTurn() {
        final String myId;
        Mode mode = game.getGameScreen().getMode();

        if (mode == Mode.ONLINE_SERVER || mode == Mode.ONLINE || mode == Mode.FACEBOOK) {
            myId = game.getOnlineId();
        } else {
            myId = "P1";
        }
        // In NORMAL mode, every seat counts as the local player, so the check always passes.
        return mode == Mode.NORMAL || (this.playerId != null && myId != null && myId.equals(this.playerId));
    }

    public void setPlayerDetials(String playerId, String playerName, Sprite image) {
        this.playerId = playerId;
        // Names of 15 characters or fewer are kept as they are. Longer names are cut to their
        // first 14 characters, so a 20-character name is shown with 14. A null name stays null.
        this.playerName = playerName == null || playerName.length() <= 15 ? playerName : playerName.substring(0, 14);
        this.playerImage = image;
    }

    /**
     * Draws the pending dice values as 40x40 faces spaced 43 px apart. BLUE and RED run rightwards
     * from 185 px past the frame's x, so the third value (i = 2) lands at frame x + 271. GREEN and
     * ORANGE run leftwards from 150 px before it.
     */
    public void drawMoves(final Batch batch, ArrayList<Integer> moves) {
        if (isMyTurn) {
            if (moves != null && moves.size() > 0)
                for (int i = 0; i < moves.size(); i++) {
                    switch (nodeColor) {
                        case BLUE:
                            batch.draw(map.get(moves.get(i)), frame.getX() + 185 + i * 43, frame.getY() + 15, 40, 40);
                            break;
                        case RED:
                            batch.draw(map.get(moves.get(i)), frame.getX() + 185 + i * 43, frame.getY() + 5, 40, 40);
                            break;
                        case GREEN:
                            batch.draw(map.get(moves.get(i)), frame.getX() - 150 - i * 43, frame.getY() + 5, 40, 40);
                            break;
                        case ORANGE:
                            batch.draw(map.get(moves.get(i)), frame.getX() - 150 - i * 43, frame.getY() + 15, 40, 40);
                            break;

                    }
                }
        }
    }


    public String getPlayerName() {
        return playerName;
    }

    public String getPlayerId() {
        return playerId;
    }

    public Sprite getPlayerImage() {
        return playerImage;
    }

    /**
     * Reskins every token that is present, keeping it in its slot. Empty slots are skipped.
     */
    public void updateTokens(Sprite sprite) {
        if (token1 != null) {
            token1 = restyle(token1, sprite);
        }
        if (token2 != null) {
            token2 = restyle(token2, sprite);
        }
        if (token3 != null) {
            token3 = restyle(token3, sprite);
        }
        if (token4 != null) {
            token4 = restyle(token4, sprite);
        }
    }

    /**
     * Builds a copy of the new sprite with the token's size, scale, rotation and position, then
     * copies it into the token. The same Token object is returned, so fields such as id are kept.
     */
    private Token restyle(Token token, Sprite sprite) {
        Sprite s = new Sprite(sprite);
        s.setSize(token.getWidth(), token.getHeight());
        s.setScale(token.getScaleX(), token.getScaleY());
        s.setRotation(token.getRotation());
        s.setPosition(token.getX(), token.getY());
        token.set(s);
        return token;
    }

    /**
     * The index is zero-based: 0 to 3 map to token1 to token4, and any other index returns null.
     * Unlike getFirstToken, this leaves the slot filled.
     */
    public Token getToken(int i) {
        Token token;
        switch (i) {
            case 0:
                token = this.token1;
                break;
            case 1:
                token = this.token2;
                break;
            case 2:
                token = this.token3;
                break;
            case 3:
                token = this.token4;
                break;
            default:
                token = null;
        }
        return token;
    }

    /**
     * A null sprite empties slot i. Unlike addToken, this sets no token id and does not mark the
     * tray active. An index outside 0 to 3 changes nothing, though a non-null sprite is still
     * resized.
     */
    public void setToken(int i, Sprite sprite, Sprite glow) {
        if (sprite != null) {
            sprite.setSize(60, 60);
            sprite.setScale(1.3f);
        }

        if (i == 0) {
            if (sprite == null) {
                token1 = null;
            } else {
                token1 = new Token(sprite, glow, nodeColor);
                token1.setPosition(rect1.x + rect1.width / 2 - token1.getWidth() / 2, rect1.y + rect1.height / 2 - token1.getHeight() / 2 + 10);
            }
        } else if (i == 1) {
            if (sprite == null) {
                token2 = null;
            } else {
                token2 = new Token(sprite, glow, nodeColor);
                token2.setPosition(rect2.x + rect2.width / 2 - token2.getWidth() / 2, rect2.y + rect2.height / 2 - token2.getHeight() / 2 + 10);
            }
        } else if (i == 2) {
            if (sprite == null) {
                token3 = null;
            } else {
                token3 = new Token(sprite, glow, nodeColor);
                token3.setPosition(rect3.x + rect3.width / 2 - token3.getWidth() / 2, rect3.y + rect3.height / 2 - token3.getHeight() / 2 + 10);
            }
        } else if (i == 3) {
            if (sprite == null) {
                token4 = null;
            } else {
                token4 = new Token(sprite, glow, nodeColor);
                token4.setPosition(rect4.x + rect4.width / 2 - token4.getWidth() / 2, rect4.y + rect4.height / 2 - token4.getHeight() / 2 + 10);
            }
        }
    }

    public void setPlayerImage(Sprite sprite) {
        this.playerImage = sprite;
    }

    /**
     * Clearing the id also resets the shown face to 1 and the time-out count to 0.
     */
    public void setPlayerId(String playerId) {
        this.playerId = playerId;
        if (this.playerId == null) {
            this.currentValue = 1;
            this.turnEllapsed = 0;
        }
    }

    public void setPlayerName(String playerName) {
        this.playerName = playerName == null || playerName.length() <= 15 ? playerName : playerName.substring(0, 14);
    }

    public void setOnlineImage(boolean b) {
        this.isOnlineImage = b;
    }

    public boolean isOnlineImage() {
        return this.isOnlineImage;
    }

    public int getCurrentDiceValue() {
        return this.currentValue;
    }

    public NodeColor getNodeColor() {
        return nodeColor;
    }

    /**
     * A null or empty message shows nothing. Each call restarts the 5000 ms display window, so a
     * newer message replaces the older one.
     */
    public void say(String message) {
        this.messageToSay = message;
        messageRecivedTime = System.currentTimeMillis();
    }
}

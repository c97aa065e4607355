/*
 * Checks, on the live game, how the board lays out its four trays and how a tray hands out, takes
 * back and restyles its tokens. It also checks how a tray trims player names, resets its dice and
 * shows a message cloud. Each test body runs on the render thread through onRender, against the
 * fresh board that GameTest builds before each test.
 */
package com.renreto.ludo.model;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.math.Vector2;
import com.renreto.ludo.model.Node.NodeColor;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.*;

class BoardTest extends GameTest {

    /**
     * Compares centres rather than corners, so each expected point is independent of the token's
     * size.
     */
    static Vector2 centre(Sprite sprite) {
        return sprite.getBoundingRectangle().getCenter(new Vector2());
    }

    @Test
    void startLaysOutFourPlayersWithTheirTokensInTheirSlots() {
        // Slot centres from the tray's corner: bottom-left, top-left, top-right, bottom-right.
        final float[][] slots = {{40, 50}, {40, 152}, {144, 152}, {144, 50}};
        onRender(() -> {
            Board board = board();
            assertEquals(4, board.trays.length);
            for (NodeColor color : NodeColor.values()) {
                Tray tray = board.trays[color.ordinal()];
                assertEquals(color, tray.getNodeColor());
                assertEquals("P" + (color.ordinal() + 1), tray.getPlayerId());
                assertEquals(4, tray.getRemainingTokenCount());
                for (int i = 0; i < 4; i++) {
                    Token token = tray.getToken(i);
                    // Ids are the colour name followed by the 1-based slot, so BLUE's third token
                    // is "BLUE3".
                    assertEquals(color.toString() + (i + 1), token.id);
                    // For BLUE, whose tray sits at (52, 333), token 1 should be centred at (92,
                    // 383).
                    assertEquals(new Vector2(tray.getX() + slots[i][0], tray.getY() + slots[i][1]), centre(token));
                }
            }
        });
    }

    @Test
    void touchedTokenLeavesItsSlotAndMissesGiveNull() {
        onRender(() -> {
            Tray blue = board().trays[0];
            Token second = blue.getToken(1);
            // This point lies midway between the four slot centres, so it should hit no token.
            assertNull(blue.getSelectedToken(blue.getX() + 92, blue.getY() + 100));
            Vector2 c = centre(second);
            assertSame(second, blue.getSelectedToken(c.x, c.y));
            // A picked token leaves its slot, so the same point now misses and only 3 tokens
            // remain.
            assertNull(blue.getToken(1));
            assertNull(blue.getSelectedToken(c.x, c.y));
            assertEquals(3, blue.getRemainingTokenCount());
            // Two calls are expected to give the tokens in slot order with the emptied slot 1
            // skipped, so each call must also take its token out.
            assertEquals("BLUE1", blue.getFirstToken().id);
            assertEquals("BLUE3", blue.getFirstToken().id);
        });
    }

    @Test
    void tokenGoesBackToItsOwnSlotOrTheFirstFreeOne() {
        onRender(() -> {
            Tray blue = board().trays[0];
            Token first = blue.getToken(0);
            Vector2 home = centre(first);
            assertSame(first, blue.getSelectedToken(home.x, home.y));
            // Sends the token away with some progress, then expects addTokenByAnimation to tween
            // it back into slot 0 within a second and reset moveCount to 0.
            first.setPosition(300, 600);
            first.moveCount = 9;
            blue.addTokenByAnimation(first);
            runTweens(1);
            assertSame(first, blue.getToken(0));
            assertEquals(home, centre(first));
            assertEquals(0, first.moveCount);

            // BLUE2 comes back while a new token holds its slot: it takes the free slot 1.
            Token second = blue.getSelectedToken(centre(blue.getToken(1)).x, centre(blue.getToken(1)).y);
            // A new token made from BLUE2's look now fills slot 1.
            blue.setToken(1, new Sprite(second), second.glow);
            // Takes slot 0's token out, so slot 0 is the only free slot when BLUE2 comes back.
            blue.getFirstToken();
            blue.addTokenByAnimation(second);
            runTweens(1);
            assertSame(second, blue.getToken(0));
            assertEquals(home, centre(second));
        });
    }

    @Test
    void playerDetailsCutLongNamesAndClearingTheIdResetsTheDice() {
        onRender(() -> {
            Tray red = board().trays[1];
            // A 15-character name is kept whole, while a 16-character one comes back as its first
            // 14 characters; a null profile sprite is accepted.
            red.setPlayerDetials("P2", "Fifteen letters", null);
            assertEquals("Fifteen letters", red.getPlayerName());
            red.setPlayerDetials("P2", "Sixteen letters!", null);
            assertEquals("Sixteen letter", red.getPlayerName());

            // A non-zero first argument is expected to fix the roll, so 4 shows after a second of
            // tweens; Board passes 0 for a random roll.
            red.rollDice(4, null);
            runTweens(1);
            assertEquals(4, red.getCurrentDiceValue());
            // Clearing the player id is expected to set the dice face back to 1.
            red.setPlayerId(null);
            assertEquals(1, red.getCurrentDiceValue());
        });
    }

    @Test
    void updateTokensChangesTheirLookInPlace() {
        onRender(() -> {
            Tray blue = board().trays[0];
            Token token = blue.getToken(3);
            Vector2 place = centre(token);
            Sprite red = game.skin.getSprite("tokenRed");
            // The token should keep its identity, slot and centre, and take only the texture
            // region of the red sprite.
            blue.updateTokens(red);
            assertSame(token, blue.getToken(3));
            assertEquals(red.getRegionX(), token.getRegionX());
            assertEquals(place, centre(token));
        });
    }

    @Test
    void saidMessageShowsInTheCloudForFiveSeconds() throws InterruptedException {
        // The cloud's fill colour as 0xRRGGBB, in the same form that pixel returns.
        final int cloud = 0xfff8c0;
        // Inside the top edge of BLUE's cloud, which starts 40 left of and 80 below its tray.
        final int x = (int) board().trays[0].getX() + 30;
        final int y = (int) board().trays[0].getY() + 5;
        onRender(() -> {
            // pixel renders a new frame, so the second read already includes the cloud drawn after
            // say.
            assertNotEquals(cloud, pixel(x, y));
            board().trays[0].say("Hello");
            assertEquals(cloud, pixel(x, y));
            // The cloud's black text leaves the shared font as it found it.
            assertEquals(Color.WHITE, game.ar21.getColor());
        });
        // The sleep runs off the render thread, so frames keep coming; 5.2 s passes the cloud's
        // five seconds with some margin.
        Thread.sleep(5200);
        onRender(() -> assertNotEquals(cloud, pixel(x, y)));
    }
}

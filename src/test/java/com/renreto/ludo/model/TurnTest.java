/*
 * Checks turn flow on the live game: rolling the dice, passing after a roll that is not a six,
 * taking a token out of the yard on a six, time-outs, and which trays accept local input online.
 * Most tests advance time with runTweens inside one render-thread task, so each timed step happens
 * exactly when the test asks for it. The time-out test instead sleeps in real time while frames
 * keep running.
 */
package com.renreto.ludo.model;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Vector2;
import com.renreto.ludo.screens.GameScreen;
import com.renreto.ludo.screens.Mode;
import com.renreto.ludo.utils.TimerAnimation;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.*;

class TurnTest extends GameTest {

    /**
     * The board's turn index, each tray's turn flag and each tray's dice must all agree: only the
     * current tray is marked and has its dice enabled.
     */
    static void assertTurnOf(int index) {
        Board board = board();
        assertEquals(index, board.turn);
        for (int i = 0; i < 4; i++) {
            assertEquals(i == index, board.trays[i].turn());
            assertEquals(i == index, board.trays[i].isDiceEnabled());
        }
    }

    @Test
    void touchOnTheDiceRollsOnceAndGivesTheBoardTheValue() {
        onRender(() -> {
            Board board = board();
            Tray blue = board.trays[0];
            assertTurnOf(0);
            // The touch starts a roll and disables the dice. A second rollDice call during that
            // roll is expected to be ignored, so its listener never fires.
            touchBlueDice();
            assertFalse(blue.isDiceEnabled());
            final int[] calls = {0};
            blue.rollDice(0, value -> calls[0]++);
            runTweens(1);
            assertEquals(0, calls[0]);
            // After a second the roll has ended and Board's listener has recorded exactly one
            // value from 1 to 6, matching the dice face.
            assertTrue(board.isRolled);
            assertEquals(1, board.moves.size());
            int value = board.moves.get(0);
            assertTrue(value >= 1 && value <= 6);
            assertEquals(value, blue.getCurrentDiceValue());
        });
    }

    @Test
    void anythingButASixPassesTheTurnASecondLater() {
        onRender(() -> {
            nextRollIsSix(false);
            touchBlueDice();
            // The roll ends within the first second and leaves BLUE's turn in place. The
            // one-second delayed pass then fires within the next 1.1 s, handing the turn to RED
            // and clearing isRolled and moves.
            runTweens(1);
            assertEquals(0, board().turn);
            runTweens(1.1f);
            assertTurnOf(1);
            assertFalse(board().isRolled);
            assertTrue(board().moves.isEmpty());
        });
    }

    @Test
    void aSixLetsATouchedTokenLeaveTheYardForTheStartSquare() {
        onRender(() -> {
            Board board = board();
            Tray blue = board.trays[0];
            Token token = blue.getToken(2);
            Vector2 c = token.getBoundingRectangle().getCenter(new Vector2());
            // Before any roll the tray is not highlighting, so touching a token leaves it in slot
            // 2.
            touch(c.x, c.y);
            assertSame(token, blue.getToken(2));

            nextRollIsSix(true);
            touchBlueDice();
            // A six with all four tokens still in the yard enables each of them and turns the
            // highlight on.
            runTweens(1);
            assertEquals(6, blue.getCurrentDiceValue());
            assertTrue(blue.isOnHighlight());
            assertTrue(token.enable);

            // Picking the token sets isMoving on the board, so the screen refuses touches until
            // the move ends.
            touch(c.x, c.y);
            assertNull(blue.getToken(2));
            assertFalse(game.getGameScreen().canMakeMove());
            // The half-second tween ends within this step. BLUE's start square is column 6, row 1,
            // so its centre is (0 + 6 * 48 + 24, 280 + 48 + 24) = (312, 352). The tween's callback
            // clears isMoving and passes the turn to RED.
            runTweens(1);
            Node start = blue.getStartNode();
            assertEquals(new Vector2(start.x, start.y), token.getBoundingRectangle().getCenter(new Vector2()));
            assertTrue(board.tokens.contains(token));
            assertTrue(game.getGameScreen().canMakeMove());
            assertTurnOf(1);
            assertFalse(blue.isOnHighlight());
        });
    }

    @Test
    void timeOutPassesTheTurnAndALateRollIsDropped() {
        onRender(() -> {
            // The time-out passes the turn to RED while BLUE's dice is still rolling. When that
            // roll ends, Board sees BLUE is no longer current and drops the value, so nothing is
            // recorded and no second pass happens.
            touchBlueDice();
            game.getGameScreen().onTimeEllapsed();
            runTweens(1);
            runTweens(1.1f);
            assertTurnOf(1);
            assertFalse(board().isRolled);
            assertTrue(board().moves.isEmpty());
        });
    }

    @Test
    void aTurnLeftAloneTimesOutAfterFifteenSecondsOnce() throws InterruptedException {
        // Real time with frames running: at 14 s the 15-second turn is not yet up. At 16 s it has
        // passed exactly once, since RED has had only about one second.
        Thread.sleep(14000);
        onRender(() -> assertTurnOf(0));
        Thread.sleep(2000);
        onRender(() -> assertTurnOf(1));
    }

    @Test
    void timerAnswersFalseOnceTheTimeIsUp() {
        onRender(() -> {
            SpriteBatch batch = new SpriteBatch();
            batch.begin();
            long now = System.currentTimeMillis();
            // With one second left the ring is drawn and the batch is begun again afterwards. 1 ms
            // past the limit, left is 15000 - 15001 = -1, so the call answers false.
            assertTrue(new TimerAnimation().draw(game, batch, 100, 100, 35, now - 14000, 15000));
            assertTrue(batch.isDrawing());
            assertFalse(new TimerAnimation().draw(game, batch, 100, 100, 35, now - 15001, 15000));
            batch.end();
            batch.dispose();
        });
    }

    @Test
    void onlineOnlyTheSignedInPlayersTrayIsLocal() {
        onRender(() -> {
            // In NORMAL mode every tray takes local input.
            for (Tray tray : board().trays) {
                assertTrue(tray.isCurrentUserPlayerTurn());
            }
            // Online, only the tray whose player id matches the signed-in id is local; "P3" is
            // GREEN, at index 2.
            game.setOnlineId("P3");
            game.setScreen(new GameScreen(game, Mode.ONLINE));
            try {
                for (int i = 0; i < 4; i++) {
                    assertEquals(i == 2, board().trays[i].isCurrentUserPlayerTurn());
                }
                // BLUE's tray is not local, so the touch is ignored and its dice stays enabled.
                touchBlueDice();
                assertTrue(board().trays[0].isDiceEnabled());
            } finally {
                // Clears the shared game's id so later tests start without a signed-in player.
                game.setOnlineId(null);
            }
        });
    }
}

/*
 * Test harness that starts a single LudoGame in a hidden desktop window on its own thread. Each
 * test body is passed to the render thread with onRender, which waits for it, so GL and board
 * state are used only from the thread that owns them. Before each test a fresh NORMAL GameScreen
 * is set, and its show builds a new Board with BLUE to move. The helpers drive the game the way a
 * player would: touch goes through the input processor, runTweens advances the tween clock by
 * hand, nextRollIsSix seeds the dice, and pixel reads back what the screen draws.
 */
package com.renreto.ludo.model;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3Application;
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3ApplicationConfiguration;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.glutils.FrameBuffer;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.RandomXS128;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.utils.ScreenUtils;
import com.renreto.ludo.LudoGame;
import com.renreto.ludo.screens.GameScreen;
import com.renreto.ludo.screens.Mode;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * Starts the real game once in a hidden window and runs the test bodies on its render thread,
 * each on a new NORMAL match.
 */
abstract class GameTest {
    static LudoGame game;

    @BeforeAll
    static void startGame() throws InterruptedException {
        // The game is static, so test classes after the first reuse the running window instead of
        // opening another one.
        if (game != null) {
            return;
        }
        final CountDownLatch created = new CountDownLatch(1);
        // The latch is released only after super.create, so the skin, camera and tween manager
        // exist before any test runs.
        game = new LudoGame() {
            @Override
            public void create() {
                super.create();
                created.countDown();
            }
        };
        final Lwjgl3ApplicationConfiguration config = new Lwjgl3ApplicationConfiguration();
        config.setWindowedMode(450, 800);
        config.setInitialVisible(false);
        // The Lwjgl3Application constructor runs the main loop and returns only when the app
        // exits, so it gets its own thread. The thread is a daemon so that it does not keep the
        // JVM alive after the tests finish.
        Thread thread = new Thread(() -> new Lwjgl3Application(game, config));
        thread.setDaemon(true);
        thread.start();
        assertTrue(created.await(60, TimeUnit.SECONDS), "the game did not start");
    }

    @BeforeEach
    void newMatch() {
        // setScreen calls show on the new screen, which builds a new Board; every test therefore
        // starts at BLUE's turn with full trays.
        onRender(() -> game.setScreen(new GameScreen(game, Mode.NORMAL)));
    }

    static void onRender(final Runnable body) {
        final CountDownLatch done = new CountDownLatch(1);
        // The array carries a throwable out of the lambda back to the waiting test thread.
        final Throwable[] failure = new Throwable[1];
        Gdx.app.postRunnable(() -> {
            try {
                body.run();
            } catch (Throwable t) {
                failure[0] = t;
            }
            done.countDown();
        });
        try {
            assertTrue(done.await(30, TimeUnit.SECONDS), "the render thread did not run the test");
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
        // Errors, including failed assertions, are rethrown unchanged so the test reports the real
        // failure; any other throwable is wrapped.
        if (failure[0] instanceof Error) {
            throw (Error) failure[0];
        } else if (failure[0] != null) {
            throw new RuntimeException(failure[0]);
        }
    }

    static Board board() {
        return game.getGameScreen().board;
    }

    /**
     * A touch at a world point, through the screen's input processor as a click would come.
     */
    static void touch(float x, float y) {
        // project gives window coordinates with y up, but touchDown expects y measured down from
        // the top, so y is flipped against the window height.
        Vector3 p = game.camera.project(new Vector3(x, y, 0));
        Gdx.input.getInputProcessor().touchDown(Math.round(p.x), Gdx.graphics.getHeight() - Math.round(p.y), 0, 0);
    }

    static void touchBlueDice() {
        Tray blue = board().trays[0];
        // A point 71 right of and 109 below BLUE's tray corner, where the tests expect BLUE's dice
        // to be touched.
        touch(blue.getX() + 71, blue.getY() - 109);
    }

    static void runTweens(float seconds) {
        // Advances every tween by the given seconds in one step. Test bodies run inside a single
        // render-thread task, so no frame updates the tweens in between.
        game.tweenManager.update(seconds);
    }

    /**
     * Seeds the dice so that the next random roll is, or is not, a six.
     */
    static void nextRollIsSix(boolean six) {
        // Counts seeds up from 0 until a generator with that seed gives a first nextInt(6) that is
        // 5 when a six is wanted, or anything else when it is not. setSeed then makes
        // MathUtils.random repeat that same sequence.
        long seed = 0;
        while ((new RandomXS128(seed).nextInt(6) == 5) != six) {
            seed++;
        }
        MathUtils.random.setSeed(seed);
    }

    /**
     * The colour, as 0xRRGGBB, that the game screen shows at a world point.
     */
    static int pixel(int x, int y) {
        // The buffer matches the 720 x 1280 world, so after begin sets the viewport, a world point
        // is read back as the same pixel, with the origin at the bottom left in both.
        FrameBuffer fbo = new FrameBuffer(Pixmap.Format.RGBA8888, 720, 1280, false);
        fbo.begin();
        game.getGameScreen().render(0);
        byte[] rgba = ScreenUtils.getFrameBufferPixels(x, y, 1, 1, false);
        fbo.end();
        fbo.dispose();
        // Java bytes are signed, so each one is masked: 0xf8 is read as -8 and becomes 248 after &
        // 0xff. The alpha byte is dropped.
        return (rgba[0] & 0xff) << 16 | (rgba[1] & 0xff) << 8 | (rgba[2] & 0xff);
    }
}

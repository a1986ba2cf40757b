/*
 * Drives one MIDlet, started once for the class, through a player's session: logo, music prompt,
 * main menu, story, continue, a shot, the in-game menu, help, settings and exit. The tests share
 * the running phone, so each starts on the scene, menu cursor and held level and score that the
 * test before left. NAME_ASCENDING with zero-padded numbers keeps them in that order. Keys go
 * through press, and private state is read by reflection through Phone.
 */
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.concurrent.atomic.AtomicReference;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Player;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/**
 * The jobs a player runs, in order, on one running MIDlet: each test starts where the one before
 * it left the phone.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class GameFlowTest {
    private static final int SELECT = -5;
    private static final int LEFT_SOFT = -6;
    private static final int RIGHT_SOFT = -7;
    private static GameState game;

    @BeforeClass
    public static void startMidlet() {
        game = Phone.start();
    }

    /**
     * Scene ids as these tests use them: 10 logo, 13 music prompt, 11 main menu, 16 story, 14
     * stage, 17 help, 19 settings.
     */
    private static int scene() {
        return (Integer) Phone.field(game, "sceneId");
    }

    private static MenuScreen menu() {
        return (MenuScreen) Phone.field(game, "menu");
    }

    private static GameScene gameScene() {
        return (GameScene) Phone.field(game, "gameScene");
    }

    private static Player player() {
        return (Player) Phone.field(GameState.music, "player");
    }

    // Sends a key and waits until paint has carried out the action it queued.
    private static void press(int key) throws InterruptedException {
        game.keyPressed(key);
        Phone.waitFor("key " + key, () -> (Integer) Phone.field(game, "subState") == 0);
    }

    private static void waitForScene(int id, String field) throws InterruptedException {
        // Checks the scene's field as well as the id, so the test goes on only once both are set.
        Phone.waitFor("scene " + id, () -> scene() == id && Phone.field(game, field) != null);
    }

    // A loop thread changes the scene while repaints arrive: paints from a second thread meanwhile.
    private static void waitForSceneWhilePainting(int id, String field) throws InterruptedException {
        Graphics graphics = Image.createImage(128, 160).getGraphics();
        AtomicReference<Throwable> failure = new AtomicReference<>();
        Thread painter = new Thread(() -> {
            while (failure.get() == null && !Thread.currentThread().isInterrupted()) {
                try {
                    game.paint(graphics);
                } catch (Throwable e) {
                    failure.set(e);
                }
            }
        });
        painter.start();
        try {
            waitForScene(id, field);
        } finally {
            // Interrupt ends the loop, and join makes sure no paint from this thread runs on into
            // the next step.
            painter.interrupt();
            painter.join();
        }
        // A paint failure is reported here, after the wait, with the thrown error as its cause; a
        // timeout in the wait is reported instead.
        if (failure.get() != null) {
            throw new AssertionError("paint failed during the scene change", failure.get());
        }
    }

    private static void pickInGameItem(int item) throws InterruptedException {
        press(LEFT_SOFT);
        // Each 56 moves the in-game menu cursor down one from Resume, so item is an index into
        // Resume, Restart, Help, Settings, Main menu.
        for (int i = 0; i < item; i++) {
            press(56);
        }
        press(SELECT);
    }

    private static void leaveGame() throws InterruptedException {
        pickInGameItem(4);
        waitForSceneWhilePainting(11, "menu");
    }

    @Test
    public void t01_startShowsLogoThenMusicPrompt() throws Exception {
        assertEquals(10, scene());
        waitForScene(13, "splash");
    }

    @Test
    public void t02_musicPromptSelectTurnsMusicOn() throws Exception {
        // Select at the music prompt answers yes: the main menu comes up and the music player is
        // started.
        press(SELECT);
        assertEquals(11, scene());
        assertTrue(SettingsScreen.musicEnabled);
        assertEquals(Player.STARTED, player().getState());
    }

    @Test
    public void t03_menuKeysMoveTheCursor() throws Exception {
        press(54);
        assertEquals(1, menu().cursor);
        press(52);
        assertEquals(0, menu().cursor);
    }

    @Test
    public void t04_newStoryStartsLevelOne() throws Exception {
        GameState.level = 5;
        GameState.score = 40;
        press(SELECT);
        assertEquals(16, scene());
        assertEquals(1, GameState.level);
        assertEquals(0, GameState.score);
        // Left alone, the story ends by itself and the game starts.
        waitForSceneWhilePainting(14, "gameScene");
        // Still 0 once the stage is built, so the stage does not bring back the old score.
        assertEquals(0, GameState.score);

        // Back at the menu the cursor is on New story again, so select replays the story and the
        // right soft key skips it straight into stage 1.
        leaveGame();
        press(SELECT);
        press(RIGHT_SOFT);
        assertEquals(14, scene());
        assertEquals(1, GameState.level);
    }

    @Test
    public void t05_continueStartsFromTheSaveOrWhatIsHeld() throws Exception {
        leaveGame();
        GameState.level = 4;
        GameState.score = 70;
        assertContinueStartsAt(4, 70);

        // This time a save of 9 and 450 is written and the held values are then changed, so
        // Continue must take the save over what is held.
        leaveGame();
        GameState.level = 9;
        GameState.score = 450;
        SaveData.saveGame();
        GameState.level = 2;
        GameState.score = 5;
        assertContinueStartsAt(9, 450);
    }

    private static void assertContinueStartsAt(int level, int score) throws InterruptedException {
        // One 54 from the first entry reaches Continue, which goes straight to the stage with no
        // story.
        press(54);
        press(SELECT);
        assertEquals(14, scene());
        assertEquals(level, GameState.level);
        assertEquals(score, GameState.score);
    }

    @Test
    public void t06_aimedShotLandsOnTheField() throws Exception {
        GameScene stage = gameScene();
        int before = bubbles(stage);
        int score = GameState.score;
        // 52 turns the aim one AIM_STEP left, from 90 to 95.
        press(52);
        assertEquals(95, stage.angle);
        press(SELECT);
        // The bubble moves only in paint, so this relies on the running MIDlet's repaints.
        Phone.waitFor("the shot to land", () -> !stage.flying);
        // Either the bubble stuck and added one, or it burst a group, which raises the score and
        // can lower the count.
        assertTrue(bubbles(stage) == before + 1 || GameState.score > score);
    }

    private static int bubbles(GameScene stage) {
        int count = 0;
        for (int[] row : stage.grid) {
            for (int cell : row) {
                count += cell == 0 ? 0 : 1;
            }
        }
        return count;
    }

    @Test
    public void t07_inGameHelpAndSettingsResumeTheStage() throws Exception {
        GameScene stage = gameScene();
        // Help is item 2 and Settings item 3; select in each returns to the same stage object, not
        // a rebuilt one.
        pickInGameItem(2);
        waitForSceneWhilePainting(17, "helpScene");
        press(SELECT);
        assertEquals(14, scene());
        assertSame(stage, gameScene());

        pickInGameItem(3);
        waitForSceneWhilePainting(19, "settingsScene");
        press(SELECT);
        assertEquals(14, scene());
        assertSame(stage, gameScene());

        // Leaving for the menu stops the game music before the menu music starts.
        Player gameMusic = player();
        leaveGame();
        assertEquals(Player.CLOSED, gameMusic.getState());
        // The menu's player can appear after the scene change, so it is waited for.
        Phone.waitFor("the menu music", () -> player() != null);
        assertNotSame(gameMusic, player());
        assertEquals(Player.STARTED, player().getState());
    }

    @Test
    public void t08_helpFromMenuScrollsAndGoesBack() throws Exception {
        // Two presses from the first entry reach Help at index 2.
        press(54);
        press(54);
        press(SELECT);
        waitForScene(17, "helpScene");
        Object help = Phone.field(game, "helpScene");
        // 56 scrolls down, lowering scrollY, and 50 brings it back to the top value.
        int top = (Integer) Phone.field(help, "scrollY");
        press(56);
        assertTrue((Integer) Phone.field(help, "scrollY") < top);
        press(50);
        assertEquals(top, Phone.field(help, "scrollY"));
        press(SELECT);
        assertEquals(11, scene());
    }

    @Test
    public void t09_settingsFromMenuTurnMusicOffAndOn() throws Exception {
        press(54);
        press(SELECT);
        waitForScene(19, "settingsScene");
        // The right soft key leaves with music off and select leaves with it on; the cursor stays
        // on Settings, so the next select reopens it.
        press(RIGHT_SOFT);
        assertEquals(11, scene());
        assertFalse(SettingsScreen.musicEnabled);

        press(SELECT);
        waitForScene(19, "settingsScene");
        press(SELECT);
        assertEquals(11, scene());
        assertTrue(SettingsScreen.musicEnabled);
    }

    @Test
    public void t10_exitPrintsLevelAndScoreAndDestroysTheMidlet() throws Exception {
        // The cursor is still on Settings, so one press reaches Exit at index 4.
        press(54);
        assertEquals(4, menu().cursor);
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        // Standard output is captured to read what exit prints, and restored in finally even if
        // the wait times out.
        System.setOut(new PrintStream(printed, true));
        try {
            // Called directly rather than through press: this waits for the MIDlet's static
            // instance to be cleared, not for subState.
            game.keyPressed(SELECT);
            Phone.waitFor("the MIDlet to be destroyed", () -> Phone.field(GameMIDlet.class, "instance") == null);
        } finally {
            System.setOut(out);
        }
        // Expects the held level, eight dashes, then the score at the start of the output.
        assertTrue(printed.toString().startsWith(GameState.level + "--------" + GameState.score));
    }
}

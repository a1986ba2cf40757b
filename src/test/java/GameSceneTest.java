/*
 * Checks a stage's rules by building GameScenes directly and calling land, paint and the key
 * handlers on them, while the MIDlet started for the class stays at its music prompt. Each test
 * sets GameState.level and score first, because the constructor reads them, then clears the field
 * so that only the bubbles the test places are in play.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The rules of a stage, on GameScenes built beside the running MIDlet, which waits at its music
 * prompt meanwhile.
 */
public class GameSceneTest {
    @BeforeClass
    public static void startMidlet() {
        Phone.start();
    }

    // A stage at the given level and score, with its field emptied for the test to lay out.
    private static GameScene emptyStage(int level, int score) {
        GameState.level = level;
        GameState.score = score;
        GameScene stage = new GameScene();
        // This empty grid replaces the rows laid out from the seeded random source, while loaded
        // and next stay as picked from that layout.
        stage.grid = new int[GameScene.ROWS][GameScene.COLS];
        return stage;
    }

    @Test
    public void groupOfThreeBurstsAndScoresWhileTwoStay() {
        GameScene stage = emptyStage(1, 0);
        stage.grid[0][0] = 1;
        stage.grid[0][1] = 1;
        stage.grid[0][6] = 2;
        // Colour 1 at (0,2) joins (0,0) and (0,1), so three burst for 3 × 10 = 30; the colour-2
        // bubble hangs from row 0 and stays.
        stage.land(0, 2, 1);
        assertEquals(0, stage.grid[0][0] + stage.grid[0][1] + stage.grid[0][2]);
        assertEquals(30, GameState.score);

        // Two bubbles are fewer than three, so nothing bursts and no hanging pass runs; with
        // bubbles left and the bottom row empty, play goes on.
        stage.land(0, 7, 2);
        assertEquals(2, stage.grid[0][6]);
        assertEquals(2, stage.grid[0][7]);
        assertEquals(30, GameState.score);
        assertEquals(GameScene.PLAYING, stage.state);
    }

    @Test
    public void bubblesCutOffFromTheTopFall() {
        GameScene stage = emptyStage(1, 0);
        stage.grid[0][0] = 1;
        stage.grid[0][1] = 1;
        // Row 1 is shifted right, so (1,0) hangs from (0,0) and (0,1); (2,0) hangs from (1,0).
        stage.grid[1][0] = 2;
        stage.grid[2][0] = 3;
        stage.grid[0][9] = 4;
        // The burst scores 30; the hanging pass from row 0 reaches only (0,9), so (1,0) and (2,0)
        // drop for 2 × 20 = 40, making 70.
        stage.land(0, 2, 1);
        assertEquals(0, stage.grid[1][0]);
        assertEquals(0, stage.grid[2][0]);
        assertEquals(4, stage.grid[0][9]);
        assertEquals(3 * 10 + 2 * 20, GameState.score);
    }

    @Test
    public void shotAtASideWallBouncesAndSticksAtTheTop() {
        GameScene stage = emptyStage(1, 0);
        Graphics g = Image.createImage(128, 160).getGraphics();
        // (90 - 20) / 5 = 14 presses of 9 bring the aim to MIN_ANGLE, and one more leaves it
        // there.
        for (int i = 0; i < (90 - GameScene.MIN_ANGLE) / GameScene.AIM_STEP; i++) {
            stage.handleKey(9);
        }
        assertEquals(GameScene.MIN_ANGLE, stage.angle);
        stage.handleKey(9);
        assertEquals(GameScene.MIN_ANGLE, stage.angle);

        stage.onFire();
        // At 20 degrees stepX is about 3.76 and stepY about -1.37, so the bubble meets the right
        // wall at x 121 long before the top.
        assertTrue(stage.stepX > 0);
        while (stage.flying && stage.stepX > 0) {
            stage.paint(g);
        }
        assertTrue(stage.flying);
        // The bounce reflects flyX to 2 × 121 - flyX, which is at most cellX(1, 9) = 121.
        assertTrue(stage.flyX <= GameScene.cellX(1, GameScene.COLS - 1));
        // On an empty field only reaching cellY(0) = 22 stops it, so it snaps into a row-0 cell.
        while (stage.flying) {
            stage.paint(g);
        }
        int landed = 0;
        for (int col = 0; col < GameScene.COLS; col++) {
            landed += stage.grid[0][col] == 0 ? 0 : 1;
        }
        assertEquals(1, landed);
    }

    @Test
    public void emptyFieldRaisesTheLevelAndSavesAndTheLastStageEnds() {
        GameScene stage = emptyStage(3, 100);
        stage.grid[0][0] = 1;
        stage.grid[0][1] = 1;
        // Bursting the only bubbles empties the field, so level 4 and score 100 + 30 = 130 are
        // saved; the held values are zeroed so that loadGame has to restore them.
        stage.land(0, 2, 1);
        assertEquals(GameScene.CLEAR, stage.state);
        assertEquals(4, GameState.level);
        GameState.level = 0;
        GameState.score = 0;
        assertTrue(SaveData.hasSaveData());
        SaveData.loadGame();
        assertEquals(4, GameState.level);
        assertEquals(130, GameState.score);
        stage.onFire();
        assertTrue(stage.restart);

        // At LAST_STAGE a clear gives ALL_CLEAR and keeps the level, and fire then asks for the
        // menu instead of a restart.
        GameScene last = emptyStage(GameScene.LAST_STAGE, 0);
        last.grid[0][0] = 1;
        last.grid[0][1] = 1;
        last.land(0, 2, 1);
        assertEquals(GameScene.ALL_CLEAR, last.state);
        assertEquals(GameScene.LAST_STAGE, GameState.level);
        last.onFire();
        assertTrue(last.exitToMenu);
        assertFalse(last.restart);
    }

    @Test
    public void gameOverAndRestartPutTheScoreBack() {
        GameScene stage = emptyStage(1, 100);
        // 130 stands for points won in the stage, and 100 is the score the stage started with.
        GameState.score = 130;
        stage.grid[GameScene.ROWS - 2][0] = 2;
        // The bubble lands beside a different colour, so nothing bursts, and it fills the bottom
        // row.
        stage.land(GameScene.ROWS - 1, 0, 1);
        assertEquals(GameScene.GAME_OVER, stage.state);
        stage.onFire();
        assertEquals(100, GameState.score);
        assertTrue(stage.restart);

        GameScene again = emptyStage(1, 100);
        GameState.score = 160;
        again.onSoftLeft();
        // Cursor 1 is Restart, and fire picks it while the menu is open.
        again.handleKey(7);
        again.onFire();
        assertEquals(100, GameState.score);
        assertTrue(again.restart);
    }

    @Test
    public void inGameMenuItemsSetTheirFlags() {
        GameScene stage = emptyStage(1, 0);
        stage.onSoftRight();
        assertTrue(stage.menuOpen);
        stage.onSoftRight();
        assertFalse(stage.menuOpen);

        stage.onSoftLeft();
        // The second soft left picks Resume at cursor 0, which only closes the menu.
        stage.onSoftLeft();
        assertFalse(stage.menuOpen);
        assertFalse(stage.restart || stage.openHelp || stage.openSettings || stage.exitToMenu);

        GameScene help = pickMenuItem(2);
        assertTrue(help.openHelp && !help.openSettings && !help.exitToMenu);
        GameScene settings = pickMenuItem(3);
        assertTrue(settings.openSettings && !settings.openHelp && !settings.exitToMenu);
        GameScene mainMenu = pickMenuItem(4);
        assertTrue(mainMenu.exitToMenu && !mainMenu.openHelp && !mainMenu.openSettings);
    }

    // Opens the in-game menu on a new stage, moves down to the item and picks it with left soft.
    private static GameScene pickMenuItem(int item) {
        GameScene stage = emptyStage(1, 0);
        stage.onSoftLeft();
        for (int i = 0; i < item; i++) {
            stage.handleKey(7);
        }
        stage.onSoftLeft();
        assertFalse(stage.menuOpen);
        return stage;
    }
}

/*
 * Checks the rules that the screens around the stage rest on: menu cursor wrap, the save record,
 * text wrapping and help scrolling. Each is checked on objects built directly beside the MIDlet
 * started for the class.
 */
import javax.microedition.lcdui.Font;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreNotFoundException;

import org.junit.BeforeClass;
import org.junit.Test;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The rules the screens around the game rest on, beside the running MIDlet.
 */
public class ScreenRulesTest {
    @BeforeClass
    public static void startMidlet() {
        Phone.start();
    }

    @Test
    public void menuCursorWrapsBothWays() {
        MenuScreen menu = new MenuScreen();
        // From index 0, 8 wraps to the last entry, 4, and 9 wraps back to 0.
        menu.moveCursor(8);
        assertEquals(4, menu.cursor);
        menu.moveCursor(9);
        assertEquals(0, menu.cursor);
    }

    @Test
    public void saveDataWritesStageAndScoreAndReportsNoSaveWithoutAStore() throws Exception {
        try {
            // Deletes the save store so the test starts with none; a missing store is fine.
            RecordStore.deleteRecordStore("MagicPaoPao5");
        } catch (RecordStoreNotFoundException e) {
            // No store yet, as wanted.
        }
        assertFalse(SaveData.hasSaveData());

        GameState.level = 12;
        GameState.score = 3400;
        SaveData.saveGame();
        RecordStore store = RecordStore.openRecordStore("MagicPaoPao5", false);
        // The save is record 1, holding level and score joined by a comma.
        assertEquals("12,3400", new String(store.getRecord(1)));
        store.closeRecordStore();

        GameState.level = 1;
        GameState.score = 0;
        assertTrue(SaveData.hasSaveData());
        SaveData.loadGame();
        assertEquals(12, GameState.level);
        assertEquals(3400, GameState.score);
    }

    @Test
    public void wrapTextExpandsTabsSplitsOnNewlinesAndBreaksAtTheWidth() {
        Font font = TextRenderer.DEFAULT_FONT;
        // A tab becomes eight spaces, and a newline starts a new line.
        assertArrayEquals(new String[] {"        ab", "cd"}, TextRenderer.wrapText("\tab\ncd", font, 500));

        // A line of exactly fit x characters fills the width given, so the two extra x go to a
        // second line.
        int fit = font.charWidth('\u6826') / font.charWidth('x') + 2;
        String line = "xxxxxxxxxxxxxxxxxxxx".substring(0, fit);
        assertArrayEquals(new String[] {line, "xx"}, TextRenderer.wrapText(line + "xx", font, fit * font.charWidth('x')));
    }

    @Test
    public void helpScrollingStopsAtBothEnds() {
        GameState.playerMode = 0;
        InstructionScreen help = new InstructionScreen();
        int top = scrollY(help);
        help.scroll(6);
        assertEquals(top, scrollY(help));

        int previous;
        // Scrolls down until scrollY stops changing, which is the bottom; that value is below top
        // because scrolling down lowers scrollY.
        do {
            previous = scrollY(help);
            help.scroll(7);
        } while (scrollY(help) != previous);
        assertTrue(previous < top);

        // Scrolling back up ends on exactly the top value, never past it.
        while (scrollY(help) < top) {
            help.scroll(6);
        }
        assertEquals(top, scrollY(help));
    }

    private static int scrollY(InstructionScreen help) {
        return (Integer) Phone.field(help, "scrollY");
    }
}

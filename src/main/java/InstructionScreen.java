/*
 * Shows the scrollable instructions page. The constructor fixes the text column and view height,
 * and loadResources wraps the story text into lines and loads three images. paint draws those
 * images and hands the lines to TextRenderer.drawLines at the current scrollY, while scroll moves
 * that offset by one line per key press. release nulls the images and the line array, so paint and
 * scroll must not run after it.
 */
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class InstructionScreen {
    private int lineHeight;
    private Image backgroundImage;
    private Image backButton;
    private Image titleImage;
    private int viewHeight;
    private int textWidth;
    private int margin;
    private int topOffset;
    private String storyText;
    private String[] textLines;

    /**
     * Vertical text offset passed to drawLines. It starts at 60 and changes only in whole
     * lineHeight steps, so it never rises above 60 and goes negative as the text moves up.
     */
    private int scrollY = 60;

    public InstructionScreen() {
        margin = 25;
        topOffset = 20;
        // With margin 25 the text column is 128 - 50 = 78 pixels wide, and the view height below
        // is 160 - 20 - 30 = 110.
        textWidth = 128 - margin * 2;
        viewHeight = 160 - topOffset - 30;

        // Text is only set when playerMode is 0. Otherwise wrapText receives null.
        if (GameState.playerMode == 0) {
            storyText = "\t"
                    + "Lina is a magician who\u2019s just graduated from the magic academy. "
                    + "Assuming the role of Lina, you will have to go into the magic jungle "
                    + "to defeat the raiding evil bubbles under the order of the magic association."
                    + "Make the bubbles explode by forming 3 or more of same-colored of them together. "
                    + "There are 50 challenging stages waiting for you, so come on and pass the challenges "
                    + "to be the top magician.";
        }

        loadResources();
    }

    public void release() {
        backButton = null;
        backgroundImage = null;
        titleImage = null;

        for (int i = 0; i < textLines.length; i++) {
            textLines[i] = null;
        }

        textLines = null;
        System.gc();
    }

    public void paint(Graphics g) {
        g.drawImage(backgroundImage, 0, 0, 0);
        g.drawImage(titleImage, 64, 10,
                Graphics.TOP | Graphics.HCENTER);
        g.drawImage(backButton, 2, 145, 0);

        TextRenderer.drawLines(
                g,
                textLines,
                TextRenderer.DEFAULT_FONT,
                margin,
                topOffset,
                lineHeight,
                viewHeight,
                scrollY,
                0xFFFFFF,
                0xEAEAEA,
                0xABABAB,
                0x727272
        );
    }

    private void loadResources() {
        Font font = TextRenderer.DEFAULT_FONT;
        // One pixel is added to the font height, and the same lineHeight sets both the drawing
        // spacing and the size of each scroll step.
        lineHeight = font.getHeight() + 1;
        textLines = TextRenderer.wrapText(storyText, font, textWidth);

        // The raw text is dropped once it is wrapped, and only textLines is kept after this.
        storyText = null;

        try {
            backButton = Image.createImage("/Back.png");
            backgroundImage = Image.createImage("/BG.png");
            titleImage = Image.createImage("/shuoming.png");
        } catch (java.io.IOException e) {
            System.out.println(e.getMessage() + " \u7951\u90fd");
        }
    }

    public void scroll(int direction) {
        if (direction == 6) {
            // 6 (the '2' key) moves the text back down one line at a time, never past the starting
            // offset of 60.
            if (scrollY < 60) {
                scrollY += lineHeight;
            }
        } else if (direction == 7) {
            // Scrolls up only while the offset is still at or above a bound set by the total text
            // height. Example: with 20 lines of height 12 the bound is -240 + (110 - 12 - 20) =
            // -162, so from 60 the steps go on until scrollY reaches -168 and then stop.
            if (scrollY >= -lineHeight * textLines.length + (viewHeight - lineHeight - topOffset)) {
                scrollY -= lineHeight;
            }
        }
    }
}

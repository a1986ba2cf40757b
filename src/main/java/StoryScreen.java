/*
 * Plays the story text as self-scrolling lines. The constructor wraps the text once and loads the
 * background. Each paint call draws the lines at scrollY and then moves them up 2 pixels, and it
 * sets finished once the text has passed a computed end point, which callers can poll. release
 * nulls the lines and the image, so paint must not run after it.
 */
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class StoryScreen {
    public boolean finished;
    private int startY;
    private int scrollY = 0;
    private int textWidth;
    private int lineSpacing;
    private Image backgroundImage;
    private int margin;
    private int topOffset;
    private String storyText;
    private String[] textLines;

    public StoryScreen() {
        margin = 25;
        topOffset = 20;
        textWidth = 128 - (2 * margin);
        // startY is used in two ways: it is the view height given to drawLines, and through
        // loadResources it is also the starting scroll offset, 160 - 20 - 30 = 110.
        startY = 160 - topOffset - 30;

        storyText = "\t" +
                "Lina is a magician who\u2019s just graduated from the magic academy. " +
                "Assuming the role of Lina, you will have to go into the magic jungle " +
                "to defeat the raiding evil bubbles under the order of the magic association." +
                "Make the bubbles explode by forming 3 or more of same-colored of them together. " +
                "There are 50 challenging stages waiting for you, so come on and pass the challenges " +
                "to be the top magician.";

        loadResources();
    }

    public void release() {
        backgroundImage = null;

        for (int i = 0; i < textLines.length; i++) {
            textLines[i] = null;
        }

        textLines = null;
        System.gc();
    }

    private void loadResources() {
        scrollY = startY;
        Font font = TextRenderer.DEFAULT_FONT;
        // Lines are spaced three pixels beyond the font height, and the end test in paint uses
        // this same spacing.
        lineSpacing = font.getHeight() + 3;
        textLines = TextRenderer.wrapText(storyText, font, textWidth);

        // 释放原始字符串
		storyText = null;

		try {
			backgroundImage = Image.createImage("/BG.png");
		} catch (java.io.IOException e) {
            System.out.println(e.getMessage() + " \u7951\u90fd");
		}
    }

    public void paint(Graphics g) {
        g.drawImage(backgroundImage, 0, 0, 0);
        TextRenderer.drawLines(
                g,
                textLines,
                TextRenderer.DEFAULT_FONT,
                margin,
                topOffset,
                lineSpacing,
                startY,
                scrollY,
                0xFFFFFF,
                0xEAEAEA,
                0xABABAB,
                0x727272
        );

        scrollY -= 2;

        // Example: with 12 lines at spacing 15, the end point is -180 - 20 + 55 = -145. Starting
        // at 110 and dropping 2 per frame, scrollY passes it on the 128th paint, at -146.
        if (scrollY < -(lineSpacing * textLines.length) - topOffset + (startY / 2)) {
            finished = true;
        }
    }
}

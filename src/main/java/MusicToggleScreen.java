/*
 * Draws the music on/off prompt. loadImages reads four images once at construction, and paint
 * draws the background, the prompt centred horizontally, and the yes and no images in the bottom
 * corners. release nulls all four images for collection.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class MusicToggleScreen {
    private Image backgroundImage;
    private Image musicToggleImage;
    private Image yesButton;
    private Image noButton;
    private int toggleWidth;

    public MusicToggleScreen() {
        loadImages();
    }

    public void release() {
        musicToggleImage = null;
        yesButton = null;
        backgroundImage = null;
        noButton = null;
        System.gc();
    }

    private void loadImages() {
        try {
            musicToggleImage = Image.createImage("/isMusic.png");
            yesButton = Image.createImage("/Yes.png");
            noButton = Image.createImage("/No.png");
            backgroundImage = Image.createImage("/BG.png");
        } catch (java.io.IOException e) {
            System.out.println(e.getMessage() + " \u7951\u90fd");
        }

        // The width is cached once, so paint can centre the prompt with (128 - toggleWidth) / 2 on
        // every frame.
        toggleWidth = musicToggleImage.getWidth();
    }

    public void paint(Graphics g) {
        g.drawImage(backgroundImage, 0, 0, 0);
        g.drawImage(musicToggleImage, (128 - toggleWidth) / 2, 40, 0);
        g.drawImage(yesButton, 2, 145, 0);
        g.drawImage(noButton, 112, 145, 0);
    }
}

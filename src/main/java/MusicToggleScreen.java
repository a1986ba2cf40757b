import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class MusicToggleScreen {
    private Image musicToggleImage;
    private Image yesButton;
    private Image noButton;
    private Image backgroundImage;
    private int toggleWidth;

    public MusicToggleScreen() {
        loadImages();
    }

    public void release() {
        yesButton = null;
        noButton = null;
        musicToggleImage = null;
        backgroundImage = null;
        System.gc();
    }

    private void loadImages() {
        try {
            yesButton = Image.createImage("/isMusic.png");
            noButton = Image.createImage("/Yes.png");
            backgroundImage = Image.createImage("/No.png");
            musicToggleImage = Image.createImage("/BG.png");
        } catch (java.io.IOException e) {
            System.out.println(e.getMessage() + " \u7951\u90fd");
        }

        // The width of the image drawn centred at y=40 is taken after the try block, so that image
        // must have loaded.
        toggleWidth = yesButton.getWidth();
    }

    public void paint(Graphics g) {
        g.drawImage(musicToggleImage, 0, 0, 0);
        // Centred horizontally in the 128 px screen.
        g.drawImage(yesButton, (128 - toggleWidth) / 2, 40, 0);
        // Bottom-row images sit at the left edge (x=2) and the right edge (x=112).
        g.drawImage(noButton, 2, 145, 0);
        g.drawImage(backgroundImage, 112, 145, 0);
    }
}

/*
 * Draws the settings page. loadImages loads five images at construction, and paint draws the
 * background, the centred music prompt, the title at x 64, and the yes and no images at the bottom
 * corners. release nulls all five images. The static musicEnabled flag can be read and set without
 * an instance.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class SettingsScreen {
    /**
     * Because it is static, this value outlives each screen instance, and it starts as false.
     */
    public static boolean musicEnabled = false;

    private Image musicToggleImage;
    private Image yesButton;
    private Image noButton;
    private Image backgroundImage;
    private Image titleImage;
    private int toggleWidth;

    public SettingsScreen() {
        loadImages();
    }

    public void release() {
        musicToggleImage = null;
        yesButton = null;
        backgroundImage = null;
        noButton = null;
        titleImage = null;
        System.gc();
    }

    private void loadImages() {
        try {
            musicToggleImage = Image.createImage("/isMusic.png");
            yesButton = Image.createImage("/Yes.png");
            noButton = Image.createImage("/No.png");
            backgroundImage = Image.createImage("/BG.png");
            titleImage = Image.createImage("/shezhi.png");
        } catch (java.io.IOException e) {
            System.out.println(e.getMessage() + " \u7951\u90fd");
        }

        toggleWidth = musicToggleImage.getWidth();
    }

    public void paint(Graphics g) {
        g.drawImage(backgroundImage, 0, 0, 0);
        g.drawImage(musicToggleImage, (128 - toggleWidth) / 2, 40, 0);
        g.drawImage(titleImage, 64, 10, Graphics.TOP | Graphics.HCENTER);
        g.drawImage(yesButton, 2, 145, 0);
        g.drawImage(noButton, 112, 145, 0);
    }
}

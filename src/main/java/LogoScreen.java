/*
 * Paints a white 128 by 160 area and draws Logo.png centred on x 64, with its top set so the
 * image's middle sits on y 80. release nulls the image.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class LogoScreen {
    private Image logoImage;

    public LogoScreen() {
        loadLogo();
    }

    public void release() {
        logoImage = null;
    }

    public void paint(Graphics g) {
        g.setColor(0xFFFFFF);
        g.fillRect(0, 0, 128, 160);
        g.drawImage(logoImage, 64, 80 - logoImage.getHeight() / 2, Graphics.TOP | Graphics.HCENTER);
    }

    private void loadLogo() {
        try {
            logoImage = Image.createImage("/Logo.png");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}

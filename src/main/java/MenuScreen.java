/*
 * Draws the main menu on a 128×160 screen and animates it. Each paint call advances two counters
 * that bob the girl image up and down and move the two selector icons in and out beside the option
 * label. The label image is a vertical strip of 13-pixel entries, shown one at a time through a
 * clip and chosen by cursor, which moveCursor wraps over five entries. GameState creates one per
 * menu visit, drives paint and moveCursor, and calls releaseImages before dropping it.
 */
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class MenuScreen {
   private byte frameTick;
   public int cursor = 0;
   private byte blinkTick;
   private Image background;
   private Image menuWord;
   private Image girlImage;
   private Image selectIcon;
   private Image titleImage;
   /**
    * Static, so the bobbing position carries over between MenuScreen instances.
    */
   public static int girlY = 32;
   public int baseX = 40;
   /**
    * Horizontal offsets for the left and right selector icons; they move in opposite directions so
    * the icons spread apart and close in.
    */
   private int xLeft;
   private int xRight;
   public int baseY = 133;

   public MenuScreen() {
      this.loadImages();
   }

   public void releaseImages() {
      this.background = null;
      this.titleImage = null;
      this.girlImage = null;
      this.menuWord = null;
      this.selectIcon = null;
      System.gc();
   }

   public void paint(Graphics graphics) {
      graphics.drawImage(this.background, 0, 0, 0);
      graphics.drawImage(this.girlImage, 64, girlY, Graphics.TOP | Graphics.HCENTER);
      graphics.drawImage(this.titleImage, 64, 0, Graphics.TOP | Graphics.HCENTER);
      graphics.drawImage(this.selectIcon, this.xLeft + this.baseX - this.selectIcon.getWidth() - 5, this.baseY + 1, 0);
      graphics.drawImage(this.selectIcon, this.xRight + this.baseX + this.menuWord.getWidth() + 5, this.baseY + 1, 0);
      graphics.setClip(this.baseX, this.baseY, 49, 13);
      // Shifting the strip up by 13×cursor puts the chosen entry inside the 49×13 clip; for
      // example, cursor 2 draws the strip at baseY − 26.
      graphics.drawImage(this.menuWord, this.baseX, this.baseY - 13 * this.cursor, 0);
      graphics.setClip(0, 0, 128, 160);
      ++this.frameTick;
      if(this.frameTick >= 10) {
         this.frameTick = 0;
      }

      ++this.blinkTick;
      if(this.blinkTick >= 4) {
         this.blinkTick = 0;
      }

      // frameTick cycles through 0–9. Ticks 0–4 raise the image 2 px each and ticks 5–9 lower it 2
      // px each, so every ten paints girlY returns to where it began.
      if(this.frameTick / 5 == 0) {
         girlY -= 2;
      }

      if(this.frameTick / 5 == 1) {
         girlY += 2;
      }

      // blinkTick cycles through 0–3. Ticks 0 and 1 spread the icons apart by 2 px each side, and
      // ticks 2 and 3 bring them back.
      if(this.blinkTick / 2 == 0) {
         this.xLeft -= 2;
         this.xRight += 2;
      }

      if(this.blinkTick / 2 == 1) {
         this.xLeft += 2;
         this.xRight -= 2;
      }

   }

   private void loadImages() {
      try {
         this.background = Image.createImage("/FM.png");
         this.titleImage = Image.createImage("/zi.png");
         this.girlImage = Image.createImage("/monv.png");
         this.menuWord = Image.createImage("/MenuWord.png");
         this.selectIcon = Image.createImage("/ss.png");
      } catch (IOException e) {
         e.printStackTrace();
      }

   }

   /**
    * Takes GameState's codes, 8 for back and 9 for forward, and wraps around the five entries; for
    * example, 8 at cursor 0 gives 4. Any other code leaves cursor unchanged.
    */
   public void moveCursor(int direction) {
      switch(direction) {
      case 8:
         --this.cursor;
         if(this.cursor < 0) {
            this.cursor = 4;
         }
         break;
      case 9:
         ++this.cursor;
         if(this.cursor > 4) {
            this.cursor = 0;
         }
      }

   }
}

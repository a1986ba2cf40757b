/*
 * Static drawing helpers for a 128×160 screen: wrapping text into lines, drawing scrolled text in
 * colours graded toward the edges, drawing numbers from a strip of digit images, outlined strings,
 * filled rectangles and clipped image regions. The KEY_ constants are the raw key codes that
 * GameState's key handlers compare with, alongside Canvas's KEY_NUM constants. drawDigitsScroll
 * and drawClippedImage reset the clip to the full 128×160 screen when they finish, while drawLines
 * leaves its own clip in place.
 */
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class TextRenderer {
   public static final short STATE_NONE = 0;
   /**
    * The negative KEY_ values are compared directly with the keyCode passed to keyPressed.
    */
   public static final short KEY_DOWN = -2;
   public static final short STATE_SEVEN = 7;
   public static final short KEY_FIRE = -5;
   public static final short STATE_TWELVE = 12;
   public static final short STATE_FIFTEEN = 15;
   public static final short STATE_SEVENTEEN = 17;
   public static final short STATE_ZERO = 0;
   public static final short STATE_ZERO_B = 0;
   public static final short STATE_THIRTYFIVE = 35;
   public static final short STATE_FOURTEEN = 14;
   public static final short STATE_HUNDRED = 100;
   public static final short STATE_HUNDRED_ONE = 101;
   public static final short STATE_HUNDRED_TWO = 102;
   public static final short STATE_HUNDRED_THREE = 103;
   public static final short STATE_HUNDRED_FOUR = 104;
   public static final short STATE_HUNDRED_FIVE = 105;
   public static final short STATE_HUNDRED_SIX = 106;
   public static final short STATE_HUNDRED_SEVEN = 107;
   public static final short STATE_HUNDRED_EIGHT = 108;
   public static final short STATE_HUNDRED_NINE = 109;
   public static final short KEY_LEFT = -3;
   public static final short STATE_EIGHT = 8;
   public static final short KEY_SOFT_LEFT = -6;
   public static final short STATE_TEN = 10;
   public static final short STATE_TEN_B = 10;
   public static final short STATE_FOURTEEN_B = 14;
   public static final short STATE_ELEVEN = 11;
   public static final short STATE_THIRTEEN = 13;
   public static final short STATE_ZERO_C = 0;
   public static final short STATE_EIGHTEEN = 18;
   public static final short KEY_RIGHT = -4;
   public static final short STATE_NINE = 9;
   public static final short KEY_SOFT_RIGHT = -7;
   public static final short STATE_ELEVEN_B = 11;
   public static final short STATE_ONESIXTY = 160;
   public static final short STATE_ONETWENTYEIGHT = 128;
   public static final short STATE_NINETEEN = 19;
   public static final short STATE_FORTYTWO = 42;
   public static final short STATE_THIRTEEN_B = 13;
   public static final short STATE_SIXTEEN = 16;
   public static final short KEY_UP = -1;
   public static final short STATE_SIX = 6;
   public static final short STATE_TWELVE_B = 12;
   public static final Font DEFAULT_FONT = Font.getDefaultFont();

   // Splits text into lines no wider than maxWidth; tabs become eight spaces.
   public static final String[] wrapText(String text, Font font, int maxWidth) {
      // A null text gives null rather than an empty array.
      if(text == null) {
         return null;
      } else {
         // maxWidth is raised to at least one reference character's width, so any character no
         // wider than that always fits on an empty line.
         if(maxWidth < font.charWidth('\u6826')) {
            maxWidth = font.charWidth('\u6826');
         }

         int index = 0;
         int lineWidth = 0;
         Vector lines = new Vector();

         while(true) {
            while(text.length() > index) {
               char ch = text.charAt(index);
               switch(ch) {
               // The tab is replaced in place and index is not advanced, so the eight spaces are
               // measured on the following passes.
               case '\t':
                  StringBuffer buffer = new StringBuffer(text);
                  buffer.deleteCharAt(index);
                  buffer.insert(index, "        ");
                  text = buffer.toString();
                  break;
               // A newline ends the current line and is itself dropped; measuring starts again on
               // the remaining text.
               case '\n':
                  lines.addElement(text.substring(0, index));
                  text = text.substring(index + 1);
                  index = 0;
                  lineWidth = 0;
                  break;
               default:
                  // A character that would overflow starts the next line and is measured again
                  // there. For example, with maxWidth 20 and 6-pixel characters, three fit (18 px)
                  // and the fourth begins a new line.
                  if(lineWidth + font.charWidth(ch) > maxWidth) {
                     lines.addElement(text.substring(0, index));
                     text = text.substring(index);
                     index = 0;
                     lineWidth = 0;
                  } else {
                     lineWidth += font.charWidth(ch);
                     ++index;
                  }
               }
            }

            // The remainder becomes the last line even when it is empty, so the result always has
            // at least one element; text ending in a newline gets a trailing empty line.
            lines.addElement(text);
            String[] result = new String[lines.size()];
            lines.copyInto(result);
            return result;
         }
      }
   }

   // Draws scrolled lines, fading the colour of lines near the top and bottom edges.
   public static final void drawLines(Graphics graphics, String[] lines, Font font, int x, int top, int lineHeight, int height, int scrollOffset, int colorNormal, int colorNear, int colorEdge, int colorOuter) {
      graphics.setFont(font);
      // The clip starts one line below top and is 128 px wide from x, so the first line band is
      // hidden; it stays set after the method returns.
      graphics.setClip(x, top + lineHeight, 128, height - lineHeight);

      for(int i = 0; i < lines.length; ++i) {
         // A line's y is top + i×lineHeight + scrollOffset, and only lines with y in [top, top +
         // height) are drawn.
         if(top + i * lineHeight + scrollOffset < top + height && top + i * lineHeight + scrollOffset >= top) {
            // Lines in the outermost band at either edge get colorOuter; the rest are graded by
            // their distance from the edges.
            if(top + i * lineHeight + scrollOffset < top + height - lineHeight && top + i * lineHeight + scrollOffset > top + lineHeight) {
               // The second band from either edge gets colorEdge, the third colorNear and the rest
               // colorNormal. For example, with top 0, lineHeight 10 and height 100: y in (10, 20]
               // or [80, 90) is edge, y in (20, 30] or [70, 80) is near, and anything else inside
               // is normal.
               if(top + i * lineHeight + scrollOffset >= top + height - 2 * lineHeight && top + i * lineHeight + scrollOffset < top + height - lineHeight || top + i * lineHeight + scrollOffset <= top + 2 * lineHeight && top + i * lineHeight + scrollOffset > top + lineHeight) {
                  graphics.setColor(colorEdge);
               } else if(top + i * lineHeight + scrollOffset >= top + height - 3 * lineHeight && top + i * lineHeight + scrollOffset < top + height - 2 * lineHeight || top + i * lineHeight + scrollOffset <= top + 3 * lineHeight && top + i * lineHeight + scrollOffset > top + 2 * lineHeight) {
                  graphics.setColor(colorNear);
               } else {
                  graphics.setColor(colorNormal);
               }
            } else {
               graphics.setColor(colorOuter);
            }

            graphics.drawString(lines[i], x, top + i * lineHeight + scrollOffset, 0);
         }
      }

   }

   // Draws a number digit by digit from a horizontal strip of digit images.
   public static final void drawDigitsScroll(Graphics graphics, Image digitsImage, int number, int x, int y, int digitWidth, int digitHeight, int mode, boolean rightToLeft) {
      int digitCount;
      // Zero is handled apart from other numbers because the counting loop below would find no
      // digits for it.
      if(number == 0) {
         graphics.setClip(x, y, digitWidth, digitHeight);
         if(mode == 1) {
            // Mode 1 strips run 1 to 9 and then 0, so 0 sits in the tenth slot; other strips run 0
            // to 9.
            graphics.drawImage(digitsImage, x - 9 * digitWidth, y, 0);
         } else {
            graphics.drawImage(digitsImage, x, y, 0);
         }

         graphics.setClip(0, 0, 128, 160);
      } else {
         digitCount = 0;

         int divisor;
         // Counts digits by growing the divisor; for 305 the divisor takes the values 1, 10 and
         // 100, giving 3. A negative number counts 0 digits and draws nothing.
         for(divisor = 1; number / divisor > 0; divisor *= 10) {
            ++digitCount;
         }

         int[] digits = new int[digitCount];
         divisor = 1;

         int digitIndex;
         // Digits are stored least significant first, so 305 becomes [5, 0, 3].
         for(digitIndex = 0; number / divisor > 0; ++digitIndex) {
            digits[digitIndex] = number / divisor % 10;
            divisor *= 10;
         }

         int i;
         // With rightToLeft, drawing starts at x with the ones digit and steps left; otherwise it
         // starts with the most significant digit and steps right.
         if(rightToLeft) {
            for(i = 0; i < digitCount; ++i) {
               graphics.setClip(x, y, digitWidth, digitHeight);
               if(digits[i] == 0) {
                  if(mode == 1) {
                     graphics.drawImage(digitsImage, x - 9 * digitWidth, y, 0);
                  } else {
                     graphics.drawImage(digitsImage, x, y, 0);
                  }
               } else if(mode == 1) {
                  // Shifting the strip left by the digit's slot brings that slot under the clip;
                  // in mode 1 digit 3 sits at slot 2, that is 2×digitWidth.
                  graphics.drawImage(digitsImage, x - (digits[i] - 1) * digitWidth, y, 0);
               } else {
                  graphics.drawImage(digitsImage, x - digits[i] * digitWidth, y, 0);
               }

               x -= digitWidth;
            }
         } else {
            for(i = digitCount - 1; i >= 0; --i) {
               graphics.setClip(x, y, digitWidth, digitHeight);
               if(digits[i] == 0) {
                  if(mode == 1) {
                     graphics.drawImage(digitsImage, x - 9 * digitWidth, y, 0);
                  } else {
                     graphics.drawImage(digitsImage, x, y, 0);
                  }
               } else if(mode == 1) {
                  graphics.drawImage(digitsImage, x - (digits[i] - 1) * digitWidth, y, 0);
               } else {
                  graphics.drawImage(digitsImage, x - digits[i] * digitWidth, y, 0);
               }

               x += digitWidth;
            }
         }

         graphics.setClip(0, 0, 128, 160);
      }
   }

   public static final void drawOutlinedString(Graphics graphics, int textColor, int outlineColor, String text, int x, int y, Font font) {
      // Four copies in outlineColor, each offset by 1 px in one direction, form the outline, and
      // the text is then drawn over them in textColor.
      graphics.setColor(outlineColor);
      graphics.drawString(text, x - 1, y, 0);
      graphics.drawString(text, x + 1, y, 0);
      graphics.drawString(text, x, y - 1, 0);
      graphics.drawString(text, x, y + 1, 0);
      graphics.setColor(textColor);
      graphics.setFont(font);
      graphics.drawString(text, x, y, 0);
   }

   public static void fillColorRect(Graphics graphics, int color, int x, int y, int width, int height) {
      graphics.setColor(color);
      graphics.fillRect(x, y, width, height);
   }

   /**
    * Shows the width×height region of image that starts at (srcX, srcY), placed at (x, y). For
    * example, srcX 16 draws the image 16 px further left so the clip reveals its columns from 16
    * onward.
    */
   public static final void drawClippedImage(Graphics graphics, int x, int y, int width, int height, Image image, int srcX, int srcY) {
      graphics.setClip(x, y, width, height);
      graphics.drawImage(image, x - srcX, y - srcY, 0);
      graphics.setClip(0, 0, 128, 160);
   }
}

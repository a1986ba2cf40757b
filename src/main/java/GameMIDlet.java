/*
 * Application entry point for the game. The constructor stores itself in a static field so the
 * static exitApp and openUrl helpers can reach the running MIDlet, and startApp puts the single
 * GameState canvas on screen.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

public class GameMIDlet extends MIDlet {
   private static GameMIDlet instance;
   private Display display;

   public GameMIDlet() {
      instance = this;
      this.display = Display.getDisplay(instance);
   }

   protected void destroyApp(boolean unconditional) throws MIDletStateChangeException {
      System.gc();
   }

   public static void exitApp() {
      try {
         // Prints the current level and score to standard output as the last record before
         // shutdown.
         System.out.println(GameState.level + "--------" + GameState.score);
         instance.destroyApp(false);
         instance.notifyDestroyed();
         instance = null;
      } catch (MIDletStateChangeException e) {
         e.printStackTrace();
      }
   }

   public static boolean openUrl(String url) {
      try {
         // Both a false result from platformRequest and any exception it throws give false.
         if(!instance.platformRequest(url)) {
            return false;
         }
      } catch (Exception e) {
         return false;
      }

      return true;
   }

   protected void pauseApp() {
   }

   protected void startApp() throws MIDletStateChangeException {
      this.display.setCurrent(GameState.getInstance());
   }
}

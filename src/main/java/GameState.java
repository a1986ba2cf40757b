/*
 * Scenes follow a fixed route: logo (10), music choice (13), main menu (11), then either the story
 * (16) that leads into play (14) or play directly, with help (17) and settings (19) opened from
 * the menu or from play. Every switch follows one pattern: stopThread, release the outgoing scene
 * object, set sceneId and reset subState to 0, build the incoming scene, then startThread.
 * resultCode records where help and settings were opened from, so leaving them resumes either the
 * GameScene or the MenuScreen that was kept alive underneath. level, score, music and playerMode
 * are static and reachable from other classes.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;

/**
 * Canvas that runs one scene at a time, selected by sceneId. Key handlers only record an action in
 * subState, and paint carries it out, so scene changes happen on the painting thread; those that a
 * loop thread makes hold the same lock as paint. Each scene also has its own loop thread, ended
 * through stopped.
 */
public class GameState extends Canvas implements Runnable {
   /**
    * Pending action code, where 0 means just redraw. In play, 6/7 are up/down, 8/9 left/right,
    * 10/11 the left/right soft keys and 12 fire; the other scenes reuse 8, 9, 11 and 12.
    */
   private int subState;
   // 99 when help or settings were opened from inside a running game
   private int resultCode = 0;
   /**
    * Gates keyPressed: keys do nothing until showSplash, startGame or the first menu loop sets
    * this.
    */
   public static boolean started = false;
   /**
    * Read by every run loop; stopThread sets it and startThread clears it again before launching
    * the next loop.
    */
   private boolean stopped;
   /**
    * Scene in use: 10 logo, 11 menu, 13 music choice, 14 play, 16 story, 17 help, 19 settings.
    * paint, run and keyPressed all dispatch on it.
    */
   private int sceneId;
   /**
    * level and score are reset to 1 and 0 by showStory when a new game begins, and exitApp prints
    * both.
    */
   public static int level = 1;
   public static int score = 0;
   /**
    * Created lazily by getInstance, so the MIDlet and every caller share one canvas.
    */
   private static Displayable instance;
   private MusicToggleScreen splash;
   private InstructionScreen helpScene;
   private LogoScreen introScene;
   private GameScene gameScene;
   private MenuScreen menu;
   private SaveData saveData;
   /**
    * startMenu replaces this with a fresh player; the other scenes call play on the current one to
    * switch tracks.
    */
   public static MusicPlayer music = new MusicPlayer();
   private SettingsScreen settingsScene;
   private StoryScreen storyScene;
   /**
    * Reset to 0 whenever help is opened from the menu.
    */
   public static byte playerMode = 0;

   /**
    * The constructor starts the logo scene and its loop thread directly, so the thread is running
    * before getInstance returns.
    */
   public GameState() {
      this.setFullScreenMode(true);
      this.saveData = new SaveData();
      this.showIntro();
   }

   /**
    * Drops whichever overlay is current (help or settings) and resumes play. The GameScene was
    * never released while the overlay showed, so play continues where it stopped.
    */
   private void returnToGame() {
      this.stopThread();
      switch(this.sceneId) {
      case 17:
         this.helpScene.release();
         this.helpScene = null;
         break;
      case 19:
         this.settingsScene.release();
         this.settingsScene = null;
      }

      this.sceneId = 14;
      this.subState = 0;
      this.startThread();
   }

   /**
    * Same as returnToGame but back to the menu; the MenuScreen was not released when help or
    * settings opened from it, so its cursor position is kept.
    */
   private void returnToMenu() {
      this.stopThread();
      switch(this.sceneId) {
      case 17:
         this.helpScene.release();
         this.helpScene = null;
         break;
      case 19:
         this.settingsScene.release();
         this.settingsScene = null;
      }

      this.sceneId = 11;
      this.subState = 0;
      this.startThread();
   }

   /**
    * Called on the play loop thread when GameScene sets exitToMenu; stopThread only pauses that
    * same thread, and runGame breaks out of its loop right after this returns.
    */
   private synchronized void startMenu() {
      this.stopThread();
      this.gameScene.release();
      music = null;
      this.gameScene = null;
      this.menu = new MenuScreen();
      this.sceneId = 11;
      this.subState = 0;
      music = new MusicPlayer();
      // The menu track starts immediately, with the current music setting passed through.
      music.play("/BG.mid", "audio/midi", -1, SettingsScreen.musicEnabled);
      this.startThread();
   }

   static synchronized Displayable getInstance() {
      if(instance == null) {
         instance = new GameState();
      }

      return instance;
   }

   /**
    * resultCode must be set by the caller before this, because paintHelp reads it to choose where
    * to return.
    */
   private synchronized void showHelp() {
      this.stopThread();
      this.sceneId = 17;
      this.subState = 0;
      this.helpScene = new InstructionScreen();
      this.startThread();
   }

   private void showIntro() {
      this.sceneId = 10;
      this.subState = 0;
      this.introScene = new LogoScreen();
      this.startThread();
   }

   /**
    * Reached from the story (16), from the menu's continue entry (11), or from play itself on
    * restart (14). Only the story or menu object is released; on restart the old GameScene is
    * simply replaced by a new one.
    */
   private synchronized void startGame() {
      started = true;
      this.stopThread();
      if(this.sceneId == 16) {
         this.storyScene.release();
         this.storyScene = null;
      } else if(this.sceneId == 11) {
         this.menu.releaseImages();
         this.menu = null;
      }

      this.sceneId = 14;
      this.gameScene = new GameScene();
      this.subState = 0;
      this.startThread();
   }

   /**
    * The repaint after dispatch makes paint act on the recorded code right away instead of waiting
    * for the next loop tick.
    */
   protected void keyPressed(int keyCode) {
      if(started) {
         switch(this.sceneId) {
         case 11:
            this.handleMenuKey(keyCode);
            break;
         case 12:
            this.handleIntroKey(keyCode);
            break;
         case 13:
            this.handleSplashKey(keyCode);
            break;
         case 14:
            this.handleGameKey(keyCode);
            break;
         case 16:
            this.handleCutsceneKey(keyCode);
            break;
         case 17:
            this.handleHelpKey(keyCode);
            break;
         case 18:
            this.handleTitleKey(keyCode);
            break;
         case 19:
            this.handleSettingsKey(keyCode);
            break;
         default:
            break;
         }

         this.repaint();
      }
   }

   /**
    * Select keys give 12; left and right give 8 and 9, which MenuScreen.moveCursor takes directly
    * as its direction codes.
    */
   private void handleMenuKey(int keyCode) {
      switch(keyCode) {
      case TextRenderer.KEY_SOFT_LEFT:
      case TextRenderer.KEY_FIRE:
      case KEY_NUM5:
         this.subState = 12;
         return;
      case TextRenderer.KEY_RIGHT:
      case KEY_NUM6:
         this.subState = 9;
         return;
      case TextRenderer.KEY_LEFT:
      case KEY_NUM4:
         this.subState = 8;
         return;
      default:
      }
   }

   /**
    * Synchronized with the scene changes that loop threads make, so paint never meets a scene that
    * is half built or already released.
    */
   protected synchronized void paint(Graphics graphics) {
      switch(this.sceneId) {
      case 10:
         this.paintIntro(graphics);
         return;
      case 11:
         this.paintMenu(graphics);
         return;
      case 13:
         this.paintSplash(graphics);
         return;
      case 14:
         this.paintGame(graphics);
         return;
      case 16:
         this.paintStory(graphics);
         return;
      case 17:
         this.paintHelp(graphics);
         return;
      case 19:
         this.paintSettings(graphics);
         return;
      default:
         break;
      }

   }

   /**
    * There is no join: the 500 ms pause gives the old loop, which sleeps 100 ms or less per pass,
    * time to see stopped and exit before startThread clears the flag again. Without it the old
    * loop could miss the flag and keep running beside the new one.
    */
   private void stopThread() {
      this.stopped = true;
      this.sleep(500);
   }

   /**
    * A three-step sequence across successive paints. State 0 draws the logo and moves to -1. At -1
    * paint sleeps 1800 ms, holding the lock so nothing else paints meanwhile, and then sets -2. At
    * -2 the scene switches to the music choice.
    */
   private void paintIntro(Graphics graphics) {
      switch(this.subState) {
      case -2:
         this.showSplash();
         return;
      case -1:
         this.sleep(1800);
         this.subState = -2;
         return;
      case 0:
         this.introScene.paint(graphics);
         this.subState = -1;
      default:
      }
   }

   /**
    * Only states 0, 8, 9 and 12 do anything. Case 0 draws and falls through to the break. Cursor
    * moves redraw and then reset to 0, so each key press moves the cursor once.
    */
   private void paintMenu(Graphics graphics) {
      switch(this.subState) {
      case 0:
         this.menu.paint(graphics);
      case 1:
      case 2:
      case 3:
      case 4:
      case 5:
      case 6:
      case 7:
      case 10:
      case 11:
      default:
         break;
      case 8:
      case 9:
         this.menu.moveCursor(this.subState);
         this.menu.paint(graphics);
         this.subState = 0;
         break;
      case 12:
         this.handleMenuSelection();
      }

   }

   private void handleIntroKey(int keyCode) {
      switch(keyCode) {
      case TextRenderer.KEY_SOFT_LEFT:
      case TextRenderer.KEY_FIRE:
      case KEY_NUM5:
         this.subState = 12;
         return;
      case TextRenderer.KEY_RIGHT:
      case KEY_NUM6:
         this.subState = 9;
         return;
      case TextRenderer.KEY_LEFT:
      case KEY_NUM4:
         this.subState = 8;
         return;
      default:
      }
   }

   /**
    * The right soft key (11) turns music off and the select keys (12) turn it on. Either way play
    * is called again with the new flag, using the game track when resultCode is 99 and the menu
    * track otherwise, and then settings is left.
    */
   private void paintSettings(Graphics graphics) {
      switch(this.subState) {
      case 0:
         this.settingsScene.paint(graphics);
         return;
      case 11:
         if(this.resultCode == 99) {
            SettingsScreen.musicEnabled = false;
            music.play("/Game.mid", "audio/midi", -1, SettingsScreen.musicEnabled);
            this.returnToGame();
         } else {
            SettingsScreen.musicEnabled = false;
            music.play("/BG.mid", "audio/midi", -1, SettingsScreen.musicEnabled);
            this.returnToMenu();
         }

         return;
      case 12:
         if(this.resultCode == 99) {
            SettingsScreen.musicEnabled = true;
            music.play("/Game.mid", "audio/midi", -1, SettingsScreen.musicEnabled);
            this.returnToGame();
         } else {
            SettingsScreen.musicEnabled = true;
            music.play("/BG.mid", "audio/midi", -1, SettingsScreen.musicEnabled);
            this.returnToMenu();
         }

         return;
      default:
      }
   }

   /**
    * Every handled key, the right soft key included, gives 12, so any of them skips straight to
    * play.
    */
   private void handleCutsceneKey(int keyCode) {
      switch(keyCode) {
      case TextRenderer.KEY_SOFT_RIGHT:
         this.subState = 12;
         return;
      case TextRenderer.KEY_SOFT_LEFT:
      case TextRenderer.KEY_FIRE:
      case KEY_NUM5:
         this.subState = 12;
         return;
      default:
      }
   }

   /**
    * Help's loop: it only repaints every 100 ms so that scroll and exit codes get consumed.
    */
   private void repaintLoop() {
      while(!this.stopped) {
         this.repaint();
         this.sleep(100);
      }

   }

   private void idleLoop() {
      while(!this.stopped) {
         this.repaint();
         this.sleep(100);
      }

   }

   /**
    * Reaching state 12 starts the game. runStory also starts it once the story reports finished,
    * whichever comes first.
    */
   private void paintStory(Graphics graphics) {
      switch(this.subState) {
      case 0:
         this.storyScene.paint(graphics);
      default:
         break;
      case 12:
         this.startGame();
      }

   }

   /**
    * Codes 6 and 7 are handed to scroll unchanged, followed by a redraw and a reset so each press
    * scrolls once. Code 11 has no branch here, so only the select keys leave help.
    */
   private void paintHelp(Graphics graphics) {
      switch(this.subState) {
      case 0:
         this.helpScene.paint(graphics);
      default:
         break;
      case 6:
      case 7:
         this.helpScene.scroll(this.subState);
         this.helpScene.paint(graphics);
         this.subState = 0;
         break;
      case 12:
         if(this.resultCode == 99) {
            this.returnToGame();
         } else {
            this.returnToMenu();
         }
      }

   }

   private void handleSettingsKey(int keyCode) {
      switch(keyCode) {
      case TextRenderer.KEY_SOFT_RIGHT:
         this.subState = 11;
         return;
      case TextRenderer.KEY_SOFT_LEFT:
      case TextRenderer.KEY_FIRE:
      case KEY_NUM5:
         this.subState = 12;
         return;
      default:
      }
   }

   /**
    * Each new thread picks its loop from sceneId when it starts, so every show and start method
    * sets sceneId before calling startThread.
    */
   public void run() {
      switch(this.sceneId) {
      case 10:
         this.runIntro();
         break;
      case 11:
         this.runMenu();
         break;
      case 13:
         this.runSplash();
         break;
      case 14:
         this.runGame();
         break;
      case 16:
         this.runStory();
         break;
      case 17:
         this.repaintLoop();
         break;
      case 18:
         this.idleLoop();
         break;
      case 19:
         this.runSettings();
         break;
      default:
         break;
      }

   }

   /**
    * Directional codes 6 to 9 go to handleKey as they are, while the soft keys and fire have their
    * own callbacks. After each action the scene is redrawn and subState returns to 0, so the
    * action runs only once.
    */
   private void paintGame(Graphics graphics) {
      switch(this.subState) {
      case 0:
         this.gameScene.paint(graphics);
      case 1:
      case 2:
      case 3:
      case 4:
      case 5:
      default:
         break;
      case 6:
      case 7:
      case 8:
      case 9:
         this.gameScene.handleKey(this.subState);
         this.gameScene.paint(graphics);
         this.subState = 0;
         break;
      case 10:
         this.gameScene.onSoftLeft();
         this.gameScene.paint(graphics);
         this.subState = 0;
         break;
      case 11:
         this.gameScene.onSoftRight();
         this.gameScene.paint(graphics);
         this.subState = 0;
         break;
      case 12:
         this.gameScene.onFire();
         this.gameScene.paint(graphics);
         this.subState = 0;
      }

   }

   /**
    * Exceptions are printed and swallowed, so an interrupted sleep just returns early.
    */
   private void sleep(int millis) {
      try {
         Thread.sleep(millis);
      } catch (Exception e) {
         e.printStackTrace();
      }

   }

   /**
    * A new thread is made on each call; the flag is cleared first so the new loop does not exit on
    * its first check.
    */
   private void startThread() {
      this.stopped = false;
      (new Thread(this)).start();
   }

   private void runIntro() {
      while(!this.stopped) {
         this.sleep(100);
         this.repaint();
      }

   }

   private void handleGameKey(int keyCode) {
      switch(keyCode) {
      case TextRenderer.KEY_SOFT_RIGHT:
         this.subState = 11;
         return;
      case TextRenderer.KEY_SOFT_LEFT:
         this.subState = 10;
         return;
      case TextRenderer.KEY_FIRE:
      case KEY_NUM5:
         this.subState = 12;
         return;
      case TextRenderer.KEY_RIGHT:
      case KEY_NUM6:
         this.subState = 9;
         return;
      case TextRenderer.KEY_LEFT:
      case KEY_NUM4:
         this.subState = 8;
         return;
      case TextRenderer.KEY_DOWN:
      case KEY_NUM8:
         this.subState = 7;
         return;
      case TextRenderer.KEY_UP:
      case KEY_NUM2:
         this.subState = 6;
         return;
      default:
      }
   }

   /**
    * If keys are not yet enabled, the loop waits 500 ms before enabling them, so a key still held
    * from the previous scene is ignored.
    */
   private void runMenu() {
      if(!started) {
         this.sleep(500);
         started = true;
      }

      while(!this.stopped) {
         this.sleep(100);
         this.repaint();
      }

   }

   void handleSplashKey(int keyCode) {
      switch(keyCode) {
      case TextRenderer.KEY_SOFT_RIGHT:
         this.subState = 11;
         return;
      case TextRenderer.KEY_SOFT_LEFT:
      case TextRenderer.KEY_FIRE:
      case KEY_NUM5:
         this.subState = 12;
         return;
      default:
      }
   }

   /**
    * Runs about 30 times a second (33 ms sleep) and checks the GameScene flags after each repaint.
    * Each flag hands control to another scene and breaks, because the called method has already
    * started a new thread. openHelp and openSettings are cleared here so that returnToGame does
    * not reopen them at once; resultCode 99 makes the overlay come back to play.
    */
   private void runGame() {
      while(!this.stopped) {
         this.sleep(33);
         this.repaint();
         if(this.gameScene.exitToMenu) {
            this.startMenu();
            break;
         }

         if(this.gameScene.restart) {
            this.startGame();
            break;
         }

         if(this.gameScene.openHelp) {
            this.resultCode = 99;
            this.gameScene.openHelp = false;
            this.showHelp();
            break;
         }

         if(this.gameScene.openSettings) {
            this.resultCode = 99;
            this.gameScene.openSettings = false;
            this.showSettings();
            break;
         }
      }

   }

   /**
    * Codes 10 and 12 turn music on and start the menu track before going to the menu; 11 goes to
    * the menu without starting any music.
    */
   private void paintSplash(Graphics graphics) {
      switch(this.subState) {
      case 0:
         this.splash.paint(graphics);
         return;
      case 10:
      case 12:
         SettingsScreen.musicEnabled = true;
         music.play("/BG.mid", "audio/midi", -1, SettingsScreen.musicEnabled);
         this.showMenu();
         return;
      case 11:
         this.showMenu();
      default:
      }
   }

   /**
    * Polls StoryScreen.finished after each repaint and starts play itself once the story ends
    * without a key press.
    */
   private void runStory() {
      while(!this.stopped) {
         this.repaint();
         this.sleep(100);
         if(this.storyScene.finished) {
            this.startGame();
            break;
         }
      }

   }

   private void runSplash() {
      while(!this.stopped) {
         this.sleep(100);
         this.repaint();
      }

   }

   private void runSettings() {
      while(!this.stopped) {
         this.repaint();
         this.sleep(100);
      }

   }

   /**
    * Runs inside paint, so the lock is held through the 500 ms stopThread pause and no other paint
    * can meet a half-swapped scene.
    */
   private void showMenu() {
      this.stopThread();
      this.splash.release();
      this.splash = null;
      this.menu = new MenuScreen();
      this.sceneId = 11;
      this.subState = 0;
      this.startThread();
   }

   /**
    * Called from paintIntro. Setting started here makes keys work from the music choice onward.
    */
   private void showSplash() {
      started = true;
      this.stopThread();
      this.introScene.release();
      this.introScene = null;
      this.sceneId = 13;
      this.subState = 0;
      this.splash = new MusicToggleScreen();
      this.startThread();
   }

   /**
    * A new SettingsScreen is built each time; returnToGame or returnToMenu releases it.
    */
   private synchronized void showSettings() {
      this.stopThread();
      this.sceneId = 19;
      this.subState = 0;
      this.settingsScene = new SettingsScreen();
      this.startThread();
   }

   private void handleHelpKey(int keyCode) {
      switch(keyCode) {
      case TextRenderer.KEY_SOFT_RIGHT:
         this.subState = 11;
         return;
      case TextRenderer.KEY_SOFT_LEFT:
      case TextRenderer.KEY_FIRE:
      case KEY_NUM5:
         this.subState = 12;
         return;
      case TextRenderer.KEY_DOWN:
      case KEY_NUM8:
         this.subState = 7;
         return;
      case TextRenderer.KEY_UP:
      case KEY_NUM2:
         this.subState = 6;
         return;
      default:
      }
   }

   /**
    * A new game through the story resets level and score before anything loads, and frees the menu
    * images, which are not needed again until startMenu builds a new MenuScreen.
    */
   private void showStory() {
      level = 1;
      score = 0;
      this.stopThread();
      this.menu.releaseImages();
      this.menu = null;
      this.sceneId = 16;
      this.subState = 0;
      this.storyScene = new StoryScreen();
      this.startThread();
   }

   private void handleTitleKey(int keyCode) {
      switch(keyCode) {
      case TextRenderer.KEY_SOFT_LEFT:
      case TextRenderer.KEY_FIRE:
      case KEY_NUM5:
         this.subState = 12;
      default:
      }
   }

   /**
    * Cursor 1 loads saved progress only when SaveData reports some, then starts play either way.
    * Cursors 2 and 3 set resultCode 0 so help and settings return to this menu, and cursor 4 ends
    * the application.
    */
   private void handleMenuSelection() {
      switch(this.menu.cursor) {
      case 0:
         this.showStory();
         return;
      case 1:
         if(SaveData.hasSaveData()) {
            SaveData.loadGame();
         }

         this.startGame();
         return;
      case 2:
         this.resultCode = 0;
         playerMode = 0;
         this.showHelp();
         return;
      case 3:
         this.resultCode = 0;
         this.showSettings();
         return;
      case 4:
         GameMIDlet.exitApp();
         return;
      default:
      }
   }
}

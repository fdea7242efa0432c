/*
 * Full-screen canvas that keeps the game's screen, fade and key state in static fields. init
 * records the screen size and MIDlet properties and creates the GameState. renderFrame caches the
 * Graphics and DirectGraphics, lets the subclass render, draws the fade overlay and flushes. Key
 * callbacks turn key codes into bits of keyState, and showNotify and hideNotify call onStart and
 * onPause and clear held keys. Subclasses provide render, run, onStart and onPause, and
 * startThread runs run on a new thread.
 */
package unnamed;

import STH2P2.STH2P2_2;

import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.midlet.MIDlet;

public abstract class GameScreen extends GameCanvas implements Runnable {
   public static final int MBOOSTER_MAX_INSTANCES = 1;
   /**
    * One bit per key: 1, 2, 4 and 8 for the digits 2, 8, 4 and 6 or the codes -1 to -4, 16 for 5
    * or -5, 32 for star, 64 for 0, 128 for pound, and 256 and 512 for -6 and -7. The corner digits
    * set two direction bits.
    */
   public static int keyState = 0;
   /**
    * Counts presses and repeats, and drops to 0 once keyState is empty.
    */
   public static int keyCount = 0;

   public Thread thread;
   private static Graphics screenGraphics;
   public static DirectGraphics directGraphics;
   public static GameState gameState;
   public static boolean ready;
   public static boolean needsRedraw;
   public static boolean initialized;
   public static boolean started;
   /**
    * Added to fadeLevel each frame by applyFade. A positive step raises the overlay's alpha to
    * 255, a negative one lowers it to 0.
    */
   public static int fadeStep;
   public static int fadeLevel;
   public static int fadeColor;
   /**
    * One screen row of ARGB pixels, filled with the fade colour and drawn once per row.
    */
   public static int[] rowBuffer;
   public static long lastTime;
   public static long frameTime;
   public static int screenHeightValue;
   public static int screenWidthValue;
   public static String appName;
   public static String appVersion;
   public static String appVendor;
   public static boolean hidden = false;
   public static long optionFlags;

   {
      this.thread = null;
      this.initialized = false;
      this.ready = false;
   }

   public GameScreen() {
      // false leaves key events delivered to keyPressed and the other callbacks instead of
      // suppressed by GameCanvas.
      super(false);
      this.ready = true;
      this.needsRedraw = true;
      this.started = false;
      keyState = 0;
      keyCount = 0;
      this.setFullScreenMode(true);
   }

   public final void init(MIDlet midlet) {
      GameLoader.reset();
      screenWidthValue = this.getWidth();
      screenHeightValue = this.fetchHeight();
      rowBuffer = new int[screenWidthValue];
      appName = midlet.getAppProperty("MIDlet-Name");
      appVersion = midlet.getAppProperty("MIDlet-Version");
      appVendor = midlet.getAppProperty("MIDlet-Vendor");
      gameState = new GameState();
   }

   /**
    * With no GameState this only resets GameLoader. Afterwards gameState is null until init runs
    * again.
    */
   public static void shutdown() {
      if (gameState != null) {
         gameState.dispose();
      }

      gameState = null;
      GameLoader.reset();
   }

   public abstract void render(Graphics g);

   public static final int screenWidth() {
      return screenWidthValue;
   }

   public static final int screenHeight() {
      return screenHeightValue;
   }

   public final void renderFrame() {
      // Both are cached across frames; showNotify drops them so they are fetched again after the
      // screen returns.
      if (screenGraphics == null) {
         screenGraphics = this.getGraphics();
      }

      if (directGraphics == null) {
         directGraphics = DirectUtils.getDirectGraphics(screenGraphics);
      }

      // While needsRedraw is false only flushGraphics runs, showing the previous buffer again.
      if (needsRedraw) {
         needsRedraw = false;
         this.render(screenGraphics);
         this.applyFade();
         needsRedraw = true;
      }

      // Copies the off-screen buffer to the display, as GameCanvas does.
      this.flushGraphics();
   }

   public final void startThread() {
      (this.thread = new Thread(this)).start();
   }

   public abstract void onPause();

   public abstract void onStart();

   /**
    * Does nothing unless STH2P2_2.isCurrent() is true. onStart runs only on the first show after
    * construction or after hideNotify clears started. The cached graphics are dropped so the
    * next frame fetches fresh ones.
    */
   public final void showNotify() {
      if (STH2P2_2.isCurrent()) {
         this.hidden = false;
         if (!this.started) {
            this.onStart();
            this.started = true;
            screenGraphics = null;
            directGraphics = null;
            System.gc();
         }

         this.needsRedraw = true;
         keyState = 0;
      }
   }

   public final void hideNotify() {
      this.hidden = true;
      this.onPause();
      this.started = false;
      this.needsRedraw = true;
      keyState = 0;
   }

   /**
    * Example: fadeStep 32 from level 0 gives 32, 64 and so on, until 256 is clamped to 255 on the
    * eighth frame and the step stops. A negative step that reaches 0 also clears fadeColor, which
    * turns the overlay off.
    */
   public final void applyFade() {
      if (fadeStep != 0) {
         if (fadeStep > 0) {
            fadeLevel += fadeStep;
            if (fadeLevel >= 255) {
               fadeLevel = 255;
               fadeStep = 0;
            }
         } else {
            fadeLevel += fadeStep;
            if (fadeLevel <= 0) {
               fadeLevel = 0;
               fadeStep = 0;
               fadeColor = 0;
            }
         }
      }

      // Alpha goes in the top byte while the RGB part of fadeColor is kept.
      fadeColor = (fadeColor & 16777215) | fadeLevel << 24;
      if (fadeColor != 0) {
         for (int idx = 0; idx < screenWidthValue; ++idx) {
            rowBuffer[idx] = fadeColor;
         }

         for (int idx = 0; idx < this.fetchHeight(); ++idx) {
            // Format 8888 is 32-bit ARGB and true enables its alpha, so each row blends the colour
            // over the frame.
            directGraphics.drawPixels(rowBuffer, true, 0, screenWidthValue, 0, idx, screenWidthValue, 1, 0, 8888);
         }
      }
   }

   public final int fetchHeight() {
      return this.getHeight();
   }

   /**
    * Returns 0 for unlisted keys. On press, mask 1 clears bit 2, mask 2 clears bit 1, 4 and 8
    * clear each other, and the corner keys clear the two bits opposite theirs. Either soft key
    * clears every held key first. Release calls pass false, so no bits are cleared there.
    */
   private static final int keyToMask(int keyCode, boolean press) {
      int mask = 0;
      switch (keyCode) {
         case -7:
            if (press) {
               keyState = 0;
            }

            mask = 512;
            break;
         case -6:
            if (press) {
               keyState = 0;
            }

            mask = 256;
            break;
         case -5:
         case 53:
            mask = 16;
            break;
         case -4:
         case 54:
            if (press) {
               keyState &= 65531;
            }

            mask = 8;
            break;
         case -3:
         case 52:
            if (press) {
               keyState &= 65527;
            }

            mask = 4;
            break;
         case -2:
         case 56:
            if (press) {
               keyState &= 65534;
            }

            mask = 2;
            break;
         case -1:
         case 50:
            if (press) {
               keyState &= 65533;
            }

            mask = 1;
            break;
         case 35:
            mask = 128;
            break;
         case 42:
            mask = 32;
            break;
         case 48:
            mask = 64;
            break;
         case 49:
            if (press) {
               keyState &= 65525;
            }

            mask = 5;
            break;
         case 51:
            if (press) {
               keyState &= 65529;
            }

            mask = 9;
            break;
         case 55:
            if (press) {
               keyState &= 65526;
            }

            mask = 6;
            break;
         case 57:
            if (press) {
               keyState &= 65530;
            }

            mask = 10;
      }

      return mask;
   }

   public void keyPressed(int key) {
      try {
         this.getGameAction(key);
      } catch (Exception ignored) {
      }

      // Bits accumulate, so holding two keys sets both bits.
      keyState |= keyToMask(key, true);
      ++keyCount;
      if (keyCount > Integer.MAX_VALUE) {
         keyCount = Integer.MAX_VALUE;
      }
   }

   public void keyRepeated(int key) {
      // Repeats only count; keyState is unchanged.
      ++keyCount;
      if (keyCount > Integer.MAX_VALUE) {
         keyCount = Integer.MAX_VALUE;
      }
   }

   public void keyReleased(int key) {
      // Subtracting from 65535 gives the inverse mask, so releasing clears exactly that key's
      // bits. Releasing a corner key clears both its direction bits even if another held key set
      // one of them.
      keyState &= 65535 - keyToMask(key, false);
      if (keyState == 0) {
         keyCount = 0;
      }
   }

   public abstract void run();
}

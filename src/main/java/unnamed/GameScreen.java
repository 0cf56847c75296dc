/*
 * Runs the game's fixed-rate loop on a full-screen GameCanvas and switches between scenes by id.
 * Key presses and touches are stored in the shared GameState's lastKey. On each pass, run either
 * builds the scene for sceneId or, when a scene exists, polls keys and ticks it at the
 * pollInterval rate and then updates and renders it on every frame. A finished scene supplies the
 * next id through getResult, and id 50 ends the program.
 */
package unnamed;

import game.GameMIDlet;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.GameCanvas;

public final class GameScreen
  extends GameCanvas
  implements Runnable
{
  private static Screen scene = null;
  private boolean repaintRequested;
  private GameState data = null;
  public static GameScreen instance;
  private boolean stopped;
  /**
   * Counts polls; post-increment compares the old value, so System.gc runs on every 101st poll
   * before the counter resets.
   */
  private short gcCounter;
  private short fps = 0;
  private long frameTime = 0L;
  private long now = 0L;
  private long lastTime = 0L;
  private long elapsed = 0L;
  public byte sceneId = 0;
  
  public GameScreen(Display display)
  {
    super(false);
    display.setCurrent(this);
    setFullScreenMode(true);
    this.gcCounter = 0;
    this.sceneId = 1;
    this.data = new GameState();
    this.data.resetVolume();
    getGraphics();
    this.stopped = false;
    updateScreenSize();
    instance = this;
  }
  
  /**
   * Centres a layout 176 pixels wide and 200 high. A 240-wide screen gives offsetX (240-176)/2 =
   * 32. The height test passes for any height above 195: a height of 208 gives offsetY 4, and 196
   * gives (196-200)/2 = -2.
   */
  private void updateScreenSize()
  {
    this.data.screenWidth = ((short)getWidth());
    this.data.screenHeight = ((short)getHeight());
    if (this.data.screenWidth > 176) {
      this.data.offsetX = ((short)((this.data.screenWidth - 176) / 2));
    }
    if (((this.data.screenHeight > 195) && (this.data.screenHeight < 220)) || (this.data.screenHeight > 200)) {
      this.data.offsetY = ((short)((this.data.screenHeight - 200) / 2));
    }
  }
  
  private void quit()
  {
    this.stopped = true;
    GameMIDlet.shutdown();
  }
  
  public final void keyPressed(int key)
  {
    // Only the latest press is kept, and run clears it after each tick, so one press per polling
    // window reaches the scene.
    this.data.lastKey = key;
  }
  
  public final void pointerPressed(int x, int y) {}
  
  /**
   * Each touchAreas row is read as inclusive left, top, right, bottom. The tests run in order, so
   * where areas overlap the last match sets the key.
   */
  public final void pointerReleased(int x, int y)
  {
    // map touch areas to key codes
    if ((x >= GameConstants.touchAreas[0][0]) && (x <= GameConstants.touchAreas[0][2]) && (y >= GameConstants.touchAreas[0][1]) && (y <= GameConstants.touchAreas[0][3])) {
      this.data.lastKey = GameConstants.leftSoftKey;
    }
    if ((x >= GameConstants.touchAreas[1][0]) && (x <= GameConstants.touchAreas[1][2]) && (y >= GameConstants.touchAreas[1][1]) && (y <= GameConstants.touchAreas[1][3])) {
      this.data.lastKey = GameConstants.rightSoftKey;
    }
    if ((x >= GameConstants.touchAreas[2][0]) && (x <= GameConstants.touchAreas[2][2]) && (y >= GameConstants.touchAreas[2][1]) && (y <= GameConstants.touchAreas[2][3]))
    {
      this.data.lastKey = -8;
    }
    if ((x >= GameConstants.touchAreas[3][0]) && (x <= GameConstants.touchAreas[3][2]) && (y >= GameConstants.touchAreas[3][1]) && (y <= GameConstants.touchAreas[3][3]))
    {
      this.data.lastKey = -9;
    }
  }
  
  public final void pointerDragged(int x, int y) {}
  
  public final void run()
  {
    Graphics graphics = getGraphics();
    while (!this.stopped)
    {
      // While no scene exists, a pass only builds one and then waits out the frame time. An id
      // with no case, such as 0, leaves scene null, and the loop keeps idling.
      if (scene == null) {
        switch (this.sceneId)
        {
          case 1: 
            scene = new MenuScene(this.data);
            break;
          case 2: 
            scene = new TitleScreen(this.data);
            scene.handle(2);
            break;
          case 3: 
            scene = new StoryScene(graphics, this.data);
            scene.handle(3);
            break;
          case 50: 
            quit();
            break;
          case 4: 
            scene = new MapScene(graphics, this.data);
            break;
          case 5: 
            scene = new StageScene(graphics, this.data);
            break;
          case 6: 
            scene = new StoryScene(graphics, this.data);
            scene.handle(6);
            break;
          case 7: 
            scene = new StoryScene(graphics, this.data);
            scene.handle(7);
            break;
          case 8: 
            scene = new StoryScene(graphics, this.data);
            scene.handle(8);
            break;
          case 9: 
            scene = new StoryScene(graphics, this.data);
            scene.handle(9);
            break;
        }
      } else {
        // The timer restarts at 1 after each poll, so input is read every pollInterval + 1
        // frames: 1, as here, gives every second frame and 0 gives every frame.
        if (this.data.frameTimer > GameConstants.pollInterval)
        {
          this.data.keyStates = getKeyStates();
          
          scene.tick();
          this.data.lastKey = 0;
          this.data.setFrameTimer(0);
          if (this.gcCounter++ >= 100)
          {
            System.gc();
            this.gcCounter = 0;
          }
        }
        this.data.setFrameTimer(this.data.frameTimer + 1);
        // updateScene and render run on every frame, including frames between polls, while tick
        // and input advance only at the polling rate.
        scene.updateScene();
        scene.render(graphics);
        if (this.repaintRequested)
        {
          flushGraphics();
          this.repaintRequested = false;
        }
        if (scene.isFinished())
        {
          // getResult must be read before the scene is dropped; the next pass builds the new
          // scene.
          this.sceneId = scene.getResult();
          scene = null;
          System.gc();
        }
      }
      this.fps = ((short)(this.fps + 1));
      
      // cap the loop at roughly 30 frames per second
      this.now = System.currentTimeMillis();
      this.frameTime = (this.now - this.lastTime);
      this.elapsed += this.frameTime;
      if (this.elapsed >= 1000L)
      {
        this.fps = 0;
        this.elapsed = 0L;
      }
      this.lastTime = this.now;
      if (this.frameTime < 33L)
      {
        try
        {
          Thread.sleep(33L - this.frameTime);
        }
        catch (InterruptedException exception)
        {
          exception.printStackTrace();
        }
        // Moving lastTime forward to about the wake-up moment keeps the sleep out of the next
        // frameTime. Otherwise the next pass would measure at least 33 ms and skip its own wait.
        // For example, a 20 ms pass sleeps 13 ms.
        this.lastTime += 33L - this.frameTime;
      }
    }
  }
  
  public final void requestRepaint()
  {
    this.repaintRequested = true;
  }
  
  public final void flushBuffer()
  {
    flushGraphics();
  }
  
  /**
   * Sends a key straight to the active scene's handle, bypassing lastKey and polling; with no
   * scene the key is dropped, and the result is false either way.
   */
  public static boolean sendKey(int key)
  {
    if (scene != null) {
      scene.handle(key);
    }
    return false;
  }
}

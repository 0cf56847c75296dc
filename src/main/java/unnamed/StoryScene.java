/*
 * Plays a story cut-scene. handle picks a script of page indices, and startScene loads that page's
 * portrait Role and clears the text state. Each updateScene call types one character, wrapping
 * lines at 160 pixels and pausing in mode 6 when the page fills. tick polls keys, so fire resumes
 * typing, moves to the next page or ends the scene. render draws the portrait, text and any prompt
 * into a 176x200 off-screen buffer and blits it. In mode 9, updateScene stops the music and marks
 * the screen finished, after which getResult reports 2 or 4.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.lcdui.game.Sprite;

/**
 * Story and cut-scene screen. Mode 4 types text one character per tick, 6 waits for fire on a full
 * page, 7 waits for fire when the text is done, and 9 ends the scene. Modes 1 to 3 run one-shot
 * fades from render.
 */
public final class StoryScene extends Screen
{

    private Graphics graphics = null;
    private GameState context;
    private Screen overlay = null;
    private InGameMenu dialog;
    
    /**
     * Off-screen image the full scene is composed into before one drawImage to the real screen.
     */
    private Image buffer;
    public Graphics  bufferGraphics;
    /**
     * Holds 256 pixels, one 16x16 tile of the current fade colour, reused by fillRows for every
     * tile.
     */
    private int[] rowPixels;
    
    public SoundPlayer music;
    private Sprite againSprite;
    private Sprite choiceSprite;
    private Sprite arrowSprite;
    
    /**
     * Either 0 or 1, toggled by left or right on the retry prompt; 1 is the initial choice.
     */
    private byte selection = 1;
    
    private byte blinkTimer= 0;
    /**
     * The arrow toggles, and keys are polled, on every second tick call.
     */
    private byte blinkInterval = 1;
    
    private Role actor;
    private Vector lines;
    private StringBuffer currentLine;
    private Font font;
    /**
     * Index into the current page's text of the next character to type; it advances only when that
     * character fitted on the line.
     */
    private short charIndex = 0;
    private short lineStart = 0;

    /**
     * storyTexts, storyIds and musicFiles are parallel seven-entry arrays indexed by the values
     * held in the script arrays below.
     */
    private String[] storyTexts = {
        "\u4eca\u5929\u771f\u662f\u4e00\u500b\u98a8\u548c\u65e5\u9e97\u7684\u597d\u5929\u6c23\uff01\u54a6\uff1f\u5929\u7a7a\u4e2d\u600e\u9ebc\u6703\u6709\u4e00\u67b6\u5947\u602a\u7684\u98db\u884c\u8239\u5462\uff1f\u5b83\u5728\u5546\u5e97\u8857\u7684\u4e0a\u7a7a\uff0c\u4e0d\u65b7\u74b0\u7e5e\u98db\u884c\u8457....\u5440\uff5e\u9019\u4e0d\u597d\u7684\u9810\u611f\u662f\u600e\u9ebc\u56de\u4e8b\u554a....... ",
        "\u539f\u4f86\u662f\u50b3\u8aaa\u4e2d\u99d5\u8457\u98db\u884c\u8239\u7684\u6417\u86cb\u5916\u661f\u4eba\uff01\u4ed6\u5011\u7e3d\u662f\u8abf\u76ae\u7684\u5230\u8655\u60e1\u4f5c\u5287\uff01\u628a\u5546\u5e97\u8857\u5f04\u5f97\u4e82\u4e03\u516b\u7cdf\uff0c\u53ef\u662f\u4ed6\u5011\u7684\u62ff\u624b\u597d\u6232\uff01\u5509\u5440\uff01\u9019\u4e0b\u5c45\u6c11\u5011\u8a72\u600e\u9ebc\u8fa6\u554a\uff1f ",
        "\u5c31\u5728\u5371\u6a5f\u7684\u6642\u523b\uff0cOPEN\u5c0f\u5c07\u8b8a\u8eab\u6210\u8f5f\u70b8\u8d85\u4eba\uff0c\u52c7\u6562\u5730\u633a\u8eab\u800c\u51fa\uff01\u4e26\u4e14\u62ff\u51fa\u738b\u5e97\u9577\u7279\u88fd\u7684\u6c7d\u6c34\u70b8\u5f48\uff01\u54c8\u54c8\uff01\u8abf\u76ae\u6417\u86cb\u7684\u5916\u661f\u4eba\uff0c\u4e00\u500b\u90fd\u5225\u60f3\u9003\uff01 ",
        "OPEN\u5c0f\u5c07\u9806\u5229\u6253\u5012\u7b2c\u4e00\u95dc\u7684\u6417\u86cb\u5916\u661f\u4eba\u5695\uff01\u9081\u5411\u7b2c\u4e8c\u95dc\u524d\u9032\u5427\uff01\u52a0\u6cb9\u52a0\u6cb9\uff01\uff01 ",
        "\u52c7\u6562\u7684OPEN\u5c0f\u5c07\uff0c\u7d42\u65bc\u95d6\u9032\u7b2c\u4e09\u95dc\u4e86\u8036\uff01\u7e7c\u7e8c\u4fdd\u6301\u524d\u5169\u95dc\u7684\u5be6\u529b\uff0c\u5c31\u80fd\u5c07\u8a0e\u53ad\u7684\u6417\u86cb\u5916\u661f\u4eba\u901a\u901a\u8d95\u56de\u6417\u86cb\u661f\u7403\u56c9\uff01 ",
        "\u54c7\uff01\u606d\u559cOPEN\u5c0f\u5c07\u6210\u529f\u6253\u8d0f\u6417\u86cb\u5916\u661f\u4eba\uff01\u4e26\u5c07\u4ed6\u5011\u901a\u901a\u9001\u56de\u6417\u86cb\u661f\u7403\uff01\u5546\u5e97\u8857\u53c8\u6062\u5fa9\u5e73\u65e5\u7684\u4e7e\u6de8\u8207\u548c\u8ae7\u56c9\uff01\u771f\u662f\u53ef\u559c\u53ef\u8cc0\uff01 ",
        "\u5594\u54e6\uff01\u771f\u7cdf\u7cd5\uff0cOPEN\u5c0f\u5c07\u4e0d\u5c0f\u5fc3\u5931\u6557\u4e86\u3002\u4e0b\u6b21\u4e00\u5b9a\u8981\u6253\u5012\u5b83\u5011\u5537\uff01 "};
    private String[] storyIds= {"story01","story02","story03","story04","story05","story06","story07"};
    private String[] musicFiles = {"story.mid","story.mid","story.mid","story.mid","story.mid","story.mid","story.mid"};
    /**
     * Position within currentScript of the page being shown; currentScript[pageIndex] is the index
     * used in the parallel arrays.
     */
    private byte pageIndex = 0;
    private byte[] currentScript;
    private byte[] introScript = {0,1,2};
    private byte[] script3 = {3};
    private byte[] script4 = {4};
    private byte[] script5 = {5};
    private byte[] script6 = {6};

    private byte mode = 0;
    /**
     * Stays 0 while the scene runs and is set to 2 or 4 when fire ends it.
     */
    private byte result = 0;

    public StoryScene(Graphics g, GameState gs)
    {
        graphics = g;
        context = gs;
        font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
        graphics.setFont(font);
        rowPixels = new int[256];
        mode = 4;
        initGraphics();
    }

    private void initGraphics()
    {
        StringBuffer buf = new StringBuffer();
        try
        {
            Image img = Image.createImage("/images/arrow_small.png");
            arrowSprite = new Sprite(img, img.getWidth()/2, img.getHeight());
            // Places the arrow 5 pixels in from the bottom-right corner of the 176x200 area; the
            // image holds two frames side by side, and frame 1 is used.
            arrowSprite.setPosition(176 - arrowSprite.getWidth()-5, 200 - arrowSprite.getHeight()-5);
            arrowSprite.setFrame(1);
            
            lines = new Vector();
            currentLine = new StringBuffer();

            buffer = Image.createImage(176, 200);
            bufferGraphics = buffer.getGraphics();
            bufferGraphics.setFont(font);

            buf.delete(0, buf.length());

            System.gc();
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }

    private void startScene()
    {
        try
        {
            // Music starts only with the first page of a script and loops across the later pages;
            // the failure page, reloaded for the retry prompt, keeps the player it started.
            if(pageIndex==0 && music==null){
                music = new SoundPlayer("/sounds/"+musicFiles[currentScript[0]], "audio/midi");
                music.setLooping(true);
                music.setVolume(context.volume);
                music.play(1);
            }
            // Each page gets a fresh Role built from the story id of the current script entry.
            actor = new Role("/file/illu/newsprite/","/file/"+storyIds[currentScript[pageIndex]]);
            // Centres the portrait horizontally and lifts it 30 pixels above vertical centre; for
            // a sprite 80 pixels high, ((200-80)>>1)-30 gives y = 30.
            actor.screenX = (short)((176-actor.sprite.width)>>1);
            actor.screenY = (short)(((200-actor.sprite.height)>>1)-30);
            // Only the retry reload in handleKey reaches this with mode 7; the first run through
            // handle(6) happens in mode 4 and builds no prompt.
            if(mode==7 && currentScript==script6){
                Image img = Image.createImage("/images/again.png");
                againSprite = new Sprite(img, img.getWidth(), img.getHeight());
                img = Image.createImage("/images/yn.png");
                // yn.png is cut into four stacked frames, which renderStory picks between by
                // selection.
                choiceSprite = new Sprite(img, img.getWidth(), img.getHeight()/4);
                againSprite.setPosition((176-againSprite.getWidth())>>1, actor.screenY+actor.sprite.height+10);
                choiceSprite.setPosition(63, againSprite.getY()+againSprite.getHeight()+20);
            }
            // Resetting the counters and clearing both text buffers makes typing restart at the
            // first character of the new page.
            charIndex = 0;
            lineStart = 0;
            lines.removeAllElements();
            currentLine.delete(0, currentLine.length());
            
            System.gc();
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }

    @Override
    public boolean tick()
    {
        ++blinkTimer;
        if (blinkTimer > blinkInterval)
        {
            blinkTimer = 0;
            // The arrow blinks at the same rate that keys are polled.
            arrowSprite.setVisible(!arrowSprite.isVisible());
            switch (mode){
                case 4: handleKey(context.keyStates, context.lastKey); break;
                case 6: handleKey(context.keyStates, context.lastKey); break;
                case 7: handleKey(context.keyStates, context.lastKey);  break;
            }
        }
        return false;
    }

    private void handleKey(int code, int extra)
    {
        if (overlay != null)
        {
            overlay.tick();
            return;
        }
        // Any direction bit returns early, so fire acts only when no direction is held in the same
        // key state.
        if ((code & GameCanvas.UP_PRESSED) != 0)
        {
            return;
        }
        if ((code & GameCanvas.DOWN_PRESSED) != 0)
        {
            return;
        }
        if ((code & GameCanvas.LEFT_PRESSED) != 0)
        {
            // The mode test short-circuits the increment, so selection changes only in mode 7.
            // From 1 the increment gives 2, which wraps to 0; from 0 it gives 1, so left and right
            // both just toggle.
            if (mode == 7 && ++selection > 1)
            {
                selection = 0;
            }
            return;

        }
        if ((code & GameCanvas.RIGHT_PRESSED) != 0)
        {
            if (mode == 7 && ++selection > 1)
            {
                selection = 0;
            }
            return;
        }
        if ((code & GameCanvas.FIRE_PRESSED) != 0)
        {
            if (mode == 6)
            {
                // The character that overflowed the last line was never counted, so typing resumes
                // with it at the top of a fresh page.
                lines.removeAllElements();
                mode = 4;
            }
            else if (mode == 7)
            {
                if(currentScript==script6){
                    // When the failure text wrapped at least once, the first fire reloads the page
                    // with the prompt sprites and empties the lines. The next fire then finds no
                    // lines and ends the scene.
                    if(lines.size()>0){startScene();return;}
                    mode = 9;
                    // With selection 1, the initial value, lives are set to 3 and the result is 4;
                    // with 0 the result is 2.
                    if(selection!=1){this.result = 2;return;}
                    context.lives=3;
                    this.result = 4; 
                    return;
                }
                // Other scripts step to their next page and type again. After the last page,
                // script5 ends with result 2 and the rest with 4.
                if (++pageIndex < currentScript.length){
                    startScene();
                    mode = 4;
                }else{
                	
                    mode = 9;
                    if (currentScript == script5){this.result = 2; return;}
                    this.result = 4;
                }
            }
        }
    }

    public boolean updateScene()
    {
        // Modes 4, 6 and 7 keep the portrait animating, typing only in 4. Mode 9 calls finish on
        // every update until the owner reacts to isFinished.
        if(mode==1) return false;
        if (mode == 4)
        {
            typeNextChar();
        }
        else if (mode == 6)
        {
            runActorEvents(actor);
            actor.tickFrame();
        }
        else if (mode == 7)
        {
            runActorEvents(actor);
            actor.tickFrame();
        }
        else if (mode == 9)
        {
            finish();
        }
        return false;
    }

    private void typeNextChar()
    {
        int lineHeight;
        int rowUsed;

        
        // The character is appended first and measured with the rest of the line, so a line can
        // never be stored wider than 160 pixels.
        currentLine.append(this.storyTexts[this.currentScript[this.pageIndex]].charAt(this.charIndex));
        String currentText = currentLine.toString();
        if (font.stringWidth(currentText) > 160)
        {
            // The overflowing character is removed again and charIndex is not advanced, so the
            // next call retries it on the new line.
            currentLine.deleteCharAt(currentLine.length() - 1);
            lines.addElement(currentLine.toString());
            currentLine.delete(0, currentLine.length());
            // This uses the same spacing as renderStory, one pixel of leading per line.
            lineHeight = font.getHeight() + 1;
            rowUsed = lines.size() * lineHeight;
            // The page pauses once the stored lines take more than 50 pixels. With a 12-pixel
            // font, each line uses 13, so three lines give 39 and the fourth gives 52, stopping at
            // four lines.
            if (rowUsed > 50){
                lines.lastElement();
                lineStart = (short)(charIndex - lineStart);
                mode = 6;
            }
        }
        else
        {
            // On the last character, mode 7 is entered directly, with no check of page height.
            ++charIndex;
            if (charIndex == this.storyTexts[this.currentScript[this.pageIndex]].length()){
                mode = 7;
            }
        }
        runActorEvents(this.actor);
        this.actor.tickFrame();
    }

    /**
     * Runs every trigger attached to the Role's current frame, dispatching on its type; triggers
     * of any other type are skipped. A null Role or a frame without triggers does nothing.
     */
    private static void runActorEvents(Role actor)
    {
        Vector events;
        if (actor == null)
        {
            return;
        }
        events = actor.frames[actor.frameIndex].triggers;
        if (events == null || events.size() <= 0)
        {
            return;
        }

        Object evt;
        for (int idx = 0; idx < events.size(); ++idx)
        {
            if ((evt = events.elementAt(idx)) instanceof FlagToggle)
            {
                ((FlagToggle) evt).applyTo(actor);
            }
            else if (evt instanceof FrameStart)
            {
                ((FrameStart) evt).applyToCharacter(actor);
            }
            else if (evt instanceof ActionEntry)
            {
                ((ActionEntry) evt).applyTo(actor);
            }
            else if (evt instanceof SwitchOption)
            {
                ((SwitchOption) evt).applyTo(actor);
            }
        }
    }

    public boolean render(Graphics g)
    {
        // An active dialog paints into the off-screen buffer, and the story is not drawn that
        // tick.
        if (dialog != null && dialog.active)
        {
            dialog.paint(bufferGraphics);
            return false;
        }
        switch (mode)
        {
            // Mode 1 draws nothing and hands over to typing. Modes 2 and 3 run their whole fade
            // inside this one call, flushing each step, then move to typing or to the end.
            case 1: mode = 4; break;
            case 2:
                fadeOut(g, 10);
                mode = 4;
                break;
            case 3: fadeIn(g, 10); mode = 9;
                break;
            // The typing and waiting modes redraw the whole scene and request another repaint,
            // which keeps render being called.
            case 6:
                renderStory(g);
                GameScreen.instance.requestRepaint();
                return false;
            case 7:
                renderStory(g);
                GameScreen.instance.requestRepaint();
                return false;
            case 4:
                renderStory(g);
                GameScreen.instance.requestRepaint();
                return false;
            default:
                break;
        }
        return false;
    }

    private void renderStory(Graphics g)
    {        
        // Each frame starts from a black buffer, so text and portrait are fully redrawn rather
        // than drawn on top of old content.
        bufferGraphics.setColor(0,0,0);
        bufferGraphics.fillRect(0,0,buffer.getWidth(),buffer.getHeight());
        this.actor.draw(bufferGraphics);
        bufferGraphics.setColor(0xffffff);
        // Text starts at y = 125 below the portrait. The partly typed line goes under the last
        // stored line, or at the top when no line is stored yet.
        if(lines.size()==0){
            bufferGraphics.drawString(this.currentLine.toString(), 5, 125, Graphics.TOP | Graphics.LEFT);
        }else{
            for(int i=0; i<lines.size(); i++){
                bufferGraphics.drawString((String)lines.elementAt(i), 5, 125+(i*(1+font.getHeight())), Graphics.TOP | Graphics.LEFT);
                if(i==lines.size()-1) bufferGraphics.drawString(this.currentLine.toString(), 5, 125+(i+1)*(1+font.getHeight()), Graphics.TOP | Graphics.LEFT);
            }
        }

        // The prompt sprites exist only after the retry reload. Two choices are drawn at x = 63
        // and 50 pixels further right: with selection 1 they use frames 2 and 1, and with 0 frames
        // 0 and 3.
        if(this.choiceSprite!=null && this.againSprite!=null){
            againSprite.paint(bufferGraphics);
            this.choiceSprite.setFrame(this.selection==1?2:0);
            this.choiceSprite.setPosition(63, againSprite.getY()+againSprite.getHeight()+20);
            this.choiceSprite.paint(bufferGraphics);
            this.choiceSprite.setFrame(this.selection==1?1:3);
            this.choiceSprite.setPosition(this.choiceSprite.getX()+50-this.choiceSprite.getWidth(), againSprite.getY()+againSprite.getHeight()+20);
            this.choiceSprite.paint(bufferGraphics);
        }else if(mode == 6 || mode == 7){
            arrowSprite.paint(bufferGraphics);
        }
        // The buffer goes to the screen at the game state's offsets.
        g.drawImage(buffer, context.offsetX, context.offsetY, Graphics.TOP | Graphics.LEFT);
    }

    /**
     * Blends black layers over whatever is on screen without redrawing it, so the layers stack.
     * The alpha byte goes 0, 25, 50 up to 225 over ten steps, since 0xFF/10 is 25.
     */
    private void fadeIn(Graphics g, int steps)
    {
        int alpha = 0x0;
        for (int idx = 0; idx < steps; ++idx)
        {
            fillRows(g, rowPixels, alpha);
            GameScreen.instance.flushBuffer();
            // The top byte is extracted, stepped and shifted back, leaving the RGB part black.
            alpha = (((alpha >> 24) + (0xFF / steps)) << 24) + 0x0;
        }
    }

    private void fadeOut(Graphics g, int steps)
    {
        // Each step redraws the story before blending black over it, so only the current alpha
        // shows.
        int alpha = 0xFF000000;
        for (int idx = 0; idx < steps; ++idx)
        {
            renderStory(g);
            fillRows(g, rowPixels, alpha);
            GameScreen.instance.flushBuffer();
            // The arithmetic shift makes 0xFF000000>>24 equal -1, and -1-25 = -26 shifted back is
            // 0xE6000000. The alpha byte thus runs 255, 230, 205 and so on, down to 30 on the
            // tenth step.
            alpha = (((alpha >> 24) - (0xFF / steps)) << 24) + 0x0;
        }
    }

    // Covers the screen in 16x16 tiles of the given ARGB colour
    private void fillRows(Graphics g, int[] pixels, int color)
    {
        int y;
        int x;
        short w = context.screenWidth;
        short h = context.screenHeight;
        // The tile is refilled only when the colour changes, which is every step during a fade.
        if (pixels[0] != color)
        {
            for (int idx = pixels.length - 1; idx >= 0; --idx)
            {
                pixels[idx] = color;
            }
        }
        for (y = 0; y < h; y+=16)
        {
            for (x = 0; x < w; x+=16)
            {
                // The tile is drawn with alpha processing, so the colour blends over existing
                // pixels. Tiles are laid every 16 pixels across the screen size held in the game
                // state.
                g.drawRGB(pixels, 0, 16, x, y, 16, 16, true);
            }
        }
    }

    private void finish()
    {
        if (music != null)
        {
            // Music is stopped once the scene finishes; this runs again on every update spent in
            // mode 9.
            music.stop();
        }
        super.finished = true;
    }

    public boolean isFinished()
    {
        return super.finished;
    }

    public byte getResult()
    {
        return this.result;
    }

    public void handle(int index)
    {
        // Index 3 plays the three-page intro, and 6, 7, 8 and 9 play single-page scripts. 10 and
        // 11 only apply the current volume value to the playing music.
        switch (index)
        {
            case 3:
                currentScript = introScript;
                startScene();
                return;
            case 6:
                currentScript = script6;
                startScene();
                return;
            case 7:
                currentScript = script3;
                startScene();
                return;
            case 8:
                currentScript = script4;
                startScene();
                return;
            case 9:
                currentScript = script5;
                startScene();
                return;
            case 10: case 11:
                this.music.setVolume(context.volume);
                return;
            default:
                return;
        }
    }
}

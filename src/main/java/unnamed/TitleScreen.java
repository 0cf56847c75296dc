/*
 * Runs the title screen: it reveals the menu from black, drifts three clouds, scrolls a one-row
 * menu with up and down, acts on the chosen item, and for closing choices fades to black and marks
 * itself finished. Control moves through phase. Creation sets 20, and render then fades the menu
 * in and sets 2. In phase 2, tick reads keys, updateScene moves clouds and the scroll offset, and
 * render draws the menu. A closing choice sets 22 and a result, render fades out and sets 6, and
 * updateScene then calls finishIntro. An active InGameMenu dialog takes over both input and
 * drawing.
 */
package unnamed;

import game.GameMIDlet;

import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.lcdui.game.Sprite;

// 遊戲開始
public final class TitleScreen extends Screen
{
    private Screen subScreen;    // 子畫面
    private GameState state;
    private RandomSource scroller;

    private Sprite background;  //背景
    private Sprite cloud1;  //白雲
    private Sprite cloud2;  //白雲
    private Sprite cloud3;  //白雲
    private Sprite logo;
    private Sprite footer;      //最下方的選單
    private Sprite menuSprite;  //選單的文字
    private Sprite arrow;

    private Image buffer;   //螢幕影像
    public Graphics bufferGraphics;
    private InGameMenu dialog;

    public SoundPlayer music;

    /**
     * 20 opening fade, 2 menu active, 22 closing fade, 6 finish; render and updateScene move
     * between them.
     */
    private byte phase;    // 遊戲進度
    /**
     * Read by getResult: 3 for a new game, 4 to continue with a save, 50 for items 5 and 6,
     * otherwise 0.
     */
    private byte result;    // 結果

    private byte frameCounter;   // 畫面更新計數器
    private byte frameInterval;  // 畫面更新間距

    private byte cloudTick;    // 白雲計數器
    private byte cloudInterval; // 白雲更新間距

    private short selection;    // 選項ID(結果ID)
    /**
     * Item ids in display order, which renderScroll draws as rows and rotates after each scroll.
     */
    private short[] menuOrder; // 選單

    private CollisionBox clipRect;
    private short menuGap; //選單間距
    private short menuY;
    /**
     * scrollTarget is set by a key to plus or minus one row step (frame height plus gap);
     * scrollOffset moves toward it in updateScene, and both return to 0 when the menu rotates in
     * renderScroll.
     */
    private short scrollOffset;
    private short scrollTarget;

    /**
     * One 16 by 16 block of ARGB pixels, reused by fillBackground for every tile of a fade.
     */
    private int[] fadeBuffer;

    public TitleScreen(GameState gamestate)
    {
        subScreen = null;
        frameCounter = 0;
        frameInterval = 1;  //每次禎間距為2
        cloudTick = 0;
        cloudInterval = 2;
        menuGap = 1;
        selection = 0;
        menuY = 0;
        scrollOffset = 0;
        scrollTarget = 0;
        result = 0;
        state = gamestate;
        scroller = new RandomSource();
        fadeBuffer = new int[256];

        // Phase 20 makes the first render reveal the menu from black.
        phase = 20;

        clipRect = new CollisionBox();
        // loadImages later replaces the clip's height with one menu frame's height.
        clipRect.set(GameConstants.menuPosition[0], GameConstants.menuPosition[1],80,20);

        loadImages();
    }

    private void loadImages()
    {
        try
        {
            music = new SoundPlayer("/sounds/title.mid", "audio/midi");

            Image tmpImg = Image.createImage("/images/title_bk.png");
            background = new Sprite(tmpImg, tmpImg.getWidth(), tmpImg.getHeight());

            tmpImg = Image.createImage("/images/title.png");
            logo = new Sprite(tmpImg, tmpImg.getWidth(), tmpImg.getHeight());

            tmpImg = Image.createImage("/images/title_c1.png");
            cloud1 = new Sprite(tmpImg, tmpImg.getWidth(), tmpImg.getHeight());

            tmpImg = Image.createImage("/images/title_c2.png");
            cloud2 = new Sprite(tmpImg, tmpImg.getWidth(), tmpImg.getHeight());

            tmpImg = Image.createImage("/images/title_c3.png");
            cloud3 = new Sprite(tmpImg, tmpImg.getWidth(), tmpImg.getHeight());

            tmpImg = Image.createImage("/images/title_dn.png");
            // The footer image holds two frames stacked vertically and the menu image seven.
            footer = new Sprite(tmpImg, tmpImg.getWidth(), tmpImg.getHeight()/2);

            tmpImg = Image.createImage("/images/title_menu.png");
            menuSprite = new Sprite(tmpImg, tmpImg.getWidth(), tmpImg.getHeight()/7);

            tmpImg = Image.createImage("/images/title_arr.png");
            arrow = new Sprite(tmpImg, tmpImg.getWidth(), tmpImg.getHeight());

            // All menu and dialog drawing goes to this 176 by 200 buffer, which is then copied to
            // the screen at state's offsets.
            buffer = Image.createImage(176, 200);
            bufferGraphics = buffer.getGraphics();
        }
        catch(IOException e)
        {
            System.err.println("Failed loading images! 1");
        }
        // The dialog draws into the same buffer graphics as the menu.
        dialog = new InGameMenu(bufferGraphics, state);     // 初始化對話框

        logo.setPosition(0, 0);    //設定遊戲LOGO位置
        footer.setPosition(0, 200 - footer.getHeight());    //設定遊戲footer位置
        // Subtraction binds tighter than the shift, so x is the centred position plus 100: a cloud
        // 40 wide gets (136 >> 1) + 100 = 168, and y is the vertical centre.
        cloud1.setPosition((176 - cloud1.getWidth() >> 1) + 100, 200 - cloud1.getHeight() >> 1);    //設定遊戲白雲位置
        cloud2.setPosition((176 - cloud2.getWidth() >> 1) - 20, cloud2.getHeight() + 40);    //設定遊戲白雲位置
        cloud3.setPosition((176 - cloud3.getWidth() >> 1) + 70, (200 - cloud3.getHeight() >> 1) - 20);    //設定遊戲白雲位置

        //取得選單
        menuOrder = new short[GameConstants.titleMenuOrder.length];
        // Copied, so rotating the menu never touches GameConstants.titleMenuOrder.
        for(int i = 0; i < GameConstants.titleMenuOrder.length; i++)
            menuOrder[i] = GameConstants.titleMenuOrder[i];

        //選單位置
        menuY = (short)(GameConstants.menuPosition[1] - menuSprite.getHeight() - menuGap);
        menuSprite.setPosition(GameConstants.menuPosition[0], menuY);

        // menuY sits one row (height + gap) above menuPosition[1], so row 1 lands exactly in the
        // clip, which is why menuOrder[1] is the current choice. The clip is one frame tall, so
        // only that row shows.
        clipRect.setHeight(menuSprite.getHeight());

        arrow.setPosition(GameConstants.menuPosition[0] - arrow.getWidth(), GameConstants.menuPosition[1] + 3);
        // Music starts looping as soon as loading ends, at the volume held in state.volume.
        music.setLooping(true);
        music.setVolume(state.volume);
        music.play(1);
    }

    public final boolean tick()
    {
        //更新遊戲,螢幕更新
        if(++frameCounter > frameInterval)
        {
            frameCounter = 0;
            // While a dialog is showing, it alone gets the keys.
            if(dialog.active)   // 對話框正在顯示
            {
                dialog.handleKeys(state.keyStates, state.lastKey);
                return false;
            }

            // Keys are handled only in phase 2, so the fades ignore input.
            switch(phase)
            {
                case 2:
                    handleKeys(state.keyStates, state.lastKey);
                    break;
            }
        }

        return false;
    }

    private void handleKeys(int keyStates, int lastKey)
    {
        // A sub screen, when set, gets the tick instead of the menu.
        if(subScreen != null)
            subScreen.tick();   // 更新子畫面
        else
        {
            // Up sets the target one row in the positive direction and down one row in the
            // negative direction. renderScroll rotates the menu once the offset arrives.
            if((keyStates & GameCanvas.UP_PRESSED) != 0)
                scrollTarget = (short)(menuSprite.getHeight() + menuGap);
            else if((keyStates & GameCanvas.DOWN_PRESSED) != 0)
                scrollTarget = (short)(-1 * (menuSprite.getHeight() + menuGap));
            else
            {
                if((keyStates & GameCanvas.LEFT_PRESSED) != 0 )
                {
                }
                else if((keyStates & GameCanvas.RIGHT_PRESSED) != 0)
                {
                }
                else if((keyStates & GameCanvas.FIRE_PRESSED) != 0 || lastKey == GameConstants.rightSoftKey)
                    selectMenuItem();
            }
        }
    }

    private void selectMenuItem()
    {
        if(phase == 2)
        {
            // The item id in row 1 of menuOrder decides the action.
            selection = menuOrder[1];
            if(selection == 0)
            {
                // New game: progress starts at level 0 with 5 lives, result 3, and the closing
                // fade begins.
                phase = 22;
                result = 3;
                state.setMaxLevel(0);
                state.selectLevel(0);
                state.lives = 5;
            }
            else if(selection == 1)
            {
                // Continue: the screen closes with result 4 only when initProgress finds a save;
                // otherwise the menu stays.
                state.initProgress();
                if(state.hasSave)
                {
                    phase = 22;
                    result = 4;
                }
            }
            else if(selection == 2)
            {
                dialog.show((short)4, (short)4, -1, -1, 0, 0, 176, 200);
            }
            else if(selection == 4)
            {
                //遊戲資訊
                String []tmpAbout = new String [GameConstants.gameInfoLines.length];
                // The about text joins fixed lines with the MIDlet-Name, MIDlet-Vendor,
                // MIDlet-Version and Corp-URL application properties; gameInfoLines needs at least
                // eight entries.
                tmpAbout[0] = GameConstants.gameInfoLines[0];
                tmpAbout[1] = new StringBuffer().append(GameConstants.gameInfoLines[1]).append(GameMIDlet.instance.getAppProperty("MIDlet-Name")).toString();
                tmpAbout[2] = new StringBuffer().append(GameConstants.gameInfoLines[2]).append(GameMIDlet.instance.getAppProperty("MIDlet-Vendor")).toString();
                tmpAbout[3] = new StringBuffer().append(GameConstants.gameInfoLines[3]).append(GameMIDlet.instance.getAppProperty("MIDlet-Version")).toString();
                tmpAbout[4] = GameConstants.gameInfoLines[4];
                tmpAbout[5] = new StringBuffer().append(GameConstants.gameInfoLines[5]).append(GameMIDlet.instance.getAppProperty("Corp-URL")).toString();
                tmpAbout[6] = GameConstants.gameInfoLines[6];
                tmpAbout[7] = GameConstants.gameInfoLines[7];
                dialog.setText(tmpAbout, GameConstants.dialogTextSize[0], GameConstants.dialogTextSize[1]);
                dialog.show((short)2, (short)5, -1, -1, 0, 0, 176, 200);
            }
            else if(selection == 5)
            {
                phase = 22;
                result = 50;
                try
                {
                    // Asks the platform to open the Corp-URL property; if the request throws, the
                    // dialog shows a message asking the user to check the phone's network
                    // settings.
                    GameMIDlet.instance.platformRequest(GameMIDlet.instance.getAppProperty("Corp-URL"));
                }
                catch(Exception e)
                {
                    e.printStackTrace();
                    dialog.setText("您的手機未開通網路或是無法連線，請檢查手機和網路設定是否正確。", GameConstants.dialogTextSize[0], GameConstants.dialogTextSize[1]);
                    dialog.show((short)2, (short)5, -1, -1, 0, 0, 176, 200);
                }
            }
            else if(selection == 6)
            {
                // Item 6 closes the screen with result 50 and no other action.
                phase = 22;
                result = 50;
            }
        }
    }

    public final boolean updateScene()
    {
        if(dialog.active)   // 對話框正在顯示，不要更新場景
            return false;
        if(phase == 2)
        {
            // cloudTick counts up to 3 before the test passes, so clouds move on every fourth call
            // in phase 2: clouds 1 and 2 by one pixel and cloud 3 by two.
            if(this.cloudTick++ > this.cloudInterval)
            {
                this.cloudTick = 0;
                cloud1.setPosition(cloud1.getX() - 1, cloud1.getY());   //雲1移動
                cloud2.setPosition(cloud2.getX() - 1, cloud2.getY());   //雲2移動
                cloud3.setPosition(cloud3.getX() - 2, cloud3.getY());   //雲3移動

                // A cloud wholly past the left edge restarts one width beyond the right edge at
                // 176.
                if(cloud1.getX() < -cloud1.getWidth())    //雲1超過畫面，重新定位
                    cloud1.setPosition(176 + cloud1.getWidth(), cloud1.getY());
                if(cloud2.getX() < -cloud2.getWidth())    //雲2超過畫面，重新定位
                    cloud2.setPosition(176 + cloud2.getWidth(), cloud2.getY());
                if(cloud3.getX() < -cloud3.getWidth())    //雲3超過畫面，重新定位
                    cloud3.setPosition(176 + cloud3.getWidth(), cloud3.getY());
            }

            // RandomSource.step gives the amount to add toward scrollTarget; renderScroll watches
            // for the two to meet.
            if(scrollOffset != scrollTarget)
                scrollOffset += RandomSource.step(scrollOffset, scrollTarget);
        }
        else if(phase == 6)
            finishIntro();

        return false;
    }

    public final boolean render(Graphics g)
    {
        // The dialog is drawn into the buffer over the last menu frame, and the buffer is copied
        // out; nothing else updates meanwhile.
        if(dialog.active)
        {
            dialog.paint(bufferGraphics);
            g.drawImage(buffer, state.offsetX, state.offsetY, Graphics.TOP | Graphics.LEFT);
            return false;
        }

        if(subScreen != null)
            subScreen.render(g);
        else
        {
            switch(phase)
            {
                default:
                    break;

                case 20:
                    // The whole opening fade runs inside this one call, then the menu phase
                    // starts.
                    fadeOut(g, 10);
                    phase = 2;
                    break;

                case 2:
                    renderMenu(g);
                    // Asks for the next repaint so the menu keeps animating while phase is 2.
                    GameScreen.instance.requestRepaint();
                    break;

                case 22:
                    // The closing fade also runs in one call; phase 6 then lets updateScene finish
                    // the screen.
                    fadeIn(g, 10);
                    phase = 6;
                    break;
            }
        }

        return false;
    }

    private void renderMenu(Graphics g)
    {
        // Background, footer, clouds and logo are drawn first, so the menu row and arrows land on
        // top.
        background.paint(bufferGraphics);   //繪出背景
        footer.paint(bufferGraphics);   //繪出遊戲選單背景
        this.cloud1.paint(bufferGraphics);  //繪出雲1
        this.cloud2.paint(bufferGraphics);  //繪出雲2
        this.cloud3.paint(bufferGraphics);  //繪出雲3
        this.logo.paint(bufferGraphics);    //繪出遊戲LOGO
        renderScroll(bufferGraphics);   //捲拉選單

        //繪出選單的箭頭,左邊||,右邊||
        arrow.setPosition(GameConstants.menuPosition[0] - arrow.getWidth() - 1, arrow.getY());
        // The left arrow is mirrored, so it faces the other way.
        this.arrow.setTransform(Sprite.TRANS_MIRROR);
        this.arrow.paint(bufferGraphics);
        arrow.setPosition(GameConstants.menuPosition[0] + menuSprite.getWidth() + 1, arrow.getY());
        this.arrow.setTransform(Sprite.TRANS_NONE);
        this.arrow.paint(bufferGraphics);

        g.drawImage(buffer, state.offsetX, state.offsetY, Graphics.TOP | Graphics.LEFT);
    }

    private void renderScroll(Graphics g)
    {
        // Clipping to clipRect hides every menu row but the one at menuPosition[1]; the clip is
        // restored to the whole buffer at the end.
        bufferGraphics.setClip(clipRect.x, clipRect.y, clipRect.width, clipRect.height);
        if(scrollTarget == 0)
        {
            // At rest only row 1 is drawn, at menuY plus one row step, which is menuPosition[1].
            for(int i = 1; i < 2; i++)
            {
                menuSprite.setPosition(menuSprite.getX(), menuY + i * (menuSprite.getHeight() + menuGap));
                if(i >= menuSprite.getRawFrameCount())
                    menuSprite.setFrame(menuOrder[(i - menuSprite.getRawFrameCount()) - 1]);
                else
                    menuSprite.setFrame(menuOrder[i]);
                menuSprite.paint(g);
            }
        }
        else if(scrollTarget < 0)
        {
            // Down key: rows 1 and 2 are drawn shifted by the negative offset, so row 2 slides up
            // into the clip; with 16 pixel frames and gap 1, the target is -17.
            for(int i = 1; i < 3; i++)
            {
                menuSprite.setPosition(menuSprite.getX(), menuY + i * (menuSprite.getHeight() + menuGap) + scrollOffset);
                if(i >= menuSprite.getRawFrameCount())
                    menuSprite.setFrame(menuOrder[(i - menuSprite.getRawFrameCount()) - 1]);
                else
                    menuSprite.setFrame(menuOrder[i]);
                menuSprite.paint(g);
            }

            // Once the offset arrives, both reset to 0 and menuOrder is replaced by the order
            // rotated by scroller, which the next at-rest draw shows in row 1.
            if(scrollOffset == scrollTarget)
            {
                scrollOffset = 0;
                scrollTarget = 0;
                menuOrder = scroller.rotateUp(menuOrder);
            }
        }
        else
        {
            // Up key: rows 1 and 0 are drawn with the positive offset, so row 0 slides down into
            // the clip.
            for(int i = 1; i >= 0; i--)
            {
                menuSprite.setPosition(menuSprite.getX(), menuY + i * (menuSprite.getHeight() + menuGap) + scrollOffset);
                if(i >= menuSprite.getRawFrameCount())
                    menuSprite.setFrame(menuOrder[(i - menuSprite.getRawFrameCount()) - 1]);
                else
                    menuSprite.setFrame(menuOrder[i]);
                menuSprite.paint(g);
            }

            // As on the down path, the reset and rotation happen only once the offset reaches the
            // target.
            if(scrollOffset == scrollTarget)
            {
                scrollOffset = 0;
                scrollTarget = 0;
                menuOrder = scroller.rotateDown(menuOrder);
            }
        }
        bufferGraphics.setClip(0, 0, buffer.getWidth(), buffer.getHeight());
    }

    private void fadeIn(Graphics g, int steps)
    {
        // opa keeps the alpha in its top byte over black; each step adds 255 / steps, so with 10
        // steps the overlays have alpha 0, 25, 50 up to 225, each flushed to the display at once.
        int opa = 0;
        for(int i = 0; i < steps; i++)
        {
            fillBackground(g, fadeBuffer, opa);
            GameScreen.instance.flushBuffer();
            opa = ((opa >> 24) + (255 / steps) << 24) +  0;
        }
    }

    private void fadeOut(Graphics g, int steps)
    {
        // The top byte starts at 0xff, which the shift reads as -1; subtracting 25 gives -26,
        // whose low byte shifted back is 230. With 10 steps, the black overlay over a fresh menu
        // frame goes 255, 230, 205 down to 30, and the next menu render shows the menu uncovered.
        int opa = 0xff000000;
        for(int i = 0; i < steps; i++)
        {
            renderMenu(g);
            fillBackground(g, fadeBuffer, opa);
            GameScreen.instance.flushBuffer();
            opa = ((opa >> 24) - (255 / steps) << 24) + 0;
        }
    }

    private void fillBackground(Graphics g, int[] buf, int color)
    {
        int BLOCK_WIDTH = 16, BLOCK_HEIGHT = 16;
        short WIDTH = state.screenWidth;
        short HEIGHT = state.screenHeight;
        // The block is refilled only when the colour differs from its first pixel, so repeated
        // calls with one colour skip the loop.
        if(buf[0] != color)
        {
            for(int i = buf.length - 1; i >= 0; i--)
                buf[i] = color;
        }

        // Tiles the screen size from state in 16 by 16 blocks, with alpha processing so the
        // overlay blends with what lies beneath; a width of 176 takes 11 blocks per row.
        for(int y = 0; y < HEIGHT; y += BLOCK_HEIGHT)
            for(int x = 0; x < WIDTH; x += BLOCK_WIDTH)
                g.drawRGB(buf, 0, BLOCK_WIDTH, x, y, BLOCK_WIDTH, BLOCK_HEIGHT, true);
    }

    private void finishIntro()
    {
        // Marks the screen done for isFinished and stops the title music.
        finished = true;
        music.stop();
    }

    public final boolean isFinished()
    {
        return finished;
    }

    public final byte getResult()
    {
        return result;
    }

    public final void handle(int cmd)
    {
        switch(cmd)
        {
            default:
                break;

            case 10:
            case 11:
                // Commands 10 and 11 reapply state.volume as the music volume.
                music.setVolume(state.volume);
                break;
        }
    }
}

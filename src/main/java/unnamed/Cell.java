/*
 * Holds one animated actor: its size, hit box, draw offsets, the sprite it draws with, and four
 * lists of frame sets (idle, walk, attack, hurt) read from a binary actor resource. The path
 * constructor parses the actor data through readFrom, then loads the sprite resource named by the
 * parsed name. The copy constructor and copyFrom share another cell's sprite and frame-set lists
 * instead of reading them again. A select method picks a frame array, advanceFrame steps through
 * it once per call, updateScreenPos turns the world position into screen coordinates, and paint
 * draws the current frame there.
 */
package unnamed;

import java.io.DataInputStream;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

// 動畫物件
public final class Cell
{
    public String name;         // 名字

    public boolean facingRight = true; // 面向
    public AnimatedSprite sprite;    // 圖像

    public CollisionBox position;   // 位置和尺寸
    public CollisionBox hitBox;     // 碰撞框
    public short flags;             // hit flags, tested against a role's status
    public byte priority;           // 優先度
    public byte type;                   // 種類
    public byte state;          // 狀態
    public boolean visible = true;     // 是否可見
    public boolean mirrored;    // 是否顯示鏡像
    public boolean done;        // 是否顯示結束

    public byte offsetX;        // X軸偏移量
    public byte offsetY;        // Y軸偏移量
    public short shiftY;
    public short screenX;       // 顯示的螢幕X
    public short screenY;       // 顯示的螢幕Y
    public short col;
    public short row;

    /**
     * When true, the next advanceFrame call only clears it, so the current frame is held for one
     * extra call.
     */
    public boolean pendingSkip;
    public short frameIndex;
    public short frameTime;

    /**
     * Set by selectFrameSet; advanceFrame and paint index it with frameIndex, so a set must be
     * selected before either runs.
     */
    public FrameData[] frames;     // 當前動畫的frames

    /**
     * After readFrom, each element is a FrameData[] frame set that was matched by name; a name
     * with no matching animation stays a String.
     */
    public Vector idleAnims;
    public Vector walkAnims;
    public Vector attackAnims;
    public Vector hurtAnims;

    public Cell()
    {
    }

    // 複製建構子
    public Cell(Cell other)
    {
        try
        {
            // The copy gets its own position and hit box objects, so moving it leaves the source
            // in place, while sprite and the four animation lists are the same objects as in
            // other.
            position = new CollisionBox();
            hitBox = new CollisionBox();
            reset();

            name = other.name;
            facingRight = other.facingRight;
            sprite = other.sprite;
            // Only the size is copied; the position's x and y stay as reset left them.
            position.width = other.position.width;
            position.height = other.position.height;
            hitBox.x = other.hitBox.x;
            hitBox.y = other.hitBox.y;
            hitBox.width = other.hitBox.width;
            hitBox.height = other.hitBox.height;
            flags = other.flags;
            priority = other.priority;
            type = other.type;
            offsetX = other.offsetX;
            offsetY = other.offsetY;

            idleAnims = other.idleAnims;
            walkAnims = other.walkAnims;
            attackAnims = other.attackAnims;
            hurtAnims = other.hurtAnims;

            // The copy starts on idle set 0 with frame and time counters at 0.
            selectIdle(0);
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
    }

    public Cell(String imagePath, String actorPath)
    {
        position = new CollisionBox();
        hitBox = new CollisionBox();
        try
        {
            // The actor data must be read first, because the image resource path is imagePath
            // followed by the name read from it.
            DataInputStream dis = new DataInputStream(getClass().getResourceAsStream(actorPath));
            readFrom(dis, this);    //讀取動畫資料
            dis.close();

            dis = new DataInputStream(getClass().getResourceAsStream(new StringBuffer().append(imagePath).append(name).toString()));     //讀取Png資訊
            sprite = new AnimatedSprite(dis, imagePath);                             //讀取Png資料
            dis.close();

            selectIdle(0);
        }
        catch(Exception e)
        {
            // Any failure is printed and the cell is left partly built.
            e.printStackTrace();
        }
    }

    //讀取遊戲的Actor的資訊(動畫,碰撞,位置)
    private static void readFrom(DataInputStream dis, Cell actor)
    {
        try
        {
            int i, j, k;

            int motionCnt;

            // Record layout in order: UTF name, two skipped bytes, position width and height, hit
            // box x, y, width and height as shorts, then priority, type, offsetX and offsetY
            // bytes, a facing byte where nonzero means right, and the flags short.
            actor.name = dis.readUTF();
            dis.readByte();
            dis.readByte();
            actor.position.width = dis.readShort();
            actor.position.height = dis.readShort();
            actor.hitBox.x = dis.readShort();
            actor.hitBox.y = dis.readShort();
            actor.hitBox.width = dis.readShort();
            actor.hitBox.height = dis.readShort();
            actor.priority = dis.readByte();
            actor.type = dis.readByte();
            actor.offsetX = dis.readByte();
            actor.offsetY = dis.readByte();

            actor.facingRight = dis.readByte() == 0 ? false : true;
            actor.flags = dis.readShort();

            // Four name lists follow, each a count byte and that many UTF names; slot 0 becomes
            // idle, 1 walk, 2 attack and 3 hurt.
            Vector[] motions = new Vector[4];
            for(i = 0; i < motions.length; i++)
            {
                motionCnt = (short)dis.readByte();
                motions[i] = new Vector();
                if(motionCnt > 0)
                {
                    for(j = 0; j < motionCnt; j++)
                    {
                        motions[i].addElement(dis.readUTF());
                    }
                }
            }

            // Then the animations: a count byte, and for each one a UTF name, a short frame count
            // and that many FrameData records.
            motionCnt = dis.readByte();     // 動畫數量
            String[] frameNames = new String[motionCnt];
            FrameData[] frameList;
            for (i = 0; i < motionCnt; i++)
            {
                frameNames[i] = dis.readUTF();          // 每一種動畫的名字
                frameList = new FrameData[dis.readShort()];     // 每個動畫有幾個幀資訊

                for (j = 0; j < frameList.length; j++)      // 初始化每個幀資訊
                    frameList[j] = new FrameData(dis);

                for (j = 0; j < motions.length; j++)    //檢查每個幀資訊
                {
                    for (k = 0; k < motions[j].size(); k++) //每個動作
                    {
                        if (motions[j].elementAt(k) instanceof String)  //若有相對動作ID的幀資訊 --  將資訊插入到動作陣列
                        {
                            if (frameNames[i].equals((String)motions[j].elementAt(k)))
                            {
                                // Each list entry equal to this animation's name is replaced in
                                // place: inserting at k pushes the String to k + 1, which is then
                                // removed, so indices stay aligned. One array can end up in
                                // several lists.
                                motions[j].insertElementAt(frameList, k);
                                motions[j].removeElementAt(k + 1);
                            }
                        }
                    }
                }
            }

            //檢查 if 有未分配的動作
            for (i = 0; i < motions.length; i++)
            {
                for (j = 0; j < motions[i].size(); j++)
                {
                    // Names still held as Strings matched no animation and are only reported.
                    if (motions[i].elementAt(j) instanceof String)
                    System.out.println(new StringBuffer().append("某些動作未被對應!! ").append((String)motions[i].elementAt(j)).toString());
                }
            }

            actor.idleAnims = motions[0];
            actor.walkAnims = motions[1];
            actor.attackAnims = motions[2];
            actor.hurtAnims = motions[3];
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Puts state, visibility and animation counters back to their start values before the copy
     * paths fill in the shared data.
     */
    private void reset()
    {
        facingRight = true;
        priority = 0;
        type = 0;
        position.clear();
        hitBox.clear();
        flags = 0;
        state = 0;
        visible = true;
        mirrored = false;
        done = false;

        shiftY = 0;
        col = 0;
        row = 0;

        pendingSkip = false;
        frameIndex = 0;
        frameTime = 0;
    }

    public final void copyFrom(Cell other)
    {
        try
        {
            // position and hitBox must already exist, as the two non-default constructors create
            // them; any frame set selected before is replaced by idle set 0.
            reset();

            name = other.name;
            facingRight = other.facingRight;

            sprite = other.sprite;

            position.clear();
            position.width = other.position.width;
            position.height = other.position.height;

            hitBox.clear();
            hitBox.x = other.hitBox.x;
            hitBox.y = other.hitBox.y;
            hitBox.width = other.hitBox.width;
            hitBox.height = other.hitBox.height;

            flags = other.flags;
            priority = other.priority;
            type = other.type;
            offsetX = other.offsetX;
            offsetY = other.offsetY;

            priority = other.priority;
            type = other.type;

            mirrored = false;
            visible = true;
            done = false;

            idleAnims = other.idleAnims;
            walkAnims = other.walkAnims;
            attackAnims = other.attackAnims;
            hurtAnims = other.hurtAnims;

            selectIdle(0);
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
    }

    public final void setX(int newX){ position.setX(newX);}

    public final void setY(int newY){ position.setY(newY);}

    public final void updateScreenPos(int deltaX, int deltaY, int gridW, int gridH)
    {
        // col and row are the grid column and row, e.g. x 100 with gridW 16 gives col 6.
        // gridW and gridH must be nonzero.
        col = (short)(position.x / gridW);
        row = (short)(position.y / gridH);
        // Example: x 40, deltaX -8 and offsetX 2 give screenX 34; shiftY adds an extra shift to
        // screenY only.
        screenX = (short)(position.x + deltaX + offsetX);
        screenY = (short)(position.y + deltaY + shiftY + offsetY);
    }

    private void selectFrameSet(Vector animList, int animIndex)
    {
        // A null or empty list, or an index past its end, leaves the current frames and counters
        // unchanged.
        if(animList != null && animList.size() > 0)
        {
            if(animIndex < animList.size())
            {
                frames = (FrameData[])animList.elementAt(animIndex);
                frameIndex = 0;
                frameTime = 0;
            }
        }
    }

    public final void selectIdle(int animIndex){ selectFrameSet(idleAnims, animIndex); }

    public final void selectWalk(int animIndex){ selectFrameSet(walkAnims, animIndex);}

    public final void selectAttack(int animIndex){ selectFrameSet(attackAnims, animIndex);}

    public final void selectHurt(int animIndex){ selectFrameSet(hurtAnims, animIndex); }

    public final void advanceFrame()
    {
        if(pendingSkip)
        {
            pendingSkip = false;
        }
        else
        {
            // Because of the post-increment, a frame whose duration is n lasts n + 1 calls,
            // and 0 lasts one call. A frame set must already be selected.
            if(frameTime++ >= frames[frameIndex].duration)
            {
                frameTime = 0;
                // The index wraps after the last frame: with 3 frames, index 2 becomes 3 by the
                // post-increment and is then set to 0.
                if(frameIndex++ >= frames.length - 1)
                    frameIndex = 0;
            }
        }
    }

    public final void setMirrored(boolean flag)
    {
        if(mirrored != flag)
        {
            mirrored = flag;
        }
    }

    public final void paint(Graphics g)
    {
        if(visible)
        {
            // Drawn only when part of the sprite can fall in x 0 to 175: a sprite 32 wide is drawn
            // for screenX from -31 to 175.
            if(screenX > -sprite.width && screenX < 176)
            {
                // Value 2 is used when mirrored and facingRight differ: facingRight true with
                // mirrored false gives 2, and facingRight false with mirrored false gives 0.
                sprite.flags = mirrored == facingRight ? 0 : 2;
                sprite.setPosition(screenX, screenY);
                // The frameId field of the current frame picks the sprite frame to draw.
                sprite.currentFrame = frames[frameIndex].frameId;
                sprite.paint(g);
            }
        }
    }
}

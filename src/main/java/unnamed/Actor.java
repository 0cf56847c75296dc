package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.Sprite;

/** 
 *  抽象演員類別
 */
public abstract class Actor {
	/**
	 * Base of scene objects. Subclasses supply the per-frame update, drawing at a screen position,
	 * commands, and reactions to a Role (interact, hit, bump, event).
	 */
	public Sprite sprite; // 精靈物件
	public AnimatedSprite overlay; //動畫精靈物件
	public short speed = 0; 
	public short[] location = { 0, 0 };
	public boolean visible = true;
	public boolean dead = false;
	public boolean active = false;
	public short timer = 0;
	public byte state = 0;
	public String[] labels;
		
	/**
	 * 更新畫面
	 * 
	 * @return
	 */
	public abstract boolean update();

	/**
	 * 與角色互動
	 * 
	 * @param actor
	 */
	public abstract void interact(Role actor);

	/**
	 * 被角色擊中
	 * 
	 * @param actor
	 */
	public abstract void onHit(Role actor);

	/**
	 * 繪製圖片
	 * 
	 * @param graphics
	 * @param x
	 * @param y
	 */
	public abstract void paint(Graphics graphics, int x, int y);

	/**
	 * 處理指令
	 * 
	 * @param command
	 * @return
	 */
	public abstract boolean handleCommand(String command);
   
	/**
	 * 角色事件處理
	 * 
	 * @param actor
	 */
	public abstract void onEvent(Role actor);

	/**
	 * 事件是否結束？
	 * 
	 * @return
	 */
	public abstract boolean isDone();

	/**
	 * 與角色碰觸
	 * 
	 * @param actor
	 */
	public abstract void onBump(Role actor);
}

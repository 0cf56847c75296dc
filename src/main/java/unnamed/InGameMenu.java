/*
 * Draws and drives a modal in-game menu with four modes: a four-row main menu, a scrolling text
 * box, a yes/no prompt and a five-step volume slider. show stores the mode, the screen position
 * and the clip rectangle to restore, and calls layoutMenu to place the sprites and narrow the
 * Graphics clip; handleKeys then routes throttled key input to the handler for the current mode
 * and paint draws it. Every close goes through resetClip, which clears active and puts the saved
 * clip back. Direction presses on the main menu are also matched against two key sequences whose
 * flags applyCheats later applies to a Role.
 */
package unnamed;

import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.lcdui.game.Sprite;

/**
 * 
 *遊戲中選單介面 
 */
public final class InGameMenu {
	private Graphics graphics = null;
	public GameState game;
	private short frameCounter = 0;
	/**
	 * handleKeys acts only when the counter goes past this value, so with 1 it acts on every
	 * second call.
	 */
	private short frameDelay = 1;
	private Sprite background;
	private Sprite highlight;
	private Sprite message;
	private Sprite yesNo;
	private Sprite volume;
	private Sprite volumeMark;
	private Sprite arrow;
	private short[] clipRect = { 0, 0, 0, 0 }; // 關閉選單時要還原的裁剪區域
	/**
	 * Offsets of the yes and no buttons from the background's top-left corner.
	 */
	private short[][] yesNoPositions = { { 35, 55 }, { 67, 55 } };
	/**
	 * Row on the main menu (0 to 3) or choice on the yes/no prompt (0 or 1).
	 */
	public short selected = 0;
	/**
	 * Slider steps from 0 to 5; game.volume is always this times 20.
	 */
	private short volumeLevel = 0;
	private Vector lines;
	private String[] textLines;
	/**
	 * Index into textLines of the first line shown in the text box.
	 */
	private short scrollIndex = 0;
	private short visibleLines = 10;
	private short lineHeight = 15;
	private short textWidth = 0;
	private short textHeight = 0;
	private byte blinkTime = 3;
	private byte blinkCounter = 0;
	/**
	 * Colour of the text box border and its text.
	 */
	private short[] colorRgb = { 0x1a, 0x70, 0xae };
	private short clipX; // 選單剪下區的座標X
	private short clipY; // 選單剪下區的座標Y
	private boolean cheatAMatched = false;
	private boolean cheatBMatched = false;
	/**
	 * Written in the direction codes set by handleMainKeys: 8 up, 2 down, 4 left, 6 right.
	 */
	private final byte[] cheatSequenceA = { 8, 8, 2, 2, 4, 6, 4, 6, 2, 8 };
	private final byte[] cheatSequenceB = { 4, 6, 4, 6, 4, 4, 4, 2, 8 };
	private byte cheatIndexA = 0;
	private byte cheatIndexB = 0;
	private byte lastKeyCode = 0;
	public boolean active = false; // 該選單是否正在被操作
	private short mode = 0;
	public short subMode = 0;

	/**
	 * 建構子
	 * 
	 * @param graphics
	 * @param game
	 */
	public InGameMenu(Graphics graphics, GameState game) {
		this.graphics = graphics;
		this.game = game;
		// Scratch list used while wrapping text; both setText overloads empty it after copying the
		// lines out.
		lines = new Vector();
		// If any image fails to load the error is printed and the sprites after it stay null.
		loadImages();
	}

	/**
	 * 讀取圖形資源
	 */
	private void loadImages() {
		try {
			// background
			Image backgroundImage = Image.createImage("/images/ing_menu.png");
			background = new Sprite(backgroundImage, backgroundImage.getWidth(), backgroundImage.getHeight());
			// highlight
			Image highlightImage = Image.createImage("/images/ing_menuw.png");
			highlight = new Sprite(highlightImage, highlightImage.getWidth(), highlightImage.getHeight() / 8);
			// message
			Image messageImage = Image.createImage("/images/msg.png"); // msg
			message = new Sprite(messageImage, messageImage.getWidth(), messageImage.getHeight() / 2);
			// yesNo
			Image yesNoImage = Image.createImage("/images/yesno.png"); // 選單_是否
			yesNo = new Sprite(yesNoImage, yesNoImage.getWidth(), yesNoImage.getHeight() / 4);
			// volume
			Image volumeImage = Image.createImage("/images/volume.png"); // 選單_音量
			volume = new Sprite(volumeImage, volumeImage.getWidth(), volumeImage.getHeight());
			// volumeMark
			Image volumeMarkImage = Image.createImage("/images/volume_mark.png");
			volumeMark = new Sprite(volumeMarkImage, volumeMarkImage.getWidth() / 5, volumeMarkImage.getHeight());
			// arrow
			Image arrowImage = Image.createImage("/images/arrow_small.png");
			arrow = new Sprite(arrowImage, arrowImage.getWidth() / 2, arrowImage.getHeight());
			System.gc(); // 運行垃圾收集器
		} catch (IOException exc) {
			System.err.println("Failed loading images in InjectScreen");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 設置剪貼區域
	 */
	private void layoutMenu() {
		// Both coordinates at -1 asks for automatic placement: the text box is centred in a
		// 176x200 area, while other menus put the background at the left edge 10 pixels above the
		// bottom.
		if ((clipX == -1) && (clipY == -1)) {
			if (subMode == 5) {
				// Example: a 128x128 box gives clipX (176 - 128) >> 1 = 24 and clipY (200 - 128)
				// >> 1 = 36.
				clipX = (short) ((176 - textWidth) >> 1);
				clipY = (short) ((200 - textHeight) >> 1);
			} else {
				background.setPosition(0, 200 - background.getHeight() - 10);
			}
		} else {
			background.setPosition(clipX, clipY);
		}
		switch (mode) {
		case 1:
			selected = 0;
			cheatIndexA = 0;
			cheatIndexB = 0;
			break;
		case 2:
			graphics.setClip(clipX, clipY, textWidth, textHeight);
			graphics.setColor(250, 250, 250);
			graphics.fillRect(graphics.getClipX(), graphics.getClipY(), graphics.getClipWidth(), graphics.getClipHeight());
			graphics.setColor(colorRgb[0], colorRgb[1], colorRgb[2]);
			// Three rectangles each one pixel further out make a border three pixels thick inset
			// from the box edge.
			for (int i = 0; i < 3; i++)
				graphics.drawRect(graphics.getClipX() + 5 - i, graphics.getClipY() + 5 - i, graphics.getClipWidth() - 10 + i * 2, graphics.getClipHeight() - 10 + i * 2);
			arrow.setPosition(clipX + textWidth - 15, clipY + 10);
			// Returns early so the clip stays on the text box, which paintText reads back for its
			// layout.
			return;
		case 3:
			selected = 0;
			message.setPosition(background.getX() + 31, background.getY() + 15);
			if (subMode == 1)
				message.setFrame(0);
			else if (subMode == 2)
				message.setFrame(1);
			break;
		case 4:
			if (subMode == 4) {
				volume.setPosition(background.getX() + 33, background.getY() + 26);
				// Example: volume 60 gives slider level 3.
				volumeLevel = (short) (game.volume / 20);
			}
			break;
		default:
			return;
		}
		// Modes 1, 3 and 4 limit drawing to the background sprite; any other mode leaves the clip
		// unchanged.
		graphics.setClip(background.getX(), background.getY(), background.getWidth(), background.getHeight());
	}

	/**
	 * 處理按鍵輸入
	 * 
	 * @param keyStates
	 * @param lastKey
	 * @return
	 */
	public final boolean handleKeys(int keyStates, int lastKey) {
		++frameCounter;
		// 每隔 frameDelay 次呼叫才處理一次按鍵
		if (!(frameCounter > frameDelay))
			return false;
		frameCounter = 0;

		switch (mode) {
		case 1: // menu
			handleMainKeys(keyStates, lastKey);
			break;
		case 2: // text
			handleTextKeys(keyStates, lastKey);
			break;
		case 3: // yes/no
			handleYesNoKeys(keyStates, lastKey);
			break;
		case 4: // slider
			handleSliderKeys(keyStates, lastKey);
			break;
		}

		// Always returns false, whether or not a key was handled.
		return false;
	}

	/**
	 * 處理主要對話按鍵
	 * 
	 * @param keys
	 * @param code
	 */
	private void handleMainKeys(int keys, int code) {
		// Reset each call so a fire press or no direction leaves the code at 0 and skips the
		// sequence check.
		lastKeyCode = 0;

		// Move up
		if ((keys & GameCanvas.UP_PRESSED) != 0) {
			selected -= 1;
			// Up from row 0 wraps to row 3 and down from row 3 wraps to row 0.
			if (selected < 0)
				selected = 3;
			lastKeyCode = 8;
		}
		// Move down
		else if ((keys & GameCanvas.DOWN_PRESSED) != 0) {
			selected += 1;
			if (selected > 3)
				selected = 0;
			lastKeyCode = 2;
		}
		// Left
		else if ((keys & GameCanvas.LEFT_PRESSED) != 0) {
			lastKeyCode = 4;
		}
		// Right
		else if ((keys & GameCanvas.RIGHT_PRESSED) != 0) {
			lastKeyCode = 6;
		}
		// Select
		else if ((keys & GameCanvas.FIRE_PRESSED) != 0) {
			// 直接結束選單
			if (selected == 0) {
				resetClip();
			}
			else if (selected == 1) // 進入音量調整選單
			{
				mode = 4;
				subMode = 4;
				layoutMenu();
			}
			else if (selected == 2) { // 說明文字
				mode = 2;
				subMode = 5;
				if (textLines == null)
					setText(GameConstants.helpLines, 128, 128);
				layoutMenu();
			}
			else if (selected == 3) { // 進入是/否確認選單
				mode = 3;
				subMode = 2;
				layoutMenu();
			}
		}

		// Check for cheats
		if (lastKeyCode > 0) {
			// Cheat A
			cheatIndexA = (cheatSequenceA[cheatIndexA] == lastKeyCode) ? (byte) (cheatIndexA + 1) : 0;
			// Cheat B
			cheatIndexB = (cheatSequenceB[cheatIndexB] == lastKeyCode) ? (byte) (cheatIndexB + 1) : 0;
			// Check if cheats were entered
			if (cheatIndexA == cheatSequenceA.length) {
				cheatAMatched = true;
				cheatIndexA = 0;
			}
			if (cheatIndexB == cheatSequenceB.length) {
				cheatBMatched = true;
				cheatIndexB = 0;
			}
		}
	}

	/**
	 * 處理對話內容按鍵。
	 * @param keys
	 * @param code
	 */
	private void handleTextKeys(int keys, int code) {
		// Up
		if ((keys & GameCanvas.UP_PRESSED) != 0) {
			scrollIndex -= 1;
			if (scrollIndex < 0)
				scrollIndex = 0;
		}
		// Down
		else if ((keys & GameCanvas.DOWN_PRESSED) != 0) {
			scrollIndex += 1;
			// Undoes the step once the window would pass the end, for example 10 lines with 6
			// visible stops scrollIndex at 4.
			if ((scrollIndex + visibleLines) > textLines.length)
				scrollIndex -= 1;
		}
		// Left
		else if ((keys & GameCanvas.LEFT_PRESSED) != 0) {
		}
		// Right
		else if ((keys & GameCanvas.RIGHT_PRESSED) != 0) {
		}
		// Select
		else if (((keys & GameCanvas.FIRE_PRESSED) != 0) || (code == GameConstants.rightSoftKey)) {
			resetClip();
		}
	}

	/**
	 * 處理是/否選單按鍵
	 * 
	 * @param keys
	 * @param code
	 */
	private void handleYesNoKeys(int keys, int code) {
		// Up
		if ((keys & GameCanvas.UP_PRESSED) != 0) {
		}
		// Down
		else if ((keys & GameCanvas.DOWN_PRESSED) != 0) {
		}
		// Left
		else if ((keys & GameCanvas.LEFT_PRESSED) != 0) {
			// With two choices, left and right both just toggle between 0 and 1.
			selected += 1;
			if (selected > 1)
				selected = 0;
		}
		// Right
		else if ((keys & GameCanvas.RIGHT_PRESSED) != 0) {
			selected -= 1;
			if (selected < 0)
				selected = 1;
		}
		// Select
		else if ((keys & GameCanvas.FIRE_PRESSED) != 0) {
			// subMode 2, used by the main menu's last row, only closes on confirm.
			if (subMode == 1) {
				// Only subMode 1 acts on confirm: choice 0 sets volume to 0 and choice 1 sets it
				// to 40.
				game.volume = (selected == 0) ? (short) 0 : (short) 40;
				// Passes code 11 to GameScreen.sendKey after the volume changes, as the slider
				// does.
				GameScreen.sendKey(11);
			}
			resetClip();
		}
		else if (code == GameConstants.rightSoftKey) {
			// These keys pick an option and close without changing volume.
			selected = 0;
			resetClip();
		}
		else if (code == GameConstants.leftSoftKey) {
			selected = 1;
			resetClip();
		}
	}

	/**
	 * 處理音量滑桿按鍵，以左右鍵調整數值。
	 * @param keys
	 * @param code
	 */
	private void handleSliderKeys(int keys, int code) {
		// Up
		if ((keys & GameCanvas.UP_PRESSED) != 0) {
		}
		// Down
		else if ((keys & GameCanvas.DOWN_PRESSED) != 0) {
		}
		// Left
		else if ((keys & GameCanvas.LEFT_PRESSED) != 0) {
			// The level is clamped to 0 to 5 and written to volume at once (0 to 100 in steps of
			// 20). So closing with the back key keeps the last adjusted value.
			volumeLevel -= 1;
			if (volumeLevel < 0)
				volumeLevel = 0;
			game.volume = (short) (volumeLevel * 20);
			GameScreen.sendKey(11);
		}
		// Right
		else if ((keys & GameCanvas.RIGHT_PRESSED) != 0) {
			volumeLevel += 1;
			if (volumeLevel > 5)
				volumeLevel = 5;
			game.volume = (short) (volumeLevel * 20);
			GameScreen.sendKey(11);
		}
		// Select
		else if ((keys & GameCanvas.FIRE_PRESSED) != 0) {
			game.volume = (short) (volumeLevel * 20);
			// Fire stores the level again and, in subMode 4, sends code 11 once more before
			// closing.
			if (subMode == 4)
				GameScreen.sendKey(11);
			resetClip();
		}
		// Back
		else if (code == GameConstants.rightSoftKey)
			resetClip();
	}

	/**
	 * 清除裁剪區
	 */
	private void resetClip() {
		active = false; // 取消
		// Puts back the clip rectangle saved by show, so show must run before the menu closes.
		graphics.setClip(clipRect[0], clipRect[1], clipRect[2], clipRect[3]);
	}

	/**
	 * 繪製選單
	 * @param graphics
	 */
	public final boolean paint(Graphics graphics) {
		switch (mode) {
		case 1: // ing_menu:主選單
			background.paint(graphics);
			paintMainMenu(graphics);
			break;
		case 2: // 文字
			paintText(graphics);
			break;
		case 3: // 是/否
			background.paint(graphics);
			message.paint(graphics);
			paintYesNo(graphics);
			break;
		case 4: // 音量控制 :滑桿
			background.paint(graphics);
			volume.paint(graphics);
			if (volumeLevel > 0) {
				for (int i = 0; i < volumeLevel; i++) {
					// Marks sit 3 pixels apart starting 24 pixels right of the slider, and mark i
					// uses frame i of the five-frame strip.
					volumeMark.setPosition(volume.getX() + 24 + i * (volumeMark.getWidth() + 3), volume.getY() + 21);
					volumeMark.setFrame(i); //0,1,2,3,4
					volumeMark.paint(graphics);
				}
			}
			break;
		}
		// A repaint is requested on every call, so the screen keeps redrawing while the menu is
		// open.
		GameScreen.instance.requestRepaint();
		return false;
	}

	/**
	 * 繪製是/否選單
	 * @param graphics
	 */
	private void paintYesNo(Graphics graphics) {
		yesNo.setPosition(background.getX() + yesNoPositions[0][0], background.getY() + yesNoPositions[0][1]);
		if (selected == 0)
			yesNo.setFrame(0); // 是
		else
			yesNo.setFrame(2); // 是、灰色		
		yesNo.paint(graphics);

		yesNo.setPosition(background.getX() + yesNoPositions[1][0], background.getY() + yesNoPositions[1][1]);
		if (selected == 0)
			yesNo.setFrame(3); // 否、灰色
		else
			yesNo.setFrame(1); // 否 
		yesNo.paint(graphics);
	}

	/**
	 * 繪製主要選單
	 * @param graphics
	 */
	private void paintMainMenu(Graphics graphics) {
		for (int i = 0; i < 4; i++) {
			// Each row is one highlight frame tall; frames 0 to 3 are the plain rows and 4 to 7
			// the selected ones.
			highlight.setPosition(background.getX() + 33, background.getY() + 3 + (i * highlight.getHeight()));
			if (selected == i)
				highlight.setFrame(i + 4); //選中之 圖片
			else
				highlight.setFrame(i); // 無 選中圖片
			highlight.paint(graphics);
		}
	}

	/**
	 * 繪製說明文字
	 * @param graphics
	 */
	private void paintText(Graphics graphics) {
		this.graphics.setColor(250, 250, 250);
		// Fills inside the border drawn by layoutMenu, using the clip it set as the box.
		this.graphics.fillRect(this.graphics.getClipX() + 5, this.graphics.getClipY() + 5, this.graphics.getClipWidth() - 10, this.graphics.getClipHeight() - 10);
		this.graphics.setColor(colorRgb[0], colorRgb[1], colorRgb[2]);
		for (int i = 0; i < visibleLines; i++)
			if ((scrollIndex + i >= 0) && (scrollIndex + i < textLines.length))
				//繪製文字:   內容  X	Y		   錨點(左上)
				graphics.drawString(textLines[scrollIndex + i], this.graphics.getClipX() + 7, this.graphics.getClipY() + 10 + i * lineHeight, Graphics.TOP | Graphics.LEFT);
		// Arrows are drawn while the counter's old value is 3, 4 or 5 and hidden for 0 to 2, so
		// they blink on for 3 of every 6 paints.
		if (blinkCounter++ >= blinkTime) {
			if (scrollIndex > 0) {
				arrow.setPosition(arrow.getX(), this.graphics.getClipY() + 10);
				arrow.setFrame(0);
				arrow.paint(graphics);
			}
			// The down arrow shows only while lines remain below the window, that is scrollIndex +
			// visibleLines is less than the line count.
			if ((scrollIndex + visibleLines) <= textLines.length - 1) {
				// The arrow's x was fixed by layoutMenu at 15 pixels left of the box's right edge.
				arrow.setPosition(arrow.getX(), this.graphics.getClipY() + this.graphics.getClipHeight() - 15);
				arrow.setFrame(1);
				arrow.paint(graphics);
			}
			if (blinkCounter >= blinkTime * 2)
				blinkCounter = 0;
		}
	}
	
	/**
	 * Shows a subtitle or dialog box. 顯示對話框
	 * @param mode
	 * 		 1:Main Menu , 2:Text Menu , 3: YesNo Options, 4:Slider Options
	 * @param subMode
	 * 		sub mode
	 * @param x
	 * 		screen X (-1 with y -1: automatic position)
	 * @param y
	 * 		screen Y
	 * @param clipX
	 * 		clip x to restore
	 * @param clipY
	 * 		clip y to restore
	 * @param clipW
	 * 		clip width to restore
	 * @param clipH 
	 * 		clip height to restore
	 */
	public final void show(short mode, short subMode, int x, int y, int clipX, int clipY, int clipW, int clipH) {
		this.mode = mode;
		this.subMode = subMode;
		this.clipX = (short) x;
		this.clipY = (short) y;
		clipRect[0] = (short) clipX;
		clipRect[1] = (short) clipY;
		clipRect[2] = (short) clipW;
		clipRect[3] = (short) clipH;
		// Marks the menu as open until a handler calls resetClip.
		active = true;
		layoutMenu();
	}

	/**
	 * 設置對話框屬性
	 * 
	 * @param text
	 * @param width
	 * @param height
	 */
	public final void setText(String text, int width, int height) {
		if (text == null)
			return;
		String cleanText = new String(text);

		textWidth = (short) width;
		textHeight = (short) height;
		scrollIndex = 0;
		lineHeight = (short) Font.getDefaultFont().getHeight();
		// Example: height 128 with a 16-pixel font gives 8 rows, minus 2 leaves 6 visible lines.
		visibleLines = (short) (textHeight / lineHeight);
		visibleLines -= 2; // 上下兩行入
		// Split the text into the appropriate number of lines
		lines.removeAllElements();
		int lineWidth = 0;
		for (int i = 0; i < cleanText.length(); i++) {
			lineWidth += Font.getDefaultFont().charWidth(cleanText.charAt(i));
			// Breaks once the width so far would leave no room for another character of the same
			// width; with 6-pixel characters and width 128 this cuts after 20 characters at 126
			// pixels.
			if (lineWidth >= (width - Font.getDefaultFont().charWidth(cleanText.charAt(i)))) {
				lines.addElement(cleanText.substring(0, i));
				cleanText = cleanText.substring(i);
				lineWidth = 0;
				// Restarts the scan at the first character of the remaining text, which becomes
				// the next line.
				i = -1;
			}
		}
		if (cleanText.length() > 0)
			lines.addElement(cleanText);
		String[] temp = new String[lines.size()];
		for (int i = 0; i < lines.size(); i++)
			temp[i] = (String) lines.elementAt(i);
		lines.removeAllElements();
		textLines = temp;
	}

	
	/**
	 * 設置對話框內容
	 * @param texts
	 * 		上傳字串list
	 * @param width
	 * 		clip width
	 * @param height
	 * 		clip hegiht
	 */
	public final void setText(String[] texts, int width, int height) {
		if (texts == null)
			return;

		String[] cleanTexts = new String[texts.length];
		for (int i = 0; i < texts.length; i++)
			cleanTexts[i] = (texts[i] == "") ? "" : new String(texts[i]);
		textWidth = (short) width;
		textHeight = (short) height;
		scrollIndex = 0;
		lineHeight = (short) Font.getDefaultFont().getHeight();
		visibleLines = (short) (textHeight / lineHeight);//字體高度
		visibleLines -= 2; // 上下兩行入
		// Split the text into the appropriate number of lines
		lines.removeAllElements();
		for (int i = 0; i < cleanTexts.length; i++) {
			int lineWidth = 0;
			for (int j = 0; j < cleanTexts[i].length(); j++) {
				lineWidth += Font.getDefaultFont().charWidth(cleanTexts[i].charAt(j));
				if (lineWidth >= (width - Font.getDefaultFont().charWidth(cleanTexts[i].charAt(j)))) {
					lines.addElement(cleanTexts[i].substring(0, j));
					cleanTexts[i] = cleanTexts[i].substring(j);
					lineWidth = 0;
					j = -1;
				}
			}
			// Adds the rest of each entry as its own line, so every entry starts on a new line.
			if ((cleanTexts[i].length() > 0) || (cleanTexts[i] == ""))
				lines.addElement(cleanTexts[i]);
		}
		String[] temp = new String[lines.size()];
		for (int i = 0; i < lines.size(); i++) //將list中的東西放入temp中
			temp[i] = (String) lines.elementAt(i);
		lines.removeAllElements();
		textLines = temp;
	}

	
	/**
	 * 給予作弊碼
	 * @param actor
	 */
	public final void applyCheats(Role actor) {
		// Each flag is cleared after use, so a completed sequence applies its effect once.
		if (cheatAMatched) {
			actor.addLife();
			actor.addLife();
			cheatAMatched = false;
		}
		if (cheatBMatched) {
			actor.setSpeedLevel(4);
			actor.power = 4;
			actor.maxBombs = 4;
			actor.bombsLeft = 4;
			actor.status = 16;
			cheatBMatched = false;
		}
	}
}

/*
 * Loads a sprite sheet and named frame sequences from a binary resource, sorts them into idle,
 * walk and attack groups, and plays one sequence frame by frame. The resource constructor fills
 * every field through load, while the copy constructor shares the source's Sprite object and
 * sequence arrays, so frame and position changes made by paint on one copy also move the other.
 * Each tick a caller runs advanceFrame to step the current sequence and tickTimer to count down,
 * then paint to draw the current frame at a screen point plus the stored offset.
 */
package unnamed;

import java.io.DataInputStream;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * 動畫類別 繼承Object類別
 */
public final class Animation {
	public Sprite sprite; // 精靈物件
	private FrameData[] frames; //目前動作序列的影格陣列
	public CollisionBox offset; //精靈位置物件
	private byte offsetX = 0; // 繪製位移X
	private byte offsetY = 0; // 繪製位移Y
	private byte frameIndex = 0;
	private byte frameTick = 0;
	public byte timer = 0;
	public byte spawnIndex = -1;
	public boolean visible = true; //是否為可視狀態
	private boolean finishing = false;
	public boolean finished = false;

	private Vector idleSequences;
	private Vector walkSequences;
	private Vector attackSequences;

	/**
	 * 建構子，從檔案路徑中讀取進來
	 * @param path 傳進來的檔案路徑
	 */
	public Animation(String path) {
		// Created before load runs, because load writes the width and height into it.
		offset = new CollisionBox(); // 暫存位置物件
		try {
			// A missing resource throws here and is only printed, leaving sprite and the sequences
			// null.
			DataInputStream stream = new DataInputStream(this.getClass().getResourceAsStream(path));
			load(this, stream);
			stream.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 複製另一個動畫物件，共用其圖片與動作序列。
	 * @param anim
	 *            來源動畫物件
	 */
	public Animation(Animation anim) {
		offset = new CollisionBox(); // 暫存位置物件
		offset.setWidth(anim.offset.width);
		offset.setHeight(anim.offset.height);
		sprite = anim.sprite;
		frames = anim.frames;
		offsetX = anim.offsetX;
		offsetY = anim.offsetY;
		frameIndex = 0;
		frameTick = 0;
		timer = anim.timer;
		spawnIndex = -1;
		visible = true;
		finishing = false;
		finished = false;
		idleSequences = anim.idleSequences;
		walkSequences = anim.walkSequences;
		attackSequences = anim.attackSequences;
		// Picks the first idle sequence, since the copy starts from frame 0 and not from the
		// source's current sequence.
		setIdleSequence(0);
	}

	/**
	 * 從檔案中讀取動畫物件。
	 * 依序讀取圖片檔名、橫向與縱向切割數、計時、寬高、繪製位移、是否鏡像，
	 * 接著是三組動作名稱列表，最後是各動作名稱及其影格序列。
	 * 名稱列表中的動作名稱會被換成對應的影格陣列，未對應到的名稱會被列印出來。
	 * 
	 * @param anim
	 *            來源動畫物件
	 * @param stream
	 *            動畫物件資源檔案
	 */
	private static void load(Animation anim, DataInputStream stream) {
		try {
			Image image = Image.createImage("/images/" + stream.readUTF());

			// Frame size is the image size divided by the column and row counts, for example a
			// 96x64 image with 4 and 2 gives 24x32 frames.
			anim.sprite = new Sprite(image, image.getWidth() / stream.readByte(), (image.getHeight() / stream.readByte()));
			anim.timer = stream.readByte();
			anim.offset.setWidth(stream.readByte());
			anim.offset.setHeight(stream.readByte());
			anim.offsetX = stream.readByte();
			anim.offsetY = stream.readByte();
			byte flip = stream.readByte();
			if (flip == 1)
				anim.sprite.setTransform(Sprite.TRANS_MIRROR);
			Vector[] seqTypes = new Vector[3];
			for (int i = 0; i < seqTypes.length; i++) {
				// The count is a signed byte, so zero or a negative value leaves that group null,
				// and selectSequence then ignores requests for it.
				short total = (short) stream.readByte();
				if (total > 0) {
					seqTypes[i] = new Vector();
					for (int k = 0; k < total; k++)
						seqTypes[i].addElement(stream.readUTF()); // e.g. h1
				}
			}
			byte sequenceCount = stream.readByte();
			String[] strArray = new String[sequenceCount]; //動畫行為表示字串：如：h1
			for (int j = 0; j < sequenceCount; j++) {
				strArray[j] = stream.readUTF(); // e.g. h1
				FrameData[] sequence = new FrameData[stream.readShort()];
				for (int k = 0; k < sequence.length; k++)
					sequence[k] = new FrameData(stream);
				for (int i = 0; i < seqTypes.length; i++)
					if (seqTypes[i] != null)
						for (int k = 0; k < seqTypes[i].size(); k++)
							if ((seqTypes[i].elementAt(k) instanceof String) && (strArray[j].equals((String) seqTypes[i].elementAt(k)))) {
								// 以影格陣列取代動作名稱
								seqTypes[i].insertElementAt(sequence, k);
								// Inserting the array at k and then removing the name now at k+1
								// keeps every other entry at its index, so sequence numbers match
								// the order the names were listed in.
								seqTypes[i].removeElementAt(k + 1);
							}
			}
			for (int i = 0; i < seqTypes.length; i++) {
				if (seqTypes[i] == null)
					continue;
				for (int k = 0; k < seqTypes[i].size(); k++)
					if (seqTypes[i].elementAt(k) instanceof String)
						System.out.println("某些動作未被對應!! " + (String) seqTypes[i].elementAt(k));
			}
			anim.idleSequences = seqTypes[0];
			anim.walkSequences = seqTypes[1];
			anim.attackSequences = seqTypes[2];

			// Any exception in load is printed and stops reading, keeping whatever fields were
			// already set.
			anim.setIdleSequence(0); // 設定閒置動畫作為初始動畫
			
		} catch (Exception e) {
			System.err.println("Tile Error ");
			e.printStackTrace();
		}
	}

	/**
	 * 依據資料(動畫物件)，作列選擇。
	 * 
	 * @param sequences
	 *            資料物件陣列
	 * @param index
	 *            動作序列索引
	 */
	private void selectSequence(Vector sequences, int index) {
		// A null or empty group or an index past its end leaves the current sequence playing
		// unchanged.
		if (sequences != null && sequences.size() > 0 && index < sequences.size()) {
			frames = (FrameData[]) sequences.elementAt(index);
			frameIndex = 0;
			frameTick = 0;
		}
	}

	/**
	 * 從第一組動作序列中選擇動畫
	 * 
	 * @param index
	 */
	private void setIdleSequence(int index) {
		selectSequence(idleSequences, index);
	}

	/**
	 * 從第二組動作序列中選擇動畫
	 * 
	 * @param index
	 */
	private void setWalkSequence(int index) {
		selectSequence(walkSequences, index);
	}

	/**
	 * 移動動畫影格 並且設定是否動畫要結束或者待動畫結束時從新開始
	 */
	public final void advanceFrame() {
		// The duration field of each frame is how many extra ticks it stays on screen.
		if (frameTick++ < frames[frameIndex].duration)
			return;
		// With finishing set, the last frame ends by setting finished instead of wrapping to the
		// first frame.
		if (++frameIndex >= frames.length)
			if (finishing)
				finished = true;
			else
				frameIndex = 0;

		frameTick = 0;
	}

	/**
	 * 計算動畫時間。
	 * 
	 * @return
	 */
	public final boolean tickTimer() {
		// Returns true only on the call that brings the count from 1 to 0, for example timer 3
		// gives true on the third call; a timer already at 0 does nothing.
		if (timer <= 0)
			return false;
		timer -= 1;
		if (timer <= 0) {
			finishing = true;
			// Switches to the first walk sequence, which then plays once because finishing is now
			// set.
			setWalkSequence(0);
			return true;
		}
		return false;
	}

	/**
	 * 繪製圖片
	 * 
	 * @param graphics
	 * @param x
	 * @param y
	 */
	public final void paint(Graphics graphics, int x, int y) {
		if (!visible)
			return;
		// The frameId field of each frame is the sprite frame to show.
		if (sprite.getFrame() != frames[frameIndex].frameId)
			sprite.setFrame(frames[frameIndex].frameId);
		sprite.setPosition(x + offsetX, y + offsetY);
		sprite.paint(graphics);
	}
}

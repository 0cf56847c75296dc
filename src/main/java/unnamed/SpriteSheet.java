package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Image;

/**
 * One image under /images/ and the frame rectangles cut from it.
 */
public final class SpriteSheet {
	public FrameRect[] frameRects;
	private Image image;

	/**
	 * Reads folder + id: the image file name (UTF), a short count, then that many FrameRect
	 * records.
	 */
	public static SpriteSheet load(int id, String folder) {
		SpriteSheet sheet = new SpriteSheet();
		try {
			DataInputStream dis = new DataInputStream(SpriteSheet.class.getResourceAsStream(folder + id));
			sheet.image = Image.createImage("/images/" + dis.readUTF());
			sheet.frameRects = new FrameRect[dis.readShort()];
			for (int i = 0; i < sheet.frameRects.length; i++)
				sheet.frameRects[i] = new FrameRect(dis);
			dis.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return sheet;
	}

	public final Image getImage() {
		return image;
	}
}

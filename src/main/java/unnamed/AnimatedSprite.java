/*
 * Reads a sprite's size, image sheets, per-frame tables and layers from a stream, then steps
 * through frames and paints them. The constructor runs load before building sequence, because the
 * default sequence holds one entry per loaded frame. paint draws the layers straight onto the
 * target graphics. When the current frame is enabled or forceRedraw is set, it instead draws them
 * into an offscreen buffer, recolours that buffer's pixels and draws them with alpha.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class AnimatedSprite {
	
	public short width;
	public short height;
	
	public SpriteSheet[] images;
	public HitBoxTable[] frames;
	public SpriteLayer[] layers;
	public boolean clipEnabled;
	
	public int currentFrame;
	
	public int offsetX;
	public int offsetY;
	
	public int sequenceIndex;
	/**
	 * Frame indices in play order; nextFrame walks it and copies the entry into currentFrame.
	 */
	public int[] sequence;
	
	public boolean visible;

	public int blendValue;
	public boolean blendEnabled;
	
	public int flags;

	public boolean forceRedraw;
	public Image buffer;
	public Graphics bufferGraphics;	
	public int[] pixels;
	public byte blendMode;
	
	public AnimatedSprite(DataInputStream stream, String basePath) {
		this.width = 100;
		this.height = 100;
		this.currentFrame = 0;
		this.offsetX = 0;
		this.offsetY = 0;
		this.visible = true;
		this.blendValue = -1;
		this.flags = 0;
		
		load(stream, basePath);
		
		// Depends on frames having been filled by load; the identity sequence plays frames 0 to
		// n-1 in order.
		this.sequence = new int[this.frames.length];
		for (int i = 0; i < this.sequence.length; i++) {
			this.sequence[i] = i;
		}
	}
	private void load(DataInputStream stream, String basePath) {
		try {
			this.width = stream.readShort();
			this.height = stream.readShort();
						
			// Each section starts with its count: a byte for images, shorts for frames and layers.
			this.images = new SpriteSheet[stream.readByte()];
			for (int i = 0; i < this.images.length; i++) {
				this.images[i] = SpriteSheet.load(stream.readInt(), basePath + "imagecontent/");
			}
						
			this.frames = new HitBoxTable[stream.readShort()];
			for (int i = 0; i < this.frames.length; i++) {
				this.frames[i] = new HitBoxTable(stream);
			}
						
			this.layers = new SpriteLayer[stream.readShort()];
			for (int i = 0; i < this.layers.length; i++) {
				this.layers[i] = new SpriteLayer(stream);
			}
						
			this.clipEnabled = stream.readBoolean();
		}
		catch (IOException e) {
			// Read errors are printed, not thrown, so fields after the failing read keep their
			// defaults.
			e.printStackTrace();
		}
	}
	
	public final void nextFrame() {
		this.sequenceIndex += 1;
		// Wraps around: with three entries, index 2 moves back to 0.
		if (this.sequenceIndex > this.sequence.length - 1) {
			this.sequenceIndex = 0;
		}
		this.currentFrame = this.sequence[this.sequenceIndex];
	}
	
	public final void setPosition(int x, int y) {
		this.offsetX = x;
		this.offsetY = y;
	}

	public final void paint(Graphics g) {
		if (this.visible) {
			// The clip is saved here and restored at the end, so clipEnabled's setClip doesn't
			// affect later drawing.
			int clipX = g.getClipX();
			int clipY = g.getClipY();
			int clipWidth = g.getClipWidth();
			int clipHeight = g.getClipHeight();
			if (this.clipEnabled) {
				g.setClip(this.offsetX, this.offsetY, this.width, this.height);
			}
			HitBoxTable frame = this.frames[this.currentFrame];			
			if ((frame.enabled) || (this.forceRedraw)) {
				createBuffer();
				this.bufferGraphics.fillRect(0, 0, this.buffer.getWidth(), this.buffer.getHeight());
			}
			// Layers run from last to first, so lower indexes end on top. Buffer drawing uses
			// origin 0,0 because the buffer is later placed at the offset.
			for (int i = this.layers.length - 1; i >= 0; i--) {
				SpriteLayer layer = this.layers[i];
				if ((frame.enabled) || (this.forceRedraw)) {
					layer.draw(this.bufferGraphics, this, 0, 0, this.flags);
				} else {
					layer.draw(g, this, this.offsetX, this.offsetY, this.flags);
				}
			}
			if ((frame.enabled) || (this.forceRedraw)) {
				this.buffer.getRGB(this.pixels, 0, this.width, 0, 0, this.width, this.height);
				for (int i = 0; i < this.pixels.length; i++) {
					// opaque black becomes transparent, everything else is tinted
					if (this.pixels[i] == -16777216) {
						this.pixels[i] = 0;
					} else if (this.blendEnabled) {
						// Mode 0 ORs blendValue in and mode 1 ANDs it; other modes leave the pixel
						// unchanged.
						if (this.blendMode == 0) {
							this.pixels[i] |= this.blendValue;
						} else if (this.blendMode == 1) {
							this.pixels[i] &= this.blendValue;
						}
					} else {
						// Without blending, every non-black pixel becomes blendValue, which is -1
						// unless changed.
						this.pixels[i] = this.blendValue;
					}
				}
				g.drawRGB(this.pixels, 0, this.buffer.getWidth(), this.offsetX, this.offsetY, this.buffer.getWidth(),
						this.buffer.getHeight(), true);
			}
			g.setClip(clipX, clipY, clipWidth, clipHeight);
		}
	}
	
	private void createBuffer() {
		// Allocated once at the size current on first use; later changes to width or height don't
		// resize it.
		if (this.buffer == null) {
			this.buffer = Image.createImage(this.width, this.height);
			this.bufferGraphics = this.buffer.getGraphics();
			this.pixels = new int[this.width * this.height];
		}
	}

}

package unnamed;

import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.Sprite;

public final class SpriteLayer {
	
	/**
	 * Index of the sprite sheet and of the frame rectangle inside it.
	 */
	public byte sheetIndex;
	public short frameIndex;	
	
	/**
	 * Offsets sorted by frame key.
	 */
	public FrameOffset frames[];
	/**
	 * Transform passed to drawRegion.
	 */
	public byte transform;
	public SpriteLayer(DataInputStream dataInputStream)
	{
		readFrom(dataInputStream);
	}

	/**
	 * Layout is a sheet byte, a frame short, a transform byte, a count short, then that many
	 * FrameOffset records. A count of zero or less leaves frames null, and draw then skips the
	 * layer.
	 */
	private void readFrom(DataInputStream dataInputStream) {
	    try
	    {		
	    	sheetIndex=dataInputStream.readByte();
	    	frameIndex=dataInputStream.readShort();
			transform=dataInputStream.readByte();
			
			short len;	
			
			if((len=dataInputStream.readShort())>0)
			{
				frames=new FrameOffset[len];
			}
			
		 	for(int n=0;n<len;++n)
		 	{
		 		frames[n]=new FrameOffset(dataInputStream);
		 	} 	
		 	
	    }   
	    catch(Exception exception)
	    {
	        exception.printStackTrace();
	    }			
	}

	/**
	 * mirror 0 draws the stored transform and offset. mirror 2 also reflects the x offset across
	 * sprite.width.
	 */
	public final void draw(Graphics g, AnimatedSprite sprite, int left, int top, int mirror) {

		int dx = 0;
		int trans=0;
		
		if (frames!=null)
		{
			// The layer appears only on frames whose key equals currentFrame.
			int id = findFrame(sprite.currentFrame);
			if (id >= 0) {
				SpriteSheet show = sprite.images[this.sheetIndex];
				FrameRect frame = show.frameRects[this.frameIndex];
				
				// mirror 2 flips horizontally; rotated transforms swap width and height
				if (mirror==2)
				{
					if(this.transform!=Sprite.TRANS_MIRROR_ROT270&&this.transform!=Sprite.TRANS_MIRROR_ROT90&&this.transform!=Sprite.TRANS_ROT270&&this.transform!=Sprite.TRANS_ROT90)
						dx=sprite.width-frames[id].x-frame.width;
					else 
						dx=sprite.width-frames[id].x-frame.height;
				}
				else
				{
					dx = frames[id].x;
				}
				if (mirror==0)
				{
					trans = this.transform;
				}
				else if(this.transform!=Sprite.TRANS_MIRROR_ROT270&&this.transform!=Sprite.TRANS_MIRROR_ROT90&&this.transform!=Sprite.TRANS_ROT270&&this.transform!=Sprite.TRANS_ROT90)
				{
					// The two ^2 cancel, so this is mirror^transform. With mirror 2, TRANS_NONE
					// becomes TRANS_MIRROR and TRANS_ROT180 becomes TRANS_MIRROR_ROT180.
					trans=mirror^2^this.transform^2;
				}
				else
				{
					// A rotated transform flipped horizontally swaps ROT90 with MIRROR_ROT270 and
					// ROT270 with MIRROR_ROT90, which is bit 0.
					trans=this.transform^1;
				}
				// drawRegion treats anchor 0 as TOP|LEFT, so dx and y place the top-left corner.
				g.drawRegion(show.getImage(), frame.x, frame.y, frame.width,frame.height, trans, 
						dx+left, frames[id].y+top, 0);
			}
		}	
	}	
	/**
	 * Binary search of frames by key.
	 * @param tag frame key
	 * @return index into frames, or -1 if not found
	 */
	private int findFrame(int tag) {
		// Requires frames to be non-empty and sorted by key. draw only calls this when frames is
		// non-null.
		int pos=0;
		int start = 0;
		int end = frames.length - 1;
		
		
		pos=(start+end)>>1;
		while(frames[pos].key!=tag){
			if(frames[pos].key>tag)
				end=pos-1;
			else
				start=pos+1;
			if(start>end)
				break;
			pos=(start+end)/2;
		}
		// start>end means the range ran out without a matching key.
		return start<=end?pos:-1;
	}
}

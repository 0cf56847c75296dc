package unnamed;

public final class CollisionBox {

    public short x = 0;
    public short y = 0;
    public short width = 0;
    public short height = 0;	
	private static short deltaX = 0;
	private static short deltaY = 0;

	public final void clear() {
        this.x = 0;
        this.y = 0;
        this.width = 0;
        this.height = 0;

	}

	/**
	 * Arguments are cast to short, so values outside -32768..32767 wrap. For example, 40000
	 * becomes -25536.
	 */
	public final void set(int top, int tall, int wide, int high) {
        this.x = (short) top;
        this.y = (short) tall;
        this.width = (short) wide;
        this.height = (short) high;

	}

	public final void setX(int top) {
		this.x = (short) top;
	}

	public final void setY(int tall) {
	    this.y = (short) tall;
	}

	public final void setWidth(int wide) {
	    this.width = (short) wide;
	}

	public final void setHeight(int high) {
	    this.height = (short) high;
	}
	
	 /**
	  * The first box lies at (left1, top1) with box1's size, the second at (left2, top2) with size
	  * width2 by height2, as every caller passes them.
	  * Touching edges count as overlapping because every comparison uses <=.
	  */
	 public static boolean overlaps(int left1, int top1,
             CollisionBox box1, int left2, int top2,
             int width2, int height2) {
	    // The differences are truncated to short, so offsets beyond the short range wrap before
	    // they are compared.
	    deltaX = (short) (left1 - left2);
	    deltaY = (short) (top1 - top2);
	  
	    if (deltaX >= 0)
	    {
	    	if (deltaY >= 0)
	    	{
	          return deltaX <= width2 && deltaY <= height2;
	    	}
	    	else
	    	{
	    	  return deltaX <= width2 && -deltaY <= box1.height;
		    }
	    }
	    else 
	    {
	    	if (deltaY >= 0)
		    {
		       return -deltaX <= box1.width && deltaY <= height2;
		    }
		    else
		    {
		       return -deltaX <= box1.width && -deltaY <= box1.height;
		    }
	    }
	}
}

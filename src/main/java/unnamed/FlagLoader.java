/*
 * Reads one byte when constructed, where zero means false and any other value means true; apply
 * copies that value to a Role's collidable.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

public final class FlagLoader {
	public boolean value = true;
	
	public FlagLoader( DataInputStream dis ) {
		this.readFlag( dis );
	}

	private void readFlag( DataInputStream dis ) {
		try {
			if(dis.readByte()==0) this.value = false;
			else this.value = true;
		} catch (IOException e1) {
			e1.printStackTrace();
		}
	}
	
	public final void apply(Role s) {
		s.collidable = this.value;
	}
}

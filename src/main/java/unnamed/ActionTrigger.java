/*
 * Reads a three-byte trigger record (kind, value, flag) when constructed, and on trigger turns
 * kind into one of Role's select calls, passing value and always false.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

public final class ActionTrigger {
	public byte kind = 0;
	public byte value = 0;
	public byte flag = 0;

	public ActionTrigger(DataInputStream dataInputStream) {
		readFrom(dataInputStream);
	}

	private void readFrom(DataInputStream dataInputStream) {
		try {
		    	kind = dataInputStream.readByte();
		    	value = dataInputStream.readByte();
		    	flag = dataInputStream.readByte();
		}   
		catch(IOException exception) {
		        exception.printStackTrace();
		}
	}
	
	public final void trigger(Role role, StageManager sceneManager) {


		// Only flag 0 acts; any other flag returns without touching mode. The role is switched
		// only while mode is 0, and mode is forced back to 0 either way.
		if (flag==0) {
			if(sceneManager.mode == 0){
				dispatch(role);
			}
			sceneManager.mode = 0;				
			return;
		}

	}
	private void dispatch(Role role) {
		switch (kind) {
        case 0:
        	role.selectIdle(value, false);
        	break;
            case 1:
            	role.selectWalk(value, false);
                break;
            case 2:
            	role.selectHit(value, false);
                break;
            case 3:
            	role.selectJump(value, false);
                break;
            case 4:
            	role.selectFall(value, false);
                break;
            case 5:
            	role.selectDead(value, false);
                break;
            case 6:
            	role.selectSkill(value, false);
                break;
            // Kinds outside 0 to 6 do nothing.
            default:
            break;
		}
	}
}

package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Vector;

/**
 * One frame of an animation. Stream layout: duration byte, frameId byte, trigger count byte, then
 * a short type id and its payload for each trigger.
 */
public final class FrameData
{
  public byte frameId = 0;
  public byte duration = 0;
  public Vector triggers;
  
  public FrameData(DataInputStream stream)
  {
    readAll(stream, this);
  }
  
  private static void readAll(DataInputStream stream, FrameData frame)
  {
    try
    {
      // duration is read before frameId, the reverse of the field order.
      frame.duration = stream.readByte();
      frame.frameId = stream.readByte();
      byte triggerCount;
      // The count is a signed byte: 0 or a byte above 127 reads as not positive, which leaves
      // triggers null. At most 127 triggers.
      if ((triggerCount = stream.readByte()) > 0)
      {
        frame.triggers = new Vector();
        // An id with no case uses only its two id bytes; any bytes after it are read as the next
        // id, and it still counts toward triggerCount.
        for (int index = 0; index < triggerCount; index++) {
          // each trigger is prefixed by a short type id; unknown ids are skipped
          switch (stream.readShort())
          {
            case 1: 
              frame.triggers.addElement(new ReservedRecord(stream));
              break;
            case 18: 
              frame.triggers.addElement(new ByteValue(stream));
              break;
            case 3: 
              // Unlocks and Marker read no payload, so the next short read is the following
              // trigger's id.
              frame.triggers.addElement(new Unlocks());
              break;
            case 7: 
              frame.triggers.addElement(new OffsetSetter(stream));
              break;
            case 4: 
              frame.triggers.addElement(new FrameStart(stream));
              break;
            case 14: 
              frame.triggers.addElement(new Marker());
              break;
            case 20: 
              frame.triggers.addElement(new FlagSetter(stream));
              break;
            case 15: 
              frame.triggers.addElement(new FlagLoader(stream));
              break;
            case 19: 
              frame.triggers.addElement(new TextRecord(stream));
              break;
            case 2: 
              frame.triggers.addElement(new FlagToggle(stream));
              break;
            case 11: 
              frame.triggers.addElement(new BoolOption(stream));
              break;
            case 9: 
              frame.triggers.addElement(new TextHolder(stream));
              break;
            case 21: 
              frame.triggers.addElement(new TextEntry(stream));
              break;
            case 16: 
              frame.triggers.addElement(new Dialog(stream));
              break;
            case 17: 
              frame.triggers.addElement(new BonusData(stream));
              break;
            case 8: 
              frame.triggers.addElement(new TriggerData(stream));
              break;
            case 12: 
              frame.triggers.addElement(new ActionTrigger(stream));
              break;
            case 5: 
              frame.triggers.addElement(new ValueAssigner(stream));
              break;
            case 6: 
              frame.triggers.addElement(new ScrollData(stream));
              break;
            case 13: 
              frame.triggers.addElement(new SwitchOption(stream));
              break;
            case 10: 
              frame.triggers.addElement(new ActionEntry(stream));
              break;
          }
        }
      }
    }
    catch (IOException exception)
    {
      // A read failure ends parsing; triggers keeps whatever was read before it.
      exception.printStackTrace();
    }
  }
}

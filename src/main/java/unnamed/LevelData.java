package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Vector;

/**
 * Stream layout: columns byte, rows byte, object count byte, then a short type id and its payload
 * for each object.
 */
public final class LevelData
{
  public byte rows = 0;
  public byte columns = 0;
  public Vector objects;
  
  public LevelData(DataInputStream stream)
  {
    readAll(stream, this);
  }
  
  private static void readAll(DataInputStream stream, LevelData level)
  {
    try
    {
      // Columns are read before rows, the reverse of the field order.
      level.columns = stream.readByte();
      level.rows = stream.readByte();
      byte objectCount;
      // The count is a signed byte: 0 or a byte above 127 reads as not positive, which leaves
      // objects null. At most 127 objects.
      if ((objectCount = stream.readByte()) > 0)
      {
        level.objects = new Vector();
        // An id with no case uses only its two id bytes; any bytes after it are read as the next
        // id, and it still counts toward objectCount.
        for (int index = 0; index < objectCount; index++) {
          // each object is prefixed by a short type id; unknown ids are skipped
          switch (stream.readShort())
          {
            case 1: 
              level.objects.addElement(new ReservedRecord(stream));
              break;
            case 18: 
              level.objects.addElement(new ByteValue(stream));
              break;
            case 3: 
              // Unlocks and Marker read no payload, so the next short read is the following
              // object's id.
              level.objects.addElement(new Unlocks());
              break;
            case 7: 
              level.objects.addElement(new OffsetSetter(stream));
              break;
            case 4: 
              level.objects.addElement(new FrameStart(stream));
              break;
            case 14: 
              level.objects.addElement(new Marker());
              break;
            case 20: 
              level.objects.addElement(new FlagSetter(stream));
              break;
            case 15: 
              level.objects.addElement(new FlagLoader(stream));
              break;
            case 19: 
              level.objects.addElement(new TextRecord(stream));
              break;
            case 2: 
              level.objects.addElement(new FlagToggle(stream));
              break;
            case 11: 
              level.objects.addElement(new BoolOption(stream));
              break;
            case 9: 
              level.objects.addElement(new TextHolder(stream));
              break;
            case 21: 
              level.objects.addElement(new TextEntry(stream));
              break;
            case 16: 
              level.objects.addElement(new Dialog(stream));
              break;
            case 17: 
              level.objects.addElement(new BonusData(stream));
              break;
            case 8: 
              level.objects.addElement(new TriggerData(stream));
              break;
            case 12: 
              level.objects.addElement(new ActionTrigger(stream));
              break;
            case 5: 
              level.objects.addElement(new ValueAssigner(stream));
              break;
            case 6: 
              level.objects.addElement(new ScrollData(stream));
              break;
            case 13: 
              level.objects.addElement(new SwitchOption(stream));
              break;
            case 10: 
              level.objects.addElement(new ActionEntry(stream));
              break;
          }
        }
      }
    }
    catch (IOException exception)
    {
      // A read failure ends parsing; objects keeps whatever was read before it.
      exception.printStackTrace();
    }
  }
}

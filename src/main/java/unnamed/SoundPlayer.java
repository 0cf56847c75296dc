/*
 * Wraps one MMAPI Player for a media resource loaded from the class path. The constructor or load
 * creates and prefetches the player. load first stops and closes any earlier player, then
 * reapplies the stored volume and looping, so these settings carry over to the next track. play
 * starts the player unless it is already started, and stop closes it.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

public final class SoundPlayer
{
  private short volumeLevel = 0;
  private boolean looping = false;
  private Player mainPlayer;
  private InputStream stream;
  private Player secondaryPlayer;
  private VolumeControl volume;
  
  public SoundPlayer() {}
  
  public SoundPlayer(String streamPath, String contentType)
  {
    if (contentType == "audio/x-tone-seq")
    {
      System.out.println("SoundObj Error !!");
    }
    else
    {
      try
      {
        this.stream = getClass().getResourceAsStream(streamPath);
        this.secondaryPlayer = Manager.createPlayer(this.stream, contentType);
        this.secondaryPlayer.prefetch();
      }
      catch (IOException exception)
      {
        System.out.println("Loading Media files failed ! I/O");
      }
      catch (MediaException exception)
      {
        System.out.println("Loading Media files failed ! mediaError");
      }
      
      // If createPlayer failed, secondaryPlayer is still null here, so mainPlayer and volume stay
      // null; every other method checks mainPlayer for null first.
      this.mainPlayer = this.secondaryPlayer;
      if (this.mainPlayer != null) {
        this.volume = (VolumeControl)this.mainPlayer.getControl("VolumeControl");
      }
    }
  }
  
  public final void load(String streamPath, String contentType)
  {
    try
    {
      // State 0 is Player.CLOSED, so a player that is already closed is not stopped or closed
      // again.
      if ((this.mainPlayer != null) && (this.mainPlayer.getState() != 0))
      {
        this.mainPlayer.stop();
        if (this.stream != null)
        {
          this.stream.close();
          this.stream = null;
        }
        this.mainPlayer.close();
      }
      // Clearing the references first means that a failed creation leaves mainPlayer null rather
      // than pointing at the closed player.
      this.mainPlayer = null;
      this.secondaryPlayer = null;
      this.volume = null;
      this.stream = getClass().getResourceAsStream(streamPath);
      this.secondaryPlayer = Manager.createPlayer(this.stream, contentType);
      
      this.secondaryPlayer.realize();
      this.secondaryPlayer.prefetch();
    }
    catch (IOException exception)
    {
      System.out.println("Loading Media files failed ! I/O");
    }
    catch (MediaException exception)
    {
      System.out.println("Loading Media files failed ! mediaError");
    }
    this.mainPlayer = this.secondaryPlayer;
    if (this.mainPlayer != null) {
      this.volume = ((VolumeControl)this.mainPlayer.getControl("VolumeControl"));
    }
    // With the initial volumeLevel of 0, this leaves the new player silent until setVolume is
    // called with a higher level.
    setVolume(this.volumeLevel);
    setLooping(this.looping);
    System.gc();
  }
  
  public final boolean play(int times)
  {
    try
    {
      // 400 is Player.STARTED, so play does not restart a track that is already playing; times
      // appears only in the failure message.
      if ((this.mainPlayer != null) && (this.mainPlayer.getState() != 400)) {
        this.mainPlayer.start();
      }
    }
    catch (MediaException exception)
    {
      System.out.println("Playing media files failed !" + times);
      return false;
    }
    return true;
  }
  
  public final boolean stop()
  {
    // A closed player cannot be started again, so play does nothing audible until load builds a
    // new player.
    if ((this.mainPlayer != null) && (this.mainPlayer.getState() != 0))
    {
      try
      {
        this.mainPlayer.stop();
        this.mainPlayer.close();
        if (this.stream != null) {
          this.stream.close();
        }
      }
      catch (MediaException exception)
      {
        System.out.println("Stopping media files failed !");
        return false;
      }
      catch (IOException exception)
      {
        System.out.println("Loading Media files failed !");
      }
    }
    return true;
  }
  
  public final void setLooping(boolean flag)
  {
    this.looping = flag;
    if ((this.mainPlayer != null) && (!this.mainPlayer.getContentType().equals("audio/x-tone-seq")))
    {
      // MMAPI rejects setLoopCount on a started player, so the player is stopped and rewound
      // first, and it stays stopped afterwards; -1 means loop forever.
      if (this.mainPlayer.getState() != 400)
      {
        if (this.looping) {
          this.mainPlayer.setLoopCount(-1);
        } else {
          this.mainPlayer.setLoopCount(1);
        }
      }
      else
      {
        try
        {
          this.mainPlayer.stop();
          this.mainPlayer.setMediaTime(0L);
        }
        catch (MediaException exception)
        {
          System.out.println("Stopping media files failed !");
        }
        if (this.looping) {
          this.mainPlayer.setLoopCount(-1);
        } else {
          this.mainPlayer.setLoopCount(1);
        }
      }
    }
  }
  
  public final boolean setVolume(int volume)
  {
    // Rejected calls do not store the level, so a later load reapplies the last accepted value
    // within 0 to 100.
    if ((this.mainPlayer == null) || (this.mainPlayer.getContentType().equals("audio/x-tone-seq")) || (volume < 0) || (volume > 100)) {
      return false;
    }
    this.volumeLevel = ((short)volume);
    if (this.volume != null)
    {
      this.volume.setLevel(this.volumeLevel);
    }
    else
    {
      this.volume = ((VolumeControl)this.mainPlayer.getControl("VolumeControl"));
      this.volume.setLevel(this.volumeLevel);
      return true;
    }
    return true;
  }
}

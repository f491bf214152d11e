package dalrera.game.fallingbirds;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;

import java.util.HashMap;

/**
 * Static sound pool; initSounds must run before addSound or playSound.
 */
public class SoundManager
{ 
    private static SoundPool mSoundPool; 
    private static HashMap<Integer, Integer> mSoundPoolMap; 
    private static HashMap<Integer, Integer> mStreamMap = new HashMap<Integer, Integer>();

    public static void initSounds() 
    { 
         // Up to 8 simultaneous streams on the music stream.
         mSoundPool = new SoundPool(8, AudioManager.STREAM_MUSIC, 0);
         mSoundPoolMap = new HashMap<Integer, Integer>();
    }

    // Add a sound to the sound pool.
    public static void addSound(Context context, int index, int resId)
    { 
         // load returns a sound ID; the map ties the caller's index to it. Jogo plays indices 0 to
         // 3.
         mSoundPoolMap.put(index, mSoundPool.load(context, resId, 1)); 
    }

    // Play the loaded sound once
    public static void playSound(int index, float volume)
    { 
         // An index never added unboxes null and throws NullPointerException. Priority 1, no
         // repeat, normal rate.
         mSoundPool.play(mSoundPoolMap.get(index), volume, volume, 1, 0, 1f);
    }

    // Play the sound, looping it if requested.
    public static void playSound(int index, float volume, boolean loop)
    { 
    	 // A repeat of -1 keeps playing until stopped.
    	 if (loop) {
    		 // If you want loop, then set repeat = -1.
    		 mStreamMap.put(index, mSoundPool.play(mSoundPoolMap.get(index), volume, volume, 1, -1, 1f));
    	 } else {
             mSoundPool.play(mSoundPoolMap.get(index), volume, volume, 1, 0, 1f);
        }
    }
    
    // Stop the loop sound
    public static void stopSound(int index)
    { 
        mSoundPool.stop(mStreamMap.get(index));
    }
}

/*
 * A static table of fifteen settings keyed by the KEY_ constants, holding objects but mostly the
 * TRUE and FALSE markers. The static block sets defaults, the setters and isVarTrue read and write
 * entries, and save and load persist every key as one boolean in key order.
 */
import java.io.DataInputStream;
import java.io.DataOutputStream;

public class Env {

private Env() {}

//Usually DEFINES, sometimes runtime settings, sometimes user settings

//GAME
public static final int KEY_GAMEPLAY_MODE = 0;
public static final int KEY_DIFFICULTY_LEVEL = 1;
public static final int KEY_GUITAR = 2;
public static final int KEY_GUITAR_CHOSEN_BY_USER = 3;
public static final int KEY_AVATAR = 4;
public static final int KEY_AVATAR_CHOSEN_BY_USER = 5;

public static final int KEY_GAME_BIZARRO_MODE = 6;
public static final int KEY_GAME_SHOW_3D = 7;
public static final int KEY_GAME_3D_USE_MASCOT = 8;

//SWITCHES
public static final int KEY_RUNTIME_SHOW_MEM = 9;
public static final int KEY_MUSIC_FORCE_QCP = 10;
public static final int KEY_BATTLE_POWERS_ACTIVE = 11;

public static final int KEY_SHOW_LOAD_TEXT = 12;
public static final int KEY_SELECTED_PLAYBACK_PROFILE = 13;
public static final int KEY_UNCONNECTED_MODE = 14;

//DEFINES
public static final int NUM_KEYS = 15;
/**
 * Flags are tested with equals against TRUE, so any other value, null included, reads as false.
 */
public static final Object TRUE = "on";
public static final Object FALSE = "off";

private static Object[] table = new Object[NUM_KEYS];

/**
 * One entry per key, null where a key has no name.
 */
public static final String[] keyToDebugName = 
{
null, //GAMEPLAY
null,
null, 
null, 
null, 
null,
"game.bizarro.mode",
"game.show.3D",
"game.3D.use.mascot",
"runtime.show.mem",
"music.force.qcp",
null,
"debug.show.load.text",
"debug.pp",
null
};

/**
 * Keys not set here start null and read as false; only unconnected mode defaults on.
 */
static
{
    put(Env.KEY_GAME_BIZARRO_MODE, FALSE);
    put(Env.KEY_GAME_SHOW_3D, FALSE);
    put(Env.KEY_GAME_3D_USE_MASCOT, FALSE);
    put(Env.KEY_RUNTIME_SHOW_MEM, FALSE);
    put(Env.KEY_MUSIC_FORCE_QCP, FALSE);
    put(Env.KEY_SHOW_LOAD_TEXT, FALSE);    
    put( KEY_UNCONNECTED_MODE, TRUE );
 }

public static boolean isVarTrue(int key)
{
    return TRUE.equals( table[ key ] );
}

public static void setVarTrue(int key)
{
    table[ key ] = TRUE;
}

public static void setVarFalse(int key)
{
    table[ key ] = FALSE;
}

/**
 * A null or non-flag value counts as false, so toggling it stores TRUE.
 */
public static void toggleVar(int key)
{
    if(isVarTrue(key)) {
        setVarFalse(key);
    } else {
        setVarTrue(key);
    }
}

public static void put( int key, Object val )
{
    table[ key ] = val;
}

public static Object get( int key )
{
    return table[ key ];
}

public static void remove( int key )
{
    table[key] = null;
}

/**
 * Only truth values are written, so an object stored with put saves as false; a write error stops
 * silently, possibly after some keys.
 */
public static void save( DataOutputStream dout )
{
    try{
        for(int i=0;i<NUM_KEYS;i++)
        {
            dout.writeBoolean(isVarTrue(i));
        }
    } catch(Exception e) { }
}

/**
 * Reads booleans in the order save wrote them and replaces each key with TRUE or FALSE; if the
 * stream ends early, keys read keep their new values and the rest keep old ones.
 */
public static void load(DataInputStream din)
{
    try {
        for(int i=0;i<NUM_KEYS;i++)
        {
            if(din.readBoolean()) { // true
                setVarTrue(i);
            } else { // false
                setVarFalse(i);
            }
        } 
    } catch(Exception e) { }
}

}

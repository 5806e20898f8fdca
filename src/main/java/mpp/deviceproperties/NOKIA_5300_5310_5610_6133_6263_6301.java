/*
 * Lists fixed values for a 240 by 320 screen, key codes, a sound extension and six boolean flags
 * in a package-private interface whose fields are implicitly public static final.
 */
package mpp.deviceproperties;

interface NOKIA_5300_5310_5610_6133_6263_6301
{
    int SCREEN_WIDTH 			= 240;
    int SCREEN_HEIGHT 			= 320;

    int UP_DPAD 				= -1;
    int DOWN_DPAD               = -2;
    int LEFT_DPAD               = -3;
    int RIGHT_DPAD              = -4;
    int MID_DPAD                = -5;

    int LEFT_SOFT_KEY           = -6;
    int RIGHT_SOFT_KEY          = -7;

    int CLEAR_BACK_KEY          = -8;
    int TALK_KEY                = -10;

    /**
     * Keypad codes are the characters' own values, '0' being 48.
     */
    int KEY0                    = '0';
    int KEY1                    = '1';
    int KEY2                    = '2';
    int KEY3                    = '3';
    int KEY4                    = '4';
    int KEY5                    = '5';
    int KEY6                    = '6';
    int KEY7                    = '7';
    int KEY8                    = '8';
    int KEY9                    = '9';
    int KEY_POUND               = '#';
    int KEY_STAR                = '*';

    String SOUND_EXTENSION      = "mid";
    
    /**
     * This set turns off VALIDATE_LEFT, USE_COMMAND_LISTENER, HAS_C_KEY and HAS_BACK_KEY, and
     * turns on USE_FULLSCREEN and IS_PLATFORM_REQUEST_SUPPORTED.
     */
    boolean VALIDATE_LEFT       = false;
    boolean USE_COMMAND_LISTENER = false;
    boolean USE_FULLSCREEN      = true;
    boolean HAS_C_KEY           = false;
    boolean HAS_BACK_KEY        = false;
    boolean IS_PLATFORM_REQUEST_SUPPORTED = true;
}

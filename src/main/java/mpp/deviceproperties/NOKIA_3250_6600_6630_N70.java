/*
 * Declares constants for a 176 by 208 screen, key codes -1 through -8 and -10 for the
 * non-character keys, character codes for the keypad, a sound extension and six boolean flags. The
 * interface is package-private, so only types in mpp.deviceproperties can refer to it.
 */
package mpp.deviceproperties;

interface NOKIA_3250_6600_6630_N70
{
    int SCREEN_WIDTH 			= 176;
    int SCREEN_HEIGHT 			= 208;

    int UP_DPAD 				= -1;
    int DOWN_DPAD               = -2;
    int LEFT_DPAD               = -3;
    int RIGHT_DPAD              = -4;
    int MID_DPAD                = -5;

    int LEFT_SOFT_KEY           = -6;
    int RIGHT_SOFT_KEY          = -7;

    int CLEAR_BACK_KEY          = -8;
    int TALK_KEY                = -10;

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
    
    boolean VALIDATE_LEFT       = true;
    boolean USE_COMMAND_LISTENER = false;
    boolean USE_FULLSCREEN      = true;
    /**
     * HAS_C_KEY is false here even though CLEAR_BACK_KEY still carries a code of -8.
     */
    boolean HAS_C_KEY           = false;
    boolean HAS_BACK_KEY        = false;
    boolean IS_PLATFORM_REQUEST_SUPPORTED = true;
}

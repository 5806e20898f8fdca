/*
 * Declares a 128 by 147 screen size, key codes, a sound extension and seven boolean flags as
 * package-private interface constants. The directional codes are up -1, left -2, right -5 and down
 * -6, with the centre key at -20 and soft keys at -21 and -22.
 */
package mpp.deviceproperties;

interface SHARP_GX15_GX25
{
    int SCREEN_WIDTH 			= 128;
    int SCREEN_HEIGHT 			= 147;

    int UP_DPAD 				= -1;
    int DOWN_DPAD               = -6;
    int LEFT_DPAD               = -2;
    int RIGHT_DPAD              = -5;
    int MID_DPAD                = -20;

    int LEFT_SOFT_KEY           = -21;
    int RIGHT_SOFT_KEY          = -22;

    /**
     * As a hex literal with its top bit set, 0x80000001 is a negative int far below every other
     * code in this file, so it cannot collide with them.
     */
    int CLEAR_BACK_KEY          = 0x80000001;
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
    boolean HAS_C_KEY           = false;
    boolean HAS_BACK_KEY        = false;
    boolean IS_PLATFORM_REQUEST_SUPPORTED = true;
    boolean CAN_UNCOMPRESS_PNGS = false;
}

/*
 * Supplies a 240 by 260 screen size with key codes, a sound extension and seven boolean flags as
 * constants of a package-private interface. In declaration order, the directional, centre and soft
 * key codes are -1, -6, -2, -5, -20, -21 and -22.
 */
package mpp.deviceproperties;

interface SHARP_V902SH
{
    int SCREEN_WIDTH 			= 240;
    int SCREEN_HEIGHT 			= 260;

    int UP_DPAD 				= -1;
    int DOWN_DPAD               = -6;
    int LEFT_DPAD               = -2;
    int RIGHT_DPAD              = -5;
    int MID_DPAD                = -20;

    int LEFT_SOFT_KEY           = -21;
    int RIGHT_SOFT_KEY          = -22;

    /**
     * 0x80000002 has the sign bit set, making it a large negative int that stays distinct from
     * every other key code in this file.
     */
    int CLEAR_BACK_KEY          = 0x80000002;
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
    boolean HAS_C_KEY           = true;
    boolean HAS_BACK_KEY        = false;
    boolean IS_PLATFORM_REQUEST_SUPPORTED = true;
    boolean CAN_UNCOMPRESS_PNGS = false;
}

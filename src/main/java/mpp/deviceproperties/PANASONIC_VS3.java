/*
 * Defines a 240 by 320 screen with key codes, a sound extension and seven boolean flags as
 * constants of a package-private interface. Its directional codes are out of order: up -1, left
 * -2, right -5, down -6, with the centre key at -20.
 */
package mpp.deviceproperties;

interface PANASONIC_VS3
{
    int SCREEN_WIDTH 			= 240;
    int SCREEN_HEIGHT 			= 320;

    int UP_DPAD 				= -1;
    int DOWN_DPAD               = -6;
    int LEFT_DPAD               = -2;
    int RIGHT_DPAD              = -5;
    int MID_DPAD                = -20;

    /**
     * Soft keys at -21 and -22 sit next to the centre key's -20, clear of every directional code
     * in this file.
     */
    int LEFT_SOFT_KEY           = -21;
    int RIGHT_SOFT_KEY          = -22;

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
    boolean HAS_C_KEY           = true;
    boolean HAS_BACK_KEY        = false;
    boolean IS_PLATFORM_REQUEST_SUPPORTED = true;
    boolean CAN_UNCOMPRESS_PNGS = false;
}

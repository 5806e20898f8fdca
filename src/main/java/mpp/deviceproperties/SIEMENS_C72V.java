/*
 * Holds a square 130 by 130 screen size, key codes, a sound extension and seven boolean flags as
 * constants of a package-private interface. Its directional keys run -59 to -62 in up, down, left,
 * right order, and the centre key is -26.
 */
package mpp.deviceproperties;

interface SIEMENS_C72V
{
    int SCREEN_WIDTH 			= 130;
    int SCREEN_HEIGHT 			= 130;

    int UP_DPAD 				= -59;
    int DOWN_DPAD               = -60;
    int LEFT_DPAD               = -61;
    int RIGHT_DPAD              = -62;
    int MID_DPAD                = -26;

    /**
     * The soft keys take -1 and -4 and talk takes -11, and none of these repeats a directional or
     * centre code within this file.
     */
    int LEFT_SOFT_KEY           = -1;
    int RIGHT_SOFT_KEY          = -4;

    int CLEAR_BACK_KEY          = -8;
    int TALK_KEY                = -11;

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

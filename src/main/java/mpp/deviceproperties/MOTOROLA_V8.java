/*
 * Supplies the constants for a 240 by 320 screen, taller than wide, together with key codes, the
 * sound extension and six boolean flags. Because interface fields are static final, a reader gets
 * them through the interface name or by implementing it within the package.
 */
package mpp.deviceproperties;

interface MOTOROLA_V8
{
    int SCREEN_WIDTH 			= 240;
    int SCREEN_HEIGHT 			= 320;

    int UP_DPAD 				= -1;
    int DOWN_DPAD               = -2;
    int LEFT_DPAD               = -3;
    int RIGHT_DPAD              = -4;
    int MID_DPAD                = -5;

    /**
     * The soft keys use -21 and -22, leaving -6 and -7 unassigned even though the directional keys
     * keep the -1 to -5 run.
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
}

/*
 * Fixes a 176 by 204 screen size, key codes, a sound extension and six boolean flags as constants
 * of a package-private interface. The directional keys run -1 to -4 in order, but the centre key
 * jumps to -20, beside soft keys at -21 and -22.
 */
package mpp.deviceproperties;

interface MOTOROLA_L7_RAZR_V3_V365_V3i_V551_V557
{
    int SCREEN_WIDTH 			= 176;
    int SCREEN_HEIGHT 			= 204;

    int UP_DPAD 				= -1;
    int DOWN_DPAD               = -2;
    int LEFT_DPAD               = -3;
    int RIGHT_DPAD              = -4;
    int MID_DPAD                = -20;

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
    
    /**
     * Both VALIDATE_LEFT and HAS_C_KEY are false in this set, while the clear key still has a code
     * of -8.
     */
    boolean VALIDATE_LEFT       = false;
    boolean USE_COMMAND_LISTENER = false;
    boolean USE_FULLSCREEN      = true;
    boolean HAS_C_KEY           = false;
    boolean HAS_BACK_KEY        = false;
    boolean IS_PLATFORM_REQUEST_SUPPORTED = true;
}

/*
 * Defines a 176 by 205 screen size, key codes, a sound extension and six boolean flags as
 * constants in a package-private interface. Its directional codes are not in order: down is -6 and
 * right is -5, while left is -2.
 */
package mpp.deviceproperties;

interface MOTOROLA_K1_Z3
{
    int SCREEN_WIDTH 			= 176;
    int SCREEN_HEIGHT 			= 205;

    int UP_DPAD 				= -1;
    int DOWN_DPAD               = -6;
    int LEFT_DPAD               = -2;
    int RIGHT_DPAD              = -5;
    /**
     * Select and the soft keys use -20, -21 and -22, which keeps every key code in this file
     * distinct from the directional ones.
     */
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
    
    boolean VALIDATE_LEFT       = true;
    boolean USE_COMMAND_LISTENER = false;
    boolean USE_FULLSCREEN      = true;
    boolean HAS_C_KEY           = true;
    boolean HAS_BACK_KEY        = false;
    boolean IS_PLATFORM_REQUEST_SUPPORTED = true;
}

/*
 * Holds constants for a 320 by 240 screen, wider than tall, plus key codes, a sound extension and
 * seven boolean flags. Every field is a compile-time constant, so each one is usable as a case
 * label in a switch on an int key code.
 */
package mpp.deviceproperties;

interface SAMSUNG_P310
{
    int SCREEN_WIDTH 			= 320;
    int SCREEN_HEIGHT 			= 240;

    int UP_DPAD 				= -1;
    int DOWN_DPAD               = -2;
    int LEFT_DPAD               = -3;
    int RIGHT_DPAD              = -4;
    int MID_DPAD                = -5;

    int LEFT_SOFT_KEY           = -6;
    int RIGHT_SOFT_KEY          = -7;

    /**
     * The clear key is -16, outside the -1 to -10 span that the other negative codes in this file
     * use.
     */
    int CLEAR_BACK_KEY          = -16;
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
    
    boolean VALIDATE_LEFT       = false;
    boolean USE_COMMAND_LISTENER = false;
    boolean USE_FULLSCREEN      = true;
    boolean HAS_C_KEY           = true;
    boolean HAS_BACK_KEY        = false;
    boolean IS_PLATFORM_REQUEST_SUPPORTED = true;
    boolean CAN_UNCOMPRESS_PNGS = false;
}

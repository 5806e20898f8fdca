/*
 * Holds one device's screen size, key codes, sound file extension and option flags as interface
 * constants, which Java makes public, static and final. Without a public modifier the interface is
 * visible only inside mpp.deviceproperties. Its d-pad and soft key codes differ from the
 * DEFAULT_DEVICE interfaces: -6 is DOWN_DPAD here but LEFT_SOFT_KEY there, and the centre and soft
 * keys use -20, -21 and -22.
 */
package mpp.deviceproperties;

interface ALCATEL_QT565 {

	int SCREEN_WIDTH                    = 128;
	int SCREEN_HEIGHT                   = 160;
	int UP_DPAD                         = -1;
	int DOWN_DPAD                       = -6;
	int LEFT_DPAD                       = -2;
	int RIGHT_DPAD                      = -5;
	int MID_DPAD                        = -20;
	int LEFT_SOFT_KEY                   = -21;
	int RIGHT_SOFT_KEY                  = -22;
	int CLEAR_BACK_KEY                  = -8;
	int TALK_KEY                        = -10;	
	int KEY0                            = 48;
	int KEY1                            = 49;
	int KEY2                            = 50;
	int KEY3                            = 51;
	int KEY4                            = 52;
	int KEY5                            = 53;
	int KEY6                            = 54;
	int KEY7                            = 55;
	int KEY8                            = 56;
	int KEY9                            = 57;
	int KEY_POUND                       = 35;
	int KEY_STAR                        = 42;
	String SOUND_EXTENSION              = "mid";
	boolean VALIDATE_LEFT               = true;
	boolean USE_COMMAND_LISTENER        = false;
	boolean USE_FULLSCREEN              = true;
	boolean HAS_C_KEY                   = true;
	boolean HAS_BACK_KEY                = false;
	boolean IS_PLATFORM_REQUEST_SUPPORTED = true;

}

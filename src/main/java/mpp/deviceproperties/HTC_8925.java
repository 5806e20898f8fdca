/*
 * Constants for a 240 by 320 device that match DEFAULT_DEVICE_240x320 in every field but
 * HAS_C_KEY. Like the other interfaces here, its members are implicitly public, static and final,
 * and the interface itself is package-private.
 */
package mpp.deviceproperties;

interface HTC_8925 {

	int SCREEN_WIDTH                    = 240;
	int SCREEN_HEIGHT                   = 320;
	int UP_DPAD                         = -1;
	int DOWN_DPAD                       = -2;
	int LEFT_DPAD                       = -3;
	int RIGHT_DPAD                      = -4;
	int MID_DPAD                        = -5;
	int LEFT_SOFT_KEY                   = -6;
	int RIGHT_SOFT_KEY                  = -7;
	/**
	 * A CLEAR_BACK_KEY code is still declared although HAS_C_KEY below is false, because the two
	 * constants are set independently.
	 */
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
	boolean HAS_C_KEY                   = false;
	boolean HAS_BACK_KEY                = false;
	boolean IS_PLATFORM_REQUEST_SUPPORTED = true;
    boolean CAN_UNCOMPRESS_PNGS         = false;

}

/*
 * Constants for a 176 by 206 device with the default key codes and CAN_UNCOMPRESS_PNGS set to
 * false. VALIDATE_LEFT is false here, while the DEFAULT_DEVICE interfaces set it to true.
 */
package mpp.deviceproperties;

interface LG_KE500 {

	int SCREEN_WIDTH                    = 176;
	/**
	 * 206 rows is 14 fewer than 220, and SCREEN_HEIGHT / 2 is 103.
	 */
	int SCREEN_HEIGHT                   = 206;
	int UP_DPAD                         = -1;
	int DOWN_DPAD                       = -2;
	int LEFT_DPAD                       = -3;
	int RIGHT_DPAD                      = -4;
	int MID_DPAD                        = -5;
	int LEFT_SOFT_KEY					= -6;
	int RIGHT_SOFT_KEY					= -7;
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
	/**
	 * Because this is a constant false, any branch guarded by if (VALIDATE_LEFT) in a class that
	 * reads it can never run with these values.
	 */
	boolean VALIDATE_LEFT               = false;
	boolean USE_COMMAND_LISTENER        = false;
	boolean USE_FULLSCREEN              = true;
	boolean HAS_C_KEY                   = true;
	boolean HAS_BACK_KEY                = false;
    boolean IS_PLATFORM_REQUEST_SUPPORTED = true;
    boolean CAN_UNCOMPRESS_PNGS         = false;

}

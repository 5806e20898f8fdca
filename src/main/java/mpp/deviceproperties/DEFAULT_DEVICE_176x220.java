/*
 * Default constants for a 176 by 220 screen, with the same key codes and flags as the smaller
 * DEFAULT_DEVICE interfaces. An interface that holds only constants can be brought into use by
 * extending or implementing it, which lets its names be used unqualified. Code inside this package
 * can also prefix each name with the interface name.
 */
package mpp.deviceproperties;

interface DEFAULT_DEVICE_176x220 {
	
	int SCREEN_WIDTH                      = 176;
	int SCREEN_HEIGHT                     = 220;

	int UP_DPAD                           = -1;
	int DOWN_DPAD                         = -2;
	int LEFT_DPAD                         = -3;
	int RIGHT_DPAD                        = -4;
	int MID_DPAD                          = -5;
	int LEFT_SOFT_KEY                     = -6;
	int RIGHT_SOFT_KEY                    = -7;
	int CLEAR_BACK_KEY                    = -8;
	int TALK_KEY                          = -10;
	
	int KEY0                              = 48;
	int KEY1                              = 49;
	int KEY2                              = 50;
	int KEY3                              = 51;
	int KEY4                              = 52;
	int KEY5                              = 53;
	int KEY6                              = 54;
	int KEY7                              = 55;
	int KEY8                              = 56;
	int KEY9                              = 57;	
	
	int KEY_POUND                         = 35;
	int KEY_STAR                          = 42;

	String SOUND_EXTENSION                = "mid";
	boolean VALIDATE_LEFT                 = true;
	boolean USE_COMMAND_LISTENER          = false;
	/**
	 * Each flag is a constant boolean, so a test on it has its value fixed when the reading class
	 * is compiled.
	 */
	boolean USE_FULLSCREEN                = true;
	boolean HAS_C_KEY                     = true;
	boolean HAS_BACK_KEY                  = false;
    boolean IS_PLATFORM_REQUEST_SUPPORTED = true;
	boolean CAN_UNCOMPRESS_PNGS           = false;

}

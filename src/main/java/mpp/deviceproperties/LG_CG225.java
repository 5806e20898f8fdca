/*
 * Constants for a 128 by 128 device that combines LG_C2000's soft and clear codes, -202, -203 and
 * -204, with the default talk code -10 and d-pad codes -1 to -5. Like LG_CE110, it declares no
 * CAN_UNCOMPRESS_PNGS constant.
 */
package mpp.deviceproperties;

interface LG_CG225 {

	/**
	 * The size is the same 128 by 128 as DEFAULT_DEVICE_128x128, so layout sized from these
	 * constants is unchanged from that interface.
	 */
	int SCREEN_WIDTH                    = 128;
	int SCREEN_HEIGHT                   = 128;
	int UP_DPAD                         = -1;
	int DOWN_DPAD                       = -2;
	int LEFT_DPAD                       = -3;
	int RIGHT_DPAD                      = -4;
	int MID_DPAD                        = -5;
	int LEFT_SOFT_KEY                	= -202;
	int RIGHT_SOFT_KEY                  = -203;
	int CLEAR_BACK_KEY                  = -204;
	/**
	 * Talk stays at -10, whereas LG_C2000 moves it to -200.
	 */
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

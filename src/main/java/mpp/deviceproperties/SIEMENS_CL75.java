/*
 * Holds another handset's fixed settings as compile-time constants, under the same field names as
 * the other device property interfaces: a 128 by 142 screen, key codes, sound extension and
 * feature flags.
 */
package mpp.deviceproperties;

interface SIEMENS_CL75{

	//screen properties
	public static final int SCREEN_WIDTH = 128;
	public static final int SCREEN_HEIGHT = 142;

	//key properties
	public static final int UP_DPAD = -1;
	public static final int DOWN_DPAD = -2;
	public static final int LEFT_DPAD = -3;
	public static final int RIGHT_DPAD = -4;
	public static final int MID_DPAD = -5;

	public static final int LEFT_SOFT_KEY = -6;
	public static final int RIGHT_SOFT_KEY = -7;
	public static final int CLEAR_BACK_KEY = -8;

	/**
	 * The talk key reports -20 on this device, where the C75V settings use -11.
	 */
	public static final int TALK_KEY = -20;

	/**
	 * KEY0 to KEY9 are the consecutive codes 48 to 57, so a pressed digit is its code minus KEY0.
	 */
	public static final int KEY0 = 48;
	public static final int KEY1 = 49;
	public static final int KEY2 = 50;
	public static final int KEY3 = 51;
	public static final int KEY4 = 52;
	public static final int KEY5 = 53;
	public static final int KEY6 = 54;
	public static final int KEY7 = 55;
	public static final int KEY8 = 56;
	public static final int KEY9 = 57;
	public static final int KEY_POUND = 35;
	public static final int KEY_STAR = 42;


	public static final String SOUND_EXTENSION = "mid";
	public static final boolean VALIDATE_LEFT = true;
	public static final boolean USE_COMMAND_LISTENER = false;
	public static final boolean USE_FULLSCREEN = true;
	/**
	 * Unlike the C75V settings, this device has HAS_C_KEY set to true.
	 */
	public static final boolean HAS_C_KEY = true;
	public static final boolean HAS_BACK_KEY = false;
	public static final boolean IS_PLATFORM_REQUEST_SUPPORTED = true;
	public static final boolean CAN_UNCOMPRESS_PNGS = false;
}

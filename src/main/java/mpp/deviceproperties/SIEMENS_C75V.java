/*
 * Holds one handset's fixed settings: a 132 by 176 screen, the codes its key events report, the
 * sound file extension and a set of feature flags. Every field is a primitive or String constant,
 * so any code that reads them has the values inlined when it is compiled and must be recompiled
 * after a change here.
 */
package mpp.deviceproperties;

interface SIEMENS_C75V{
	//screen properties
	public static final int SCREEN_WIDTH = 132;
	public static final int SCREEN_HEIGHT = 176;

	//key properties
	public static final int UP_DPAD = -1;
	public static final int DOWN_DPAD = -2;
	public static final int LEFT_DPAD = -3;
	public static final int RIGHT_DPAD = -4;
	public static final int MID_DPAD = -5;

	public static final int LEFT_SOFT_KEY = -6;
	public static final int RIGHT_SOFT_KEY = -7;
	public static final int CLEAR_BACK_KEY = -8;

	public static final int TALK_KEY = -11;

	/**
	 * Digit keys report the character codes of '0' to '9', so KEY0 + n is the code for digit n,
	 * while the d-pad and soft keys use negative codes.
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
	public static final boolean USE_FULLSCREEN	= true;

	//components support
	public static final boolean HAS_C_KEY = false;
	public static final boolean HAS_BACK_KEY = false;
	public static final boolean IS_PLATFORM_REQUEST_SUPPORTED = true;
	public static final boolean CAN_UNCOMPRESS_PNGS = false;

}

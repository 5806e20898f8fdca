package mpp.deviceproperties;

/**
 * The selected handset: a 176x220 screen with the default key codes.
 */
interface SONYERICSSON_W810i extends DEFAULT_DEVICE_176x220 {
}

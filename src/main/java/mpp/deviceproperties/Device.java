package mpp.deviceproperties;

// Final selected interface
public interface Device extends SONYERICSSON_W810i {

    /**
     * Implementers get the selected handset's constants and must also set up the graphic font.
     */
    public void initGraphicFont();

}

import javax.microedition.lcdui.Image;

/**
 * Shared holder for loaded images and sprites. purgeAssets drops every reference at once.
 */
public class SAM {
    // ------------
    // Score stuff
    // ------------
    public Image imgAmp = null;
    public Image imgPlayerMeter = null;
    public Image imgAchieve = null;
    public Image imgSPMeter = null;
    public Image imgScore = null;
    public Image imgEnemyMeter = null;

    // -----------------
    // Battle HUD stuff
    // -----------------
    public Image imgAmpBulb = null;
    public Image imgBattleHUD = null;
    // background images for the battle power texts
    public Image imgBPLightShow = null;
    public Image imgBPBrokenString = null;
    public Image imgBPPowerOutage = null;
    public Image imgBPDazed = null;
    // battle power icons
    public Image imgBPIconLightShow = null;
    public Image imgBPIconBrokenString = null;
    public Image imgBPIconPowerOutage = null;
    public Image imgBPIconDazed = null;
    public Image imgBPIconNone = null;
    // ------------

    public Image imgBPPowerOutageMeter = null;
    public Image imgTextBackground = null;

    // ---------------
    // Multiply stuff
    // ---------------
    public Sprite sprPlayerMulti = null;
    public Sprite sprEnemyMulti = null;

    /**
     * -1 means no mode has been chosen, and purgeAssets restores it.
     */
    public int gameplayMode = -1;
    public Sprite sprPlayer = null;

    // this tells us what sprPlayer is (lets us recreate it in RealioCanvas)
    public String playerSpriteName = "";

    // ---------------
    // Fret Board
    // ---------------
    public Image tile = null;
    // this tells us what tile is (lets us recreate it in RealioCanvas)
    public String tileName = "";
    public String boltName = "";
    public Sprite sprFretHighwayLightningLeft = null;
    public Sprite sprFretHighwayLightningRight = null;


    // ---------------
    // Venue images
    // ---------------
    // this tells us what image is currently drawn/loaded
    // (lets us recreate it in RealioCanvas if necessary)
    public String venueTopName = null;
    // first images in rotation
    public Image venueFirstTop = null;
    public Image venueFirstBL = null;
    public Image venueFirstBR = null;
    // second images in rotation
    public Image venueSecondTop = null;
    public Image venueSecondBL = null;
    public Image venueSecondBR = null;

    /**
     * Package-private, so instances are made only inside this package.
     */
    SAM() {
    }

    /**
     * Resets every field to its declared initial value, so a purged holder matches a new one.
     * venueTopName goes back to null while the other names go back to "", so callers must handle
     * both.
     */
    public void purgeAssets() {
        // Make sure to free up any image or sprite you add.
        imgAmp = null;
        imgPlayerMeter = null;
        imgAchieve = null;
        imgSPMeter = null;
        imgScore = null;
        imgEnemyMeter = null;
        imgAmpBulb = null;
        imgBattleHUD = null;
        imgBPLightShow = null;
        imgBPBrokenString = null;
        imgBPPowerOutage = null;
        imgBPDazed = null;
        imgBPIconLightShow = null;
        imgBPIconBrokenString = null;
        imgBPIconPowerOutage = null;
        imgBPIconDazed = null;
        imgBPIconNone = null;
        imgBPPowerOutageMeter = null;
        imgTextBackground = null;
        sprPlayerMulti = null;
        sprEnemyMulti = null;
        gameplayMode = -1;
        sprPlayer = null;
        playerSpriteName = "";
        tile = null;
        tileName = "";
        boltName = "";
        sprFretHighwayLightningLeft = null;
        sprFretHighwayLightningRight = null;
        venueTopName = null;
        venueFirstTop = null;
        venueFirstBL = null;
        venueFirstBR = null;
        venueSecondTop = null;
        venueSecondBL = null;
        venueSecondBR = null;
    }
}

/**
 * One song of the song list. resID_or_jciID is the base name of its chart and audio resources.
 */
public class BSongData {
    public final String resID_or_jciID;
    public final String title;
    public final String artist;
    public final int year;
    public final boolean isNew;
    public final boolean isEncore;

    /**
     * mediaID and assetNames name a downloaded song's media; songs bundled in the JAR have
     * neither. Progress is kept in GameProgress under resID_or_jciID.
     */
    public BSongData(String resID_or_jciID, String title, String artist, int year, String mediaID,
            String[] assetNames, boolean isNew, boolean isEncore, GameProgress keys) {
        this.resID_or_jciID = resID_or_jciID;
        this.title = title;
        this.artist = artist;
        this.year = year;
        this.isNew = isNew;
        this.isEncore = isEncore;
    }
}

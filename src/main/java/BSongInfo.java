/*
 * Parses a text catalogue of venues and songs into per-venue arrays and answers lookups by index,
 * file id or title. load reads the stream as characters and splits it into lines; a line
 * containing '|' starts a venue, and a comma line with four or five fields adds a song to the
 * latest venue. addVenue and addSongData grow the parallel venue arrays and each song array by
 * copying. Index lookups return null, 0 or -1 for out-of-range or missing entries.
 */
import java.io.InputStream;
import java.util.Vector;

final class BSongInfo {

    public BSongInfo() {}

    public void load( InputStream raw, GameProgress keys ) {
        // Starts at the last existing venue so songs before any new venue line join it; with no
        // venues it is -1 and such songs are dropped.
        int venueID = -1;
        if( null != venueNames )
            venueID = venueNames.length-1;
        try{
            StringBuffer sb = new StringBuffer();
            // Each byte becomes one char and zero bytes are dropped, so multi-byte characters are
            // not combined.
            int n = raw.read();
            while( -1 != n ) {
                char c = (char)n;
                if( c != 0 )
                    sb.append( c );
                n = raw.read();
            }
            if( sb.length() == 0 ) { // null file? oops
                return;
            }
            Vector lines = Util.magicSplit( sb.toString(), '\n' );
            for( int i=0, lim=lines.size(); i < lim; ++i ) {     
                String s = (String)lines.elementAt( i );
                if( s.indexOf( '|' ) != -1 ) { // it's a venue
                    Vector venueDetails = Util.magicSplit( s , '|' );
                    // Only a venue line splitting into exactly two fields counts; its first field
                    // is ignored and the venue takes the next index in file order.
                    if( venueDetails.size() == 2 ) {
                        // venue id, venue name
                        // the first three venues are "mainstream"
                        boolean mainstream = venueID + 1 < 3;
                        addVenue( venueID + 1, (String)venueDetails.elementAt( 1 ), mainstream );
                        ++venueID;
                    }
                } else {
                    Vector details = Util.magicSplit( s, ',' );
                    if( -1 != venueID ) {
                        // Field 3 must parse as an integer; otherwise the exception ends the whole
                        // load, keeping the lines already added.
                        if( 4 == details.size() || 5 == details.size() ) {
                            boolean isEncore = false;
                            if( details.size() >= 5 )
                                isEncore = "encore".equals( details.elementAt( 4 ) );
                            BSongData sd = new BSongData( (String)details.elementAt(0),
                                                          (String)details.elementAt(1),
                                                          (String)details.elementAt(2),
                                                          Integer.parseInt( (String)details.elementAt(3) ),
                                                          null,
                                                          null,
                                                          false,
                                                          isEncore,
                                                          keys );
                            addSongData( venueID, sd );
                        }
                    }
                }
            }
        } catch( Throwable t ){
            // welp... i guess we're done
        }     
    }

    /**
     * Grows all three arrays to venueId+1 when needed, copying old entries, so skipped ids hold a
     * null name, false and no songs. A smaller id overwrites name and flag but keeps that venue's
     * songs.
     */
    public void addVenue( int venueId, String venueName, boolean mainstream ) {
        if( null == venueNames ) {
            venueNames = new String[ venueId+1 ];
            isMainstr = new boolean[ venueId+1 ];
            venueSongs = new BSongData[ venueId+1 ][];
        } else if( venueId >= venueNames.length ) {
            String[] tmp = venueNames;
            boolean[] tmpMain = isMainstr;
            BSongData[][] tmpSong = venueSongs;
            venueNames = new String[ venueId+1 ];
            isMainstr = new boolean[ venueId+1 ];
            venueSongs = new BSongData[ venueId+1 ][];
            for( int i = 0; i < tmp.length; ++i ){
                venueNames[i] = tmp[i];
                isMainstr[i] = tmpMain[i];
                venueSongs[i] = tmpSong[i];
            }
        }

        venueNames[ venueId ] = venueName;
        isMainstr[ venueId ] = mainstream;
    }

    public boolean isMainstream( int venueId ) {
        if( null == isMainstr || venueId < 0 || venueId >= isMainstr.length )
            return false;
        return isMainstr[ venueId ];
    }

    /**
     * Songs for a venue not yet added are dropped. Otherwise the list is copied into an array one
     * longer with sd last: 2 songs become 3.
     */
    public void addSongData( int venueID, BSongData sd ) {
        if( null == venueSongs || 0 > venueID || venueID >= venueSongs.length )
            return;
            
        if( null == venueSongs[ venueID ] ){
                venueSongs[venueID] = new BSongData[1];
        } else {
            BSongData[] tmp = venueSongs[venueID];
            venueSongs[venueID] = new BSongData[venueSongs[venueID].length + 1];
            for( int i = 0; i < tmp.length; ++i ) {
                venueSongs[venueID][i] = tmp[i];
            }
        }
        venueSongs[venueID][venueSongs[venueID].length-1] = sd;
    }

    public int getNumSongs( int venueID ) {
        if( null == venueSongs || 0 > venueID || venueID >= venueSongs.length )
            return 0;
        BSongData[] bsd = venueSongs[ venueID ];
        if( null == bsd )
            return 0;
        return bsd.length;     
    }

    public BSongData getSong( int venueID, int songInVenueID ) {
        if( null == venueSongs || 0 > venueID || venueID >= venueSongs.length )
            return null;
        BSongData[] bsd = venueSongs[ venueID ];
        if( null == bsd || 0 > songInVenueID || songInVenueID >= bsd.length )
            return null;
        BSongData sd = bsd[ songInVenueID ];
        return sd;
    }

    public String getTitle( int venueID, int songInVenueID ) {
        BSongData sd = getSong( venueID, songInVenueID );
        if( null == sd )
            return null;
        return sd.title;
    }

    private String getArtist( int venueID, int songInVenueID ) {
        BSongData sd = getSong( venueID, songInVenueID );
        if( null == sd )
            return null;
        return sd.artist;
    }

    private int getYear( int venueID, int songInVenueID ) {
        BSongData sd = getSong( venueID, songInVenueID );
        if( null == sd )
            return 0;
        return sd.year;
    }
    
    public String getFile( int venueID, int songInVenueID ) {
        BSongData sd = getSong( venueID, songInVenueID );
        if( null == sd )
            return null;
        return sd.resID_or_jciID;
    }

    /**
     * Counts slots, including gaps left by addVenue, so an in-range id can still give a null
     * title.
     */
    public int getNumVenues() {
        if( null == venueNames )
            return 0;
        return venueNames.length;
    }

    public String getVenueTitle( int venueID ) {
        if( null == venueNames || 0 > venueID || venueID >= venueNames.length )
            return RealioCanvas.my_bab( 39 );
        return venueNames[ venueID ];
    }

    /**
     * Gives three lines: title, my_bab(40), then artist, comma and year; a missing song yields
     * "null" for title and artist and 0 for year.
     */
    public String getFamousTitle( int venueID, int songInVenueID ) {
        return getTitle( venueID, songInVenueID ) + "\n"
            + RealioCanvas.my_bab( 40 ) + "\n" + getArtist( venueID, songInVenueID ) 
            + ", " + getYear( venueID, songInVenueID );
    }

    /**
     * Returns the first match in venue order; a venue without songs is passed over.
     */
    public int findVenueID_byID( String s ) {
        // getNumSongs reports 0 for a null song list, so gaps are skipped; venueSongs and s must
        // be non-null.
        for( int v=0; v < venueSongs.length; ++v )
            for( int sInV=0; sInV < getNumSongs( v ); ++ sInV ) {
                BSongData sd = venueSongs[v][sInV];
                if( s.equals( sd.resID_or_jciID ) ) {
                    return v;
                }
            }
        return -1;
    }

    /**
     * Gives the position within the venue, not a global index; pair it with findVenueID_byID,
     * which stops at the same first match.
     */
    public int findSongInVenueID_byID( String s ) {
        for( int v=0; v < venueSongs.length; ++v )
            for( int sInV=0; sInV < getNumSongs( v ); ++ sInV ) {
                BSongData sd = venueSongs[v][sInV];
                if( s.equals( sd.resID_or_jciID ) ) {
                    return sInV;
                }
            }
        return -1;
    }

    /**
     * Titles match exactly and case-sensitively; the first match in venue order wins.
     */
    public int findVenueID_byTitle( String s ) {
        for( int v=0; v < venueSongs.length; ++v )
            for( int sInV=0; sInV < getNumSongs( v ); ++ sInV ) {
                BSongData sd = venueSongs[v][sInV];
                if( s.equals( sd.title ) ) {
                    return v;
                }
            }
        return -1;
    }

    public int findSongInVenueID_byTitle( String s ) {
        for( int v=0; v < venueSongs.length; ++v )
        for( int sInV=0; sInV < getNumSongs( v ); ++ sInV ) {
            BSongData sd = venueSongs[v][sInV];
            if( s.equals( sd.title ) ) {
                return sInV;
            }
        }
        return -1;
    }

    /**
     * Parallel arrays indexed by venue id; a venue with no songs holds null in venueSongs.
     */
    private String[] venueNames  = null;
    private boolean[] isMainstr = null;
    private BSongData[][] venueSongs = null;
}

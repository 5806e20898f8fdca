/**
 * Holds the sprites drawn at the hit line: one marker per lane, optional drum markers with two end
 * caps, and flame, drum flame, spark and lightning effects. The add methods build each group from
 * images and must run before the play methods, which place effects at the markers' positions.
 * playHit and toggleHits switch marker frames, and paint draws drum parts, then lane markers,
 * then, unless paused, the lane effects on top. Drum markers use the opposite frame sense from
 * lane markers: frame 0 means pressed.
 */
public final class BCollisionBox {
    private Sprite[] hit = null;
    private Sprite[] drumHit = null;
    public Sprite[] drumEndCaps = null;
    private Sprite[] flame = null;
    private int flameYOffset = 0; // we subtract the offset from y
    private Sprite[] drumFlame = null;
    private int drumFlameYOffset = 0; // we subtract the offset from y
    private Sprite[] spark = null;
    private int sparkYOffset = 0; // we subtract the offset from y
    private Sprite[] lightning = null;
    private int lightningYOffset = 0; // we subtract the offset from y
    private int bottom = 0;

    public BCollisionBox() {}

    /**
     * One index spans both marker arrays: values below hit.length pick lane markers, higher ones
     * pick drum markers after subtracting hit.length, so with three lane markers index 4 gives
     * drumHit[1]. Returns the lcduiImage, else the BImage, or null when out of range or hit is
     * null.
     */
    public Object getHitImage( int noteKeyType ) {
        Object rv = null;
        if( 0 > noteKeyType || hit == null )
            return rv;

        Sprite[] sa = hit;
        // With drumHit null, an index past hit stays on hit and fails the range check below, so
        // null is returned.
        if( noteKeyType < hit.length || drumHit == null ) {
            //already good
        } else {
            sa = drumHit;
            noteKeyType -= hit.length;
        }

        if( 0 <= noteKeyType && noteKeyType < sa.length ) {
            rv = sa[ noteKeyType ].lcduiImage;
            if( null == rv )
                rv = sa[ noteKeyType ].image;
        }
        return rv;
    }

    /**
     * Builds markers up to the shorter of imgPath and centXY, taking x from column 2 of each
     * centXY row, with bottomY as every marker's y. Null inputs leave hit as it was but still
     * update bottom.
     */
    public void addHit( String[] imgPath, int[][] centXY, int bottomY, int xSlices, int ySlices ) {
        bottom = bottomY;
        if( null == imgPath || null == centXY )
            return;

        int lim = centXY.length < imgPath.length ? centXY.length : imgPath.length;
        hit = new Sprite[ lim ];
        for( int i=0; i < hit.length; ++i ) {
            hit[i] = new Sprite( BImage.CreateColumnByRow( imgPath[i], xSlices, ySlices ), centXY[i][2], bottomY );
            // Starts on frame 1, the frame playHit gives a pressed key; toggleHits sets the resting
            // frames.
            hit[i].setFrame( 1 );
        } 
    }
    
    public void addDrumHits( String[] imgPath, int[][] centXY, int bottomY, int xSlices, int ySlices ) {
        bottom = bottomY;
        if( null == imgPath || null == centXY )
            return;
            
        int lim = centXY.length < imgPath.length ? centXY.length : imgPath.length;
        drumHit = new Sprite[ lim ];
        for( int i=0; i < drumHit.length; ++i ) {
            drumHit[i] = new Sprite( BImage.CreateColumnByRow( imgPath[i], xSlices, ySlices ), centXY[i][2], bottomY );
            drumHit[i].setFrame( 1 );
        } 
        
        // drum ends
        BImage img = BImage.CreateColumnByRow( "kick_drum_ends", 2, 1 );
        if( img != null ) {
            drumEndCaps = new Sprite[2];
            // Left cap x is the first drum marker's x minus half its image width minus a quarter
            // of the cap width: marker x 40, width 20, cap width 16 gives 40-10-4 = 26.
            drumEndCaps[0] = new Sprite( img, drumHit[0].x - drumHit[0].image.getImageWidth()/2 - img.getImageWidth()/4, bottomY + img.getImageHeight()/4 + 1 );
            drumEndCaps[0].setFrame( 0 );
            // The right cap mirrors the left around the last drum marker, still using drumHit[0]'s
            // width, and shows cap frame 1.
            drumEndCaps[1] = new Sprite( img, drumHit[drumHit.length-1].x + drumHit[0].image.getImageWidth()/2 + img.getImageWidth()/4 , bottomY + img.getImageHeight()/4 + 1  );
            drumEndCaps[1].setFrame( 1 );
        }
    }    

    /**
     * Every flame shares one animation and waits off-screen at (-100,-100) until played; each is
     * lifted half its image height above its marker's y.
     */
    public void addFlame( BImage anim, int numStrings ) {
        if( null == anim )
            return;
        flame = new Sprite[ numStrings ];
        for( int i=0; i < flame.length; ++i ) {
            flame[i] = new Sprite( anim, -100, -100 );
        }
        flameYOffset = (anim.getImageHeight())/2;
    }
    
    public void addDrumFlame( BImage anim, int numStrings ) {
        if( null == anim )
            return;
        drumFlame = new Sprite[ numStrings ];
        for( int i=0; i < drumFlame.length; ++i ) {
            drumFlame[i] = new Sprite( anim, 100,100 );
        }
        // Drum flames lift by the full image height rather than half.
        drumFlameYOffset = (anim.getImageHeight()) ;
    }    

    public void addSpark( BImage img, int numStrings ) {
        if( null == img )
            return;
        spark = new Sprite[ numStrings ];
        for( int i=0; i < spark.length; ++i ) {
            spark[i] = new Sprite( img, -100, -100 );
            // Sparks are shown and hidden through enabled, set by playSpark and cleared by
            // stopSpark.
            spark[i].enabled = false;
        }
        sparkYOffset = (img.getImageHeight())/2;
    }

    public void addLightning( BImage img, int numStrings ) {
        if( null == img )
            return;
        lightning = new Sprite[ numStrings ];
        for( int i=0; i < lightning.length; ++i ) {
            lightning[i] = new Sprite( img, -100, -100 );
        }
        lightningYOffset = (img.getImageHeight())/2;
    }
    
    /**
     * Lanes below both lengths play a flame when active in ev. Type 3 means drum and starts every
     * drum flame, which needs drumFlame and drumHit built and drumHit no shorter than drumFlame.
     */
    public void playFlame( NoteEvent ev ) {
        if( null == flame || null == ev || null == hit )
            return;
        int lim = flame.length < hit.length ? flame.length : hit.length;
        for( int i=0; i < lim; ++i ) {
            if( ev.isNoteKeyTypeActive( i ) ) {
                flame[i].playCurrentAnim( hit[i].x, hit[i].y - flameYOffset );    
            }
        }
        if( ev.isNoteKeyTypeActive( 3 ) ) {
            for( int i=0; i < drumFlame.length ; ++i ) {
                drumFlame[i].playCurrentAnim( drumHit[i].x, drumHit[i].y - drumFlameYOffset );    
            }
        }
    }    

    /**
     * Spark index i also indexes hit, so spark must not outnumber hit; shown sparks stay shown
     * until stopSpark.
     */
    public void playSpark( NoteEvent ev ) {
        if( null == spark || null == ev || null == hit )
            return;
        for( int i=0; i < spark.length; ++i ) {
            if( ev.isNoteKeyTypeActive( i ) ) {
                spark[i].setPos( hit[i].x, hit[i].y - sparkYOffset );
                spark[i].enabled = true;
            }
        }
    }

    public void stopSpark( ) {
        if( null == spark )
            return;
        for( int i=0; i < spark.length; ++i ) {
            spark[i].enabled = false;
        }
    }

    public void playLightning( int stringNum ) {
        if( null == lightning || null == hit )
            return;
        // Only the upper bound is checked, so stringNum must be non-negative.
        if( stringNum < lightning.length && stringNum < hit.length ) {
            lightning[ stringNum ].playCurrentAnim( hit[ stringNum ].x, hit[ stringNum ].y - lightningYOffset );
        }
    }

    /**
     * Lanes 0 to 2 show frame 1 while held and 0 on release; type 3 flips every drum marker the
     * other way. Other types change nothing.
     */
    public void playHit( int noteKeyType, boolean depressed ) {
        if( 0 <= noteKeyType && noteKeyType < 3 && null != hit && noteKeyType < hit.length ) {
            hit[ noteKeyType ].setFrame( depressed ? 1 : 0 );
        }
        if (3 == noteKeyType && (drumHit != null) ){
            for (int i = 0; i < drumHit.length; ++i){
                drumHit[i].setFrame( depressed ? 0 : 1 );
            }
        }
    }

    /**
     * visible true gives the same resting frames playHit sets on release: lane frame 0, drum frame
     * 1.
     */
    public void toggleHits( boolean visible ) {
        if( null != hit ) {
            for( int i=0; i < hit.length; ++i ) {
                hit[ i ].setFrame( visible ? 0 : 1 );
            }            
        }
        if( null != drumHit ) {
            for( int i=0; i < drumHit.length; ++i ) {
                drumHit[ i ].setFrame( visible ? 1 : 0 );
            }            
        }        
    }

    /**
     * Later draws sit on top. While paused, flames, sparks and lightning are skipped but markers
     * and drum flames still draw.
     */
    public void paint( GraphicsHelper g, boolean paused ) {
        if( null != drumHit ) {
            for( int i=0; i < drumHit.length; ++i )
                drumHit[ i ].paintCurrentFrame( g );                
            if (null != drumEndCaps ){
                for( int i=0; i < drumEndCaps.length; ++i ) 
                    drumEndCaps[ i ].paintCurrentFrame( g );
            }
        }
        if( null != drumFlame ) 
        { 
            for( int i=0; i < drumFlame.length; ++i )
                drumFlame[ i ].paintCurrentAnim( g );            
        }
        if( null != hit ) {
            for( int i=0; i < hit.length; ++i )
                hit[ i ].paintCurrentFrame( g );
        }       
        
        if( paused )
            return;
        if( null != flame ) for( int i=0; i < flame.length; ++i )
            flame[i].paintCurrentAnim( g );
        if( null != spark ) for( int i=0; i < spark.length; ++i )
            spark[i].paint( g );
        if( null != lightning ) for( int i=0; i < lightning.length; ++i )
            lightning[i].paintCurrentAnim( g );
    }
}

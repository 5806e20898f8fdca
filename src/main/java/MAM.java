/*
 * Lazily loads and caches the game's background images, shared images and sprites in arrays
 * indexed by handle constants, each image handle also indexing a matching file-name array that is
 * passed to OptionsViscount.createImage. Public getters return the cached object or load it on
 * first use, and a failed load sets a bit in a per-asset-type bitmask so the file system is not
 * asked again. Sprites are built by a per-handle factory that places them from screen size and
 * image sizes; some are placed relative to another sprite, so requesting them builds that sprite
 * first. A static lock flag, set by lockAndPurge and cleared by unlock, makes every getter except
 * the named-atlas sprite getter return null, and lockAndPurge empties the caches whose purge
 * method is on request.
 */
import javax.microedition.lcdui.Image;
import javax.microedition.media.Player;

public class MAM {
	
	/**
	 * Supplies the WIDTH and HEIGHT used by the sprite factory to position sprites; set once by
	 * the constructor.
	 */
	private GraphicsHelper gh = null;
	
	//--------------------------
	//BImage & Image handle IDs
	//--------------------------
	//IMPORTANT: FOR ALL "IMG_HNDL" VALUES, THE ORDER MUST MATCH THE CORRESPONDING ELEMENT OF AN "imgXxxFileNames" ARRAY!
	
	//Phone specific Background images
	public final static int IMG_HNDL_NONE							= -1;
	/**
	 * Background handles index both imgBkdFileNames and loadedBkdImages, so handle 2 loads
	 * "bg_main" into slot 2; they overlap numerically with the shared image handles but are kept
	 * apart by their asset type, which picks the array and the not-found mask.
	 */
	public final static int IMG_HNDL_BKD_SETLIST                 	= 0;
	public final static int IMG_HNDL_BKD_INTRO						= 1;
	public final static int IMG_HNDL_BKD_MAIN		              	= 2;
	public final static int IMG_HNDL_BKD_SPLASH_HOM					= 3;
	public final static int IMG_HNDL_BKD_SPLASH_ACTIVISION			= 4;
	public final static int IMG_HNDL_BKD_SPLASH_ATT					= 5;
	
	/**
	 * Must equal the length of imgBkdFileNames, because it sizes loadedBkdImages and every handle
	 * must be a valid index in both arrays.
	 */
	private static final int NUM_CACHABLE_BKD_IMAGES				= 6;				
	private static final String [] imgBkdFileNames =
		{
			"setlist",
			"bg_intro",
			"bg_main",
			"logo_ho",
			"logo_av",
			"logo_att"
		};
			
	//Shared Image Handles
	public static final int IMG_HNDL_NEWSONG_ICON					= 0;
	/**
	 * Shared handles run from 0 to 33 and index imgFileNames and loadedImages; each also selects
	 * one bit of a 64-bit not-found mask, so a handle of 64 or more would reuse a lower handle's
	 * bit.
	 */
	public static final int IMG_HNDL_AXEL_ICON                      = 1;
	public static final int IMG_HNDL_JUDY_ICON                    	= 2;
	public static final int IMG_HNDL_DRUM_ICON                    	= 3;
	public static final int IMG_HNDL_GUITAR_ICON                  	= 4;
	public static final int IMG_HNDL_POPUP_ACTION                  	= 5;
	public static final int IMG_HNDL_POPUP_WAIT                    	= 6;
	public static final int IMG_HNDL_POPUP_SYSTEM                  	= 7;
	public static final int IMG_HNDL_TEXT_MSG                      	= 8;
	public static final int IMG_HNDL_TEXT_OPTION                   	= 9;
	public static final int IMG_HNDL_VS_BATTLE                      	= 10;
	public static final int IMG_HNDL_FRAT_VENUE_ICON	        	= 11;
	public static final int IMG_HNDL_METAL_VENUE_ICON	        	= 12;
	public static final int IMG_HNDL_CATHEDRAL_VENU_ICON			= 13;
	public static final int IMG_HNDL_LOGO							= 14;
	public static final int IMG_HNDL_ARROW							= 15;
	public static final int IMG_HNDL_AXEL_SILHOUTTE					= 16;
	public static final int IMG_HNDL_JUDY_SILHOUTTE					= 17;
	public static final int IMG_HNDL_AXEL_AVATAR					= 18;
	public static final int IMG_HNDL_JUDY_AVATAR					= 19;
	public static final int IMG_HNDL_SCROLL_UP						= 20;
	public static final int IMG_HNDL_SCROLL_DOWN					= 21;
	public static final int IMG_HNDL_CHOOSE							= 22;
	public static final int IMG_HNDL_CHOOSE_LEFT					= 23;
	public static final int IMG_HNDL_CHOOSE_RIGHT					= 24;
	public static final int IMG_HNDL_GUITAR_1						= 25;
	public static final int IMG_HNDL_GUITAR_2						= 26;
	public static final int IMG_HNDL_GUITAR_3						= 27;
	public static final int IMG_HNDL_GUITAR_4						= 28;	
	public static final int IMG_HNDL_FIRE_ATLAS						= 29;
	public static final int IMG_HNDL_SPEAKER_LEFT_ATLAS				= 30;
	public static final int IMG_HNDL_SPEAKER_RIGHT_ATLAS			= 31;
	public static final int IMG_HNDL_PICK_ATLAS						= 32;
	public static final int IMG_HNDL_DOWNLOADS_VENUE_ICON	        	= 33;

			
	/**
	 * Must equal the length of imgFileNames, 34 entries; adding an image needs a new handle, a new
	 * name at that exact position and a larger count.
	 */
	private static final int NUM_CACHABLE_IMAGES					= 34;				
	private static final String [] imgFileNames = 
		{
		/*character creation*/	"arrow_newsong",
		/*character creation*/	"char01_icon",
		/*character creation*/	"char02_icon",
		/*character creation*/	"drum_icon",
		/*character creation*/	"guitar_icon",
			
		/*in-game*/				"popup_action",			
		/*in-game*/				"popup_wait",
		/*in-game*/				"popup_system",
		/*in-game*/				"text_messages",
		/*in-game*/				"text_option",
			
		/*in-game*/				"vs_battle_popup",
			
		/*venue selection*/		"venue_icon_0",
		/*venue selection*/		"venue_icon_1",
		/*venue selection*/		"venue_icon_2",
			
		/*setlist*/				"gh4_logo",
		/*setlist*/				"arrow",
		/*setlist*/				"bg_intro_left",
		/*setlist*/				"bg_intro_right",
		/*setlist*/				"char1_bg",
		/*setlist*/				"char2_bg",
		/*setlist*/				"scrollup",
		/*setlist*/				"scrolldn",
		/*setlist*/				"choose",
		/*setlist*/				"choose_left",
		/*setlist*/				"choose_right",
		/*setlist*/				"guitar1_bg",
		/*setlist*/				"guitar2_bg",
		/*setlist*/				"guitar3_bg",
		/*setlist*/				"guitar4_bg",
		/*setlist*/				"fire",
		/*setlist*/				"UI_speaker_l",
		/*setlist*/				"UI_speaker_r",
		/*setlist*/				"picks",
			
		/*venue selection*/		"venue_icon_3",
					};
			
	/**
	 * Sizes loadedBImages, which this class only allocates and clears.
	 */
	private static final int NUM_CACHABLE_B_IMAGES 					= 1;				
	
	//--------------------------
	//Sprite handle IDs
	//--------------------------
	public final static int SPR_HNDL_LOGO							= 0;
	/**
	 * Sprite handles index loadedSprites and select the branch in appSpecificSpriteFactory; they
	 * are numbered separately from image handles, so SPR_HNDL_ARROW (1) is paired with
	 * IMG_HNDL_ARROW (15) inside the factory.
	 */
	public final static int SPR_HNDL_ARROW							= 1;
	public final static int SPR_HNDL_AXEL_SILHOUTTE					= 2;
	public final static int SPR_HNDL_JUDY_SILHOUTTE					= 3;
	public final static int SPR_HNDL_AXEL_AVATAR					= 4;
	public final static int SPR_HNDL_JUDY_AVATAR					= 5;
	public final static int SPR_HNDL_SCROLL_UP						= 6;
	public final static int SPR_HNDL_SCROLL_DOWN					= 7;
	public final static int SPR_HNDL_CHOOSE							= 8;
	public final static int SPR_HNDL_CHOOSE_LEFT					= 9;
	public final static int SPR_HNDL_CHOOSE_RIGHT					= 10;
	public final static int SPR_HNDL_GUITAR_1						= 11;
	public final static int SPR_HNDL_GUITAR_2						= 12;
	public final static int SPR_HNDL_GUITAR_3						= 13;
	public final static int SPR_HNDL_GUITAR_4						= 14;
	public final static int SPR_HNDL_FIRE_ANIM						= 15;
	public final static int SPR_HNDL_SPEAKER_LEFT_ANIM				= 16;
	public final static int SPR_HNDL_SPEAKER_RIGHT_ANIM				= 17;
	public final static int SPR_HNDL_PICK_FRAMES					= 18;

	/**
	 * Must exceed the largest sprite handle, 18, since it sizes loadedSprites and each handle also
	 * picks a bit in the sprite not-found mask.
	 */
	private static final int NUM_CACHABLE_SPRITES					= 19;

	//--------------------------
	//Asset Management
	//--------------------------
	//NOTE: ASSET TYPE ID VALUES MUST BE SEQUENTIAL FROM 0 FOR 'MAM_NUM_ASSET_TYPES' - they index the
	//		per-type arrays (purge/preload methods, not-found flags) which are sized by this count.
	
	public final static int MAM_ASSET_TYPE_IMAGE_BKD					= 0;
	/**
	 * Asset type values index assetTypePurgeMethod, assetTypePreloadMethod and
	 * assetNotPresentInFileSystem.
	 */
	public final static int MAM_ASSET_TYPE_IMAGE							= 1;
	public final static int MAM_ASSET_TYPE_B_IMAGE					= 2;
	public final static int MAM_ASSET_TYPE_FONT						= 3;
	public final static int MAM_ASSET_TYPE_SPRITE					= 4;
	public final static int MAM_ASSET_TYPE_MENU_SFX					= 5;
	public final static int MAM_ASSET_TYPE_GAME_SFX					= 6;
	
	private static final int MAM_NUM_ASSET_TYPES					= 7;
	
	//--------------------------
	//Purge types
	//--------------------------
	public final static int MAM_PURGE_TYPE_NEVER = 1;
	/**
	 * Only ON_REQUEST is tested, in purgeAssets; a type with any other value keeps its cache
	 * across lockAndPurge.
	 */
	public final static int MAM_PURGE_TYPE_ON_REQUEST = 2;
	
	//--------------------------
	//Preload types
	//--------------------------
	public final static int MAM_PRELOAD_TYPE_NEVER = 1;
	public final static int MAM_PRELOAD_TYPE_ON_REQUEST = 2;
	
	/**
	 * One entry per asset type, filled in initializeDefaults.
	 */
	private int [] assetTypePurgeMethod = null;
	private int [] assetTypePreloadMethod = null;
	
	//----------------------
	//Internal Asset Variables
	//----------------------
	private final boolean allVerbose = false;
	/**
	 * In these caches a null slot means not yet loaded, purged, or failed to load.
	 */
	BImage [] loadedBImages	= null;
	Image [] loadedBkdImages = null;
	Image [] loadedImages = null;
	Sprite [] loadedSprites = null;
	
	//Not Found Arrays	
	//These prevent retrying to get assets from the filesystem that aren't on the phone.
	long [] assetNotPresentInFileSystem;

	//----------------------
	//Mutex
	//----------------------
	//Static, so the lock state is shared by all instances.
	private static boolean cacheLocked = false;
	
	private final boolean USE_NEW_GETTERS = true;
	private final boolean VERBOSE_NEW_GETTERS = false;
	private final boolean verboseMeasurements = false;
	
	//----------------------
	//Methods
	//----------------------
	MAM(GraphicsHelper ghelp)
	{
		gh = ghelp;
		initializeDefaults();
	}
	

	private void initializeDefaults()
	{
		
		//initialize internal asset variables
		
		loadedBkdImages = new Image[ NUM_CACHABLE_BKD_IMAGES ];
		loadedImages = new Image[ NUM_CACHABLE_IMAGES ];
		loadedBImages = new BImage[NUM_CACHABLE_B_IMAGES];
		loadedSprites = new Sprite[ NUM_CACHABLE_SPRITES ];

		// One 64-bit mask per asset type, starting with all bits clear so every asset may be tried
		// once.
		assetNotPresentInFileSystem = new long[MAM_NUM_ASSET_TYPES];		
		
		//configure asset types as defaults
		assetTypePurgeMethod = new int[MAM_NUM_ASSET_TYPES];
		assetTypePreloadMethod = new int[MAM_NUM_ASSET_TYPES];	
		
		{
			// The graphics setting, defaulting to true, is applied to all seven asset types, sound
			// types included; the lines below then override only the menu sound type, so GFX false
			// with SFX true leaves six types NEVER and MENU_SFX ON_REQUEST.
			boolean purgeMenuAssetsOnRequest = Util.getBooleanParam("MAM-Purge-GFX-On-Request", true);
			int purgeType = ( purgeMenuAssetsOnRequest ? MAM_PURGE_TYPE_ON_REQUEST : MAM_PURGE_TYPE_NEVER );
			
			for(int i = 0; i < MAM_NUM_ASSET_TYPES; i++)
			{
				assetTypePreloadMethod[i] = MAM_PRELOAD_TYPE_ON_REQUEST;
				
				assetTypePurgeMethod[i] = purgeType;				
			}		
			
			purgeMenuAssetsOnRequest = Util.getBooleanParam("MAM-Purge-SFX-On-Request", true);
			purgeType = ( purgeMenuAssetsOnRequest ? MAM_PURGE_TYPE_ON_REQUEST : MAM_PURGE_TYPE_NEVER );
			// Game sound effects keep the graphics setting, because only the menu sound slot is
			// overwritten here.
			assetTypePurgeMethod[MAM_ASSET_TYPE_MENU_SFX] = purgeType;	
		}
	}
	
	private  void debugOut(String output, boolean verbose)
	{
		// With allVerbose false, output appears only when the caller passes true, as loadBkdImage
		// does.
		if(allVerbose | verbose)
		{
			Util.out( output );
		}
	}	
	
	private boolean couldAssetBeInFileSystem( int assetType, int assetHandle)
	{
		
		boolean val = false;
		
		// Shifts a long 1 into the handle's bit and tests it; for handle 3 the mask is 0x8, so the
		// method returns false once markAssetAsNotInFileSystem has set that bit.
		val = ( assetNotPresentInFileSystem[assetType] & (0x01L << assetHandle) ) == 0;
		
		return val;
	}
	
	private void markAssetAsNotInFileSystem( int assetType, int assetHandle)
	{
		
		// Bits are only ever set, never cleared, and purging leaves them alone, so an asset that
		// failed once stays unavailable for the life of this instance.
		assetNotPresentInFileSystem[assetType] |= (0x01L << assetHandle);
	}			
	
	private boolean isBkdImageLoaded( int imgHandle)
	{
	
		return loadedBkdImages[imgHandle] != null;
	}

	private boolean isImageLoaded( int imgHandle)
	{
		return loadedImages[imgHandle] != null;
	}
	
	private boolean isSpriteLoaded( int sprHandle)
	{
		return loadedSprites[sprHandle] != null;
	}
	
	/**
	 * Loads a background image into the same cache and not-found bits that getSynchronizedLoad
	 * uses, but without taking a lock and without checking cacheLocked.
	 */
	private Image loadBkdImage( int imgHandle)
	{
		
		if (!isBkdImageLoaded(imgHandle)) 
		{
			debugOut(">>>MAM: loading bkd image: handle, name " + imgHandle + " " + imgBkdFileNames[imgHandle], true);

			if (couldAssetBeInFileSystem(MAM_ASSET_TYPE_IMAGE_BKD, imgHandle)) // do not retry to
				// load from the
				// filesystem if
				// we couldn't
				// before
			{
				loadedBkdImages[imgHandle] = OptionsViscount.createImage(imgBkdFileNames[imgHandle]);
			
				// A null from createImage is taken to mean the file is absent and is recorded so
				// later calls skip it.
				if(loadedBkdImages[imgHandle] == null)
				{
					markAssetAsNotInFileSystem(MAM_ASSET_TYPE_IMAGE_BKD, imgHandle);
				}
			}
		}
					
		return loadedBkdImages[ imgHandle ];
	}


	/**
	 * Double-checked load: a cache hit returns without locking; otherwise the call locks on that
	 * handle's file-name string, so two threads asking for the same image create it once.
	 * cacheLocked is checked before the lock, inside it and after createImage, so an image loaded
	 * while lockAndPurge runs is dropped rather than refilling a purged cache.
	 */
	private Image getSynchronizedLoad( int assetType, int handle, String[] names, Image[] imgs )
	{
		
		if ( cacheLocked ) {
			return null;
		}
		
		Image curValue = imgs[ handle ];
		if ( null != curValue ) {
			return curValue;
		}
		
		synchronized ( names[handle] ) { 
			// Re-read under the lock, since another thread may have finished this load while the
			// current one waited.
			curValue = imgs[ handle ];
			if ( null != curValue ) {
				return curValue;
			}

			if ( cacheLocked ) {
				return null;
			}

			if ( couldAssetBeInFileSystem( assetType, handle ) )
			{
				Image newImage = OptionsViscount.createImage(names[ handle ]);
				
				// If the lock was set during createImage, the new image is discarded and no
				// not-found bit is set, so the asset is tried again after unlock.
				if ( cacheLocked ) {
					return null;
				}
				
				imgs[ handle ] = newImage;
	
				if ( imgs[ handle ] == null )
				{
					markAssetAsNotInFileSystem( assetType, handle );
				}
				return newImage;
			}

		}
		
		// Reached only when the not-found bit is already set, so a known-missing asset costs no
		// file access.
		return null;	
	}
	
	
	/**
	 * Returns null while locked or when the background file is known to be missing.
	 */
	public Image getBkdImageRefFromHandle( int imgHandle )
	{
		return getSynchronizedLoad( MAM_ASSET_TYPE_IMAGE_BKD, imgHandle, imgBkdFileNames, loadedBkdImages );
	}
	
	/**
	 * Goes through getImageRefFromHandle, which already stores its result in the same slot; a
	 * failed load leaves the slot null.
	 */
	private Image loadImage( int imgHandle)
	{
		
		if (!isImageLoaded(imgHandle)) 
		{
			loadedImages[imgHandle] = getImageRefFromHandle(imgHandle);
			if( loadedImages[imgHandle] == null )
			{
			}
		}
					
		return loadedImages[ imgHandle ];
	}
	
	
	public Image getImageRefFromHandle( int imgHandle )
	{
		return getSynchronizedLoad( MAM_ASSET_TYPE_IMAGE, imgHandle, imgFileNames, loadedImages );
	}
	

	/**
	 * Dispatches on asset type, but only the two image types have cases, so sprites, fonts and
	 * sounds return null here.
	 */
	public Object getRefFromHandle(int assetType, int handle)
	{
		
		Object assetRef = null;
		
		if ( !cacheLocked ) {
		
			switch(assetType)
			{
				case MAM_ASSET_TYPE_IMAGE_BKD:
					assetRef = getBkdImageRefFromHandle(handle);
					break;
				case MAM_ASSET_TYPE_IMAGE:
					assetRef = getImageRefFromHandle(handle);
					break;
			}
			
		}
				
		return assetRef;			
	}
	
	/**
	 * Builds and caches a sprite over a shared image at (posX, posY). The image is loaded with
	 * createImage directly, not through getSynchronizedLoad, so it neither consults nor sets the
	 * not-found bits, and a missing image leaves the sprite slot null. Once cached, later calls
	 * return the first sprite and ignore any new position.
	 */
	private Sprite loadSprite( int sprHandle, int imgHandle, int posX, int posY)
	{
		
		if (!isSpriteLoaded(sprHandle)) 
		{
			if(!isImageLoaded(imgHandle))
			{			
				loadedImages[imgHandle] = OptionsViscount.createImage(imgFileNames[imgHandle]);
			}

			if(loadedImages[imgHandle] != null)
			{
				loadedSprites[sprHandle] = new Sprite(loadedImages[imgHandle], posX, posY);
			}
			debugOut(">>>MAM: returning sprite " + loadedSprites[sprHandle], false);
		}
					
		return loadedSprites[ sprHandle ];
	}
	
	public Sprite getSpriteRefFromHandle( int sprHandle, int imgHandle, int posX, int posY)
	{
		
		return cacheLocked ? null : loadSprite(sprHandle, imgHandle, posX, posY);
	}

	/**
	 * Builds a sprite from a frame atlas split into cols by rows through BImage.CreateColumnByRow;
	 * it checks neither cacheLocked nor the not-found bits, and the factory cases that need a
	 * position set x and y on the result afterwards.
	 */
	public Sprite getSpriteRefFromHandle( int sprHandle, String name, int cols, int rows ){
		
		if (loadedSprites[sprHandle] == null){			
			BImage img = BImage.CreateColumnByRow( name, cols, rows );
			if (img != null) {
				loadedSprites[sprHandle] = new Sprite(img, 0, 0, 0);
			}
		}
		
		return loadedSprites[sprHandle];
	}
	
	/**
	 * Chooses the image, frame layout and position for each sprite handle and returns the sprite
	 * or null. getSpriteRefFromHandle(int) caches the result and marks a null as not found, so the
	 * avatar handles, whose cases are empty, yield null and are marked missing on their first
	 * request.
	 */
	private Sprite appSpecificSpriteFactory(int sprHandle)
	{
		Sprite createdSprite = null;
		Image createdImage = null;
		
		switch(sprHandle)
		{
			case SPR_HNDL_LOGO:
				Image imgLogo = getImageRefFromHandle(IMG_HNDL_LOGO);
				if (imgLogo == null) break;
				// For example, WIDTH 240 and a logo 50 pixels high give the position (120, 25).
				createdSprite = getSpriteRefFromHandle(SPR_HNDL_LOGO, IMG_HNDL_LOGO, gh.WIDTH/2, imgLogo.getHeight()/2 );
				if (createdSprite != null) createdSprite.setVelocity(0,0);
				break;
			case SPR_HNDL_ARROW:
				createdSprite = getSpriteRefFromHandle(SPR_HNDL_ARROW, IMG_HNDL_ARROW, 0, 0);
				
				break;
				
			case SPR_HNDL_AXEL_SILHOUTTE:{
				
				Image imgSilhouette = getImageRefFromHandle(IMG_HNDL_AXEL_SILHOUTTE);
				
				if (imgSilhouette!=null) {
					// x is half the image width and y is HEIGHT minus half its height; an 80 by
					// 120 image on a 320-high screen gives (40, 260).
					Sprite sprSilhouette = getSpriteRefFromHandle(SPR_HNDL_AXEL_SILHOUTTE,IMG_HNDL_AXEL_SILHOUTTE,imgSilhouette.getWidth()/2,gh.HEIGHT-imgSilhouette.getHeight()/2);
					createdSprite = sprSilhouette;
				} else {
					createdSprite = null;

			    }
			  }
			  break;
				
				
			case SPR_HNDL_JUDY_SILHOUTTE:{
				
				Image imgSilhouette = getImageRefFromHandle(IMG_HNDL_JUDY_SILHOUTTE);
				
				if (imgSilhouette!=null) {
					// Mirrors the other silhouette: with WIDTH 240 and an 80-wide image, x is 240
					// - 40 = 200.
					Sprite sprSilhouette = getSpriteRefFromHandle(SPR_HNDL_JUDY_SILHOUTTE,IMG_HNDL_JUDY_SILHOUTTE,gh.WIDTH-imgSilhouette.getWidth()/2,gh.HEIGHT-imgSilhouette.getHeight()/2);
					createdSprite = sprSilhouette;
				} else {
					createdSprite = null;
			    }
			  }
			  break;				
				
			case SPR_HNDL_AXEL_AVATAR:
				break;
			case SPR_HNDL_JUDY_AVATAR:
				break;
				
			case SPR_HNDL_SCROLL_UP:
				// A separate image is loaded only to read its width. Wider than 7 pixels means it
				// is loaded again as a 3 by 1 atlas with speed 100; otherwise the single-image
				// sprite path is used.
				Image tempScroll = OptionsViscount.createImage(imgFileNames[IMG_HNDL_SCROLL_UP]);
				if(tempScroll != null)
				{
					if(tempScroll.getWidth() > 7)
					{
						createdSprite = getSpriteRefFromHandle(sprHandle, imgFileNames[IMG_HNDL_SCROLL_UP], 3, 1);
						if( createdSprite != null)
						{
							createdSprite.speed = 100;
						}
					}
			        else
			        {
			        	//create sprite with an image of 1 frame
			        	Util.out(">>>>MAM:appSpecificSpriteHandler: Creating Single Frame Sprite");
			        	createdSprite = getSpriteRefFromHandle(SPR_HNDL_SCROLL_UP, IMG_HNDL_SCROLL_UP, 0, 0);
			        }
				}
		        
				break;
				
			case SPR_HNDL_SCROLL_DOWN:
				// Same width rule as the scroll-up arrow.
				Image tempScroll2 = OptionsViscount.createImage(imgFileNames[IMG_HNDL_SCROLL_DOWN]);
				if(tempScroll2 != null)
				{
					if(tempScroll2.getWidth() > 7)
					{
						createdSprite = getSpriteRefFromHandle(sprHandle, imgFileNames[IMG_HNDL_SCROLL_DOWN], 3, 1);
						if( createdSprite != null)
						{
							createdSprite.speed = 100;
						}
					}
					else
					{
				        createdSprite = getSpriteRefFromHandle(SPR_HNDL_SCROLL_DOWN, IMG_HNDL_SCROLL_DOWN, 0, 0);
					}
				}
				
				break;

			case SPR_HNDL_CHOOSE:{
				createdImage = getImageRefFromHandle(IMG_HNDL_CHOOSE);

				if(createdImage != null)
				{
					// For example, HEIGHT 320 and an image 40 high give y = 300, with x at WIDTH /
					// 2.
					int sprHalfHeight = createdImage.getHeight() / 2;
					int sprYPosition = gh.HEIGHT - sprHalfHeight;
					int sprXPosition = gh.WIDTH / 2;
					
					createdSprite = getSpriteRefFromHandle(SPR_HNDL_CHOOSE, IMG_HNDL_CHOOSE, sprXPosition, sprYPosition);
				}
				  }								
				break;
				
			case SPR_HNDL_CHOOSE_LEFT:{
				
				// Requesting the chooser builds it if needed, because the left arrow is placed
				// relative to it; if the chooser cannot be built, this sprite returns null and its
				// handle is marked missing.
				Sprite sprChooser = getSpriteRefFromHandle(SPR_HNDL_CHOOSE);
				
				if (sprChooser != null) {
					createdImage = getImageRefFromHandle(IMG_HNDL_CHOOSE_LEFT);

					if(createdImage != null)
					{
						int sprYPosition = sprChooser.getPosY()+2;
						// Chooser at (120, 300) and an arrow 20 wide give (120 - 20 + 4, 302) =
						// (104, 302).
						int sprXPosition = sprChooser.getPosX() - createdImage.getWidth()+4;

						createdSprite = getSpriteRefFromHandle(SPR_HNDL_CHOOSE_LEFT, IMG_HNDL_CHOOSE_LEFT, sprXPosition, sprYPosition);
					}
				}
				  }				
				break;
				
			case SPR_HNDL_CHOOSE_RIGHT:{
				
				Sprite sprChooser = getSpriteRefFromHandle(SPR_HNDL_CHOOSE);
				
				if (sprChooser != null) {
					createdImage = getImageRefFromHandle(IMG_HNDL_CHOOSE_RIGHT);

					if(createdImage != null)
					{
						int sprYPosition = sprChooser.getPosY()+2;
						// The same chooser with a 20-wide arrow gives (120 + 20 - 4, 302) = (136,
						// 302).
						int sprXPosition = sprChooser.getPosX() + createdImage.getWidth()-4 ;

						createdSprite = getSpriteRefFromHandle(SPR_HNDL_CHOOSE_RIGHT, IMG_HNDL_CHOOSE_RIGHT, sprXPosition, sprYPosition);
					}
				}
			  }
				
				break;
				

				
			case SPR_HNDL_GUITAR_1:
			case SPR_HNDL_GUITAR_2:
			case SPR_HNDL_GUITAR_3:
			case SPR_HNDL_GUITAR_4:
				int [] imgGuitarHandles = 
				{
						IMG_HNDL_GUITAR_1,
						IMG_HNDL_GUITAR_2,
						IMG_HNDL_GUITAR_3,
						IMG_HNDL_GUITAR_4
				};
				// Sprite handles 11 to 14 and image handles 25 to 28 are both consecutive, so
				// subtracting SPR_HNDL_GUITAR_1 gives the index 0 to 3 into the table.
				int imgIndex = sprHandle - SPR_HNDL_GUITAR_1;
				
				// Building any guitar also builds the fire sprite, whose first-frame height enters
				// the guitar's y position.
				Sprite sprFire = getSpriteRefFromHandle(SPR_HNDL_FIRE_ANIM);
				Image imgGuitar = getImageRefFromHandle(imgGuitarHandles[imgIndex]);
				if (sprFire == null || imgGuitar == null) break;
				
				int sprGuitarHalfHeight = imgGuitar.getHeight()/2;
				// For example, HEIGHT 320, a guitar 60 high and a fire frame 40 high give 320 - 30
				// - 40 + 20 = 270, while the fire's own y is 300.
				int sprGuitarYPosition = gh.HEIGHT - sprGuitarHalfHeight - sprFire.image.getHeight(0, 0) + sprFire.image.getHeight(0, 0)/2;
				int sprGuitarXPosition = gh.WIDTH / 2;
				
				createdSprite = getSpriteRefFromHandle(sprHandle, imgGuitarHandles[imgIndex], sprGuitarXPosition, sprGuitarYPosition);
				
				break;
			case SPR_HNDL_FIRE_ANIM:	
				// The fire atlas is split 1 by 4, and y is HEIGHT minus half the height of frame
				// (0, 0); x and y are set directly on the cached sprite.
				createdSprite = getSpriteRefFromHandle(sprHandle, imgFileNames[IMG_HNDL_FIRE_ATLAS], 1,4);
				if(createdSprite != null)
				{
					int sprHalfHeight = createdSprite.image.getHeight(0,0) / 2;
					int sprYPosition = gh.HEIGHT - sprHalfHeight;
					createdSprite.x = gh.WIDTH / 2;
					createdSprite.y = sprYPosition;
					createdSprite.speed = 100;
				}				
				 
				break;
			case SPR_HNDL_SPEAKER_LEFT_ANIM:
				
				createdSprite = getSpriteRefFromHandle(sprHandle, imgFileNames[IMG_HNDL_SPEAKER_LEFT_ATLAS], 1,4);
				if(createdSprite != null)
				{
					// The vertical position comes from OptionsViscount, not from the image; x is
					// half the atlas image width, and the right speaker mirrors it as WIDTH minus
					// that amount.
					int sprYPosition = OptionsViscount.getSpeakerAnimTop();
					createdSprite.x = createdSprite.image.getImageWidth() / 2;
					createdSprite.y = sprYPosition;
					createdSprite.speed = 100;
				}				
				
				break;
				
			case SPR_HNDL_SPEAKER_RIGHT_ANIM:
				createdSprite = getSpriteRefFromHandle(sprHandle, imgFileNames[IMG_HNDL_SPEAKER_RIGHT_ATLAS], 1,4);
				if(createdSprite != null)
				{
					int sprYPosition = OptionsViscount.getSpeakerAnimTop();
					createdSprite.x = gh.WIDTH - createdSprite.image.getImageWidth() / 2;
					createdSprite.y = sprYPosition;
					createdSprite.speed = 100;
				}								
				
				break;
				
			case SPR_HNDL_PICK_FRAMES:
				// A 1 by 14 frame atlas; its speed is set to -1, where the other atlas sprites get
				// 100.
				createdSprite = getSpriteRefFromHandle(sprHandle, imgFileNames[IMG_HNDL_PICK_ATLAS], 1,14);
				
				if(createdSprite != null)
				{
					createdSprite.speed = -1;
				}
				break;
		}
		return createdSprite;
	}

	/**
	 * Builds the sprite through the factory on first request unless its not-found bit is set,
	 * records a null result as not found, and returns null while locked.
	 */
	public Sprite getSpriteRefFromHandle( int sprHandle)
	{
		
		if( !cacheLocked )
		{
			if ( loadedSprites[sprHandle] == null && couldAssetBeInFileSystem(MAM_ASSET_TYPE_SPRITE, sprHandle) ) // do not retry, if we couldn't load before
			{
				loadedSprites[sprHandle] = appSpecificSpriteFactory( sprHandle );
				if(loadedSprites[sprHandle] == null)
				{
					markAssetAsNotInFileSystem(MAM_ASSET_TYPE_SPRITE, sprHandle);
				}
			}				
			return loadedSprites[sprHandle];
		}
		return null;
		
	}
	
	
	/**
	 * Nulls every slot in the selected cache array so the objects are released; purgeAssets calls
	 * this only for the four types that have cache arrays.
	 */
	private void purgeInternalAssets(int assetType)
	{
		int i = 0;
		Object [] assetReference = null;
		
		debugOut("MAM:PurgeInternalAssets", false);
		
		switch(assetType)
		{
			case MAM_ASSET_TYPE_IMAGE_BKD:
				assetReference = loadedBkdImages;
				break;
			case MAM_ASSET_TYPE_IMAGE:
				assetReference = loadedImages;
				break;
			case MAM_ASSET_TYPE_B_IMAGE:
				assetReference = loadedBImages;
				break;
			case MAM_ASSET_TYPE_SPRITE:
				assetReference = loadedSprites;
				break;
		}
		
		for( i = 0; i < assetReference.length; i++)
		{
			if ( MAM_ASSET_TYPE_MENU_SFX == assetType ) {
				Player player = ((Player)assetReference[i]);
				if ( null != player ) {
					try {
						player.close();
					} catch ( java.lang.Throwable t ) {
					}
				}
			}
			
			assetReference[i] = null;
		}
	}
	

	
	/**
	 * Sets the shared lock and purges while holding the caller's mutex. The flag must be set
	 * before purging, because getSynchronizedLoad checks it after createImage and drops its result
	 * instead of refilling a cleared slot. Util.maybeGC runs after the mutex is released.
	 */
	public void lockAndPurge( Object mutex ) {

		synchronized (mutex) {
			cacheLocked = true;
			purgeAssets();
		}
		Util.maybeGC();
	}

	
	/**
	 * Reads the static flag, so the answer is the same for every instance.
	 */
	public boolean isLocked() {
		return cacheLocked;
	}
	
	/**
	 * Clears the static flag for every instance; caches refill on demand, but not-found bits stay
	 * set.
	 */
	public void unlock() {
		if ( cacheLocked ) {
		}
		cacheLocked = false;
	}
	
	/**
	 * Purges only types whose method is ON_REQUEST; by default all four cached graphics types are
	 * emptied, while MAM-Purge-GFX-On-Request set to false keeps all four.
	 */
	private void purgeAssets()
	{

		if( assetTypePurgeMethod[MAM_ASSET_TYPE_IMAGE_BKD] == MAM_PURGE_TYPE_ON_REQUEST)
		{
			purgeInternalAssets(MAM_ASSET_TYPE_IMAGE_BKD);				
		}
		if( assetTypePurgeMethod[MAM_ASSET_TYPE_IMAGE] == MAM_PURGE_TYPE_ON_REQUEST)
		{
			purgeInternalAssets(MAM_ASSET_TYPE_IMAGE);				
		}
		if( assetTypePurgeMethod[MAM_ASSET_TYPE_B_IMAGE] == MAM_PURGE_TYPE_ON_REQUEST)
		{
			purgeInternalAssets(MAM_ASSET_TYPE_B_IMAGE);				
		}
		if( assetTypePurgeMethod[MAM_ASSET_TYPE_SPRITE] == MAM_PURGE_TYPE_ON_REQUEST)
		{
			purgeInternalAssets(MAM_ASSET_TYPE_SPRITE);				
		}
	}	
}

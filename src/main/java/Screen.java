/*
 * Builds and draws one menu-style screen from an ordered list of items (text, embedded images,
 * spacers and header/footer boundary markers) plus a separate list of decoration sprite handles.
 * Callers add items, then call completeSetup once to size the text area, convert each text to font
 * bytes with line breaks, and record item heights and section totals. paint then walks the same
 * list on each frame, keeping a running y position shifted by the scroll offset. setHighlightPtr
 * and fixScroll keep the highlight on a highlightable main-section item and move scrollPixels so
 * that item stays inside the menu band. Fonts come from a static table filled by
 * setupInitialHFonts, which must run before completeSetup or getFontHeight, through a per-screen
 * mapping from font type to table slot.
 */
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Screen {
/**
 * Shared font table, indexed by the values held in hfontMapping and filled by setupInitialHFonts.
 */
public static HFont[] hfontRefs=null;
/**
 * Heights of the three shared fonts, captured once at setup; getFontHeight adds the per-type line
 * spacing to these.
 */
private static int[] hfontBaseSizes=null;
/**
 * Extra line spacing per font type (title, menu, chat), written only by setFontSpacing and added
 * in getFontHeight.
 */
private int[] hfontLineSpacing={0,0,0};
/**
 * Per-screen mapping from font type to slot in hfontRefs; it stays the identity until setFonts
 * changes it.
 */
private int[] hfontMapping={0,1,2};
public static final int FONT_TYPE_TITLE=0;
public static final int FONT_TYPE_MENU=1;
public static final int FONT_TYPE_CHAT=2;
public static final int TYPE_SCREEN_MENU=0;
public static final int TYPE_SCREEN_GAMEPLAY=1;
public static final int TYPE_SCREEN_SPLASH=2;
public static final int POPUP_TYPE_NONE=0;
public static final int POPUP_TYPE_SUB_MENU=1;
public static final int POPUP_TYPE_INFO_DISPLAY=2;
public static final int POPUP_TYPE_TEXT_FIELD=3;
public static final int POPUP_TYPE_BATTLE_CHAT_ENTRY=4;
/**
 * Position and width of the most recently drawn main-section text, reset at the start of each
 * paint; drawMenuTextImage places images relative to them.
 */
private int lastDrawTextWidth=0;
private int lastDrawMenuX=0;
private int lastDrawMenuY=0;
private static final int OFFSCREEN_COORDINATE=-1234;
final int screenID;
/**
 * Screen painted first, without its soft keys, when this screen is a popup.
 */
Screen prevScreen=null;
int typeScreen=TYPE_SCREEN_MENU;
int popUpType=POPUP_TYPE_NONE;
boolean toleratesLowPriorityActions=false;
int bgImageHandle=-1;
int bgAssetType=0;
int bgColor=0x000000;
int softkeyHeight=0;
boolean hasHeader=false;
/**
 * Sentinel objects stored in an Item to mark the end of the header and the start of the footer;
 * they are matched by identity, never by value.
 */
private static final Object headerBoundary=new Object();
private static final Object footerBoundary=new Object();
/**
 * Ordered Item list: header texts, header boundary, main section, then an optional footer boundary
 * and footer texts. completeSetup replaces each String content with a byte[] in place.
 */
private final Vector items=new Vector();
/**
 * Sprite handles, boxed as Integer, that are painted after the items and advanced by
 * moveDecorations.
 */
private final Vector decorations=new Vector();
private Sprite sprSoftKey=null;
private int lskSpriteFrame=-1;
private int rskSpriteFrame=-1;
private String LSKText=null;
private String RSKText=null;
public Action RSKAction=null;
public Action LSKAction=null;
public Action scrollLeftAction=null;
public Action scrollRightAction=null;
public Action animationMonitorActon=null;
private static final int BANNER_TEXT_BACKGROUND_COLOR=0xaaaaaa;
private int QVGA_BANNER_TEXT_POS_X=10;
private int QVGA_BANNER_TEXT_WIDTH=220;
private int QVGA_BANNER_TEXT_POS_Y=65;
private int QVGA_BANNER_TEXT_HEIGHT=25;
private String bannerText=null;
private int hfontBannerTextColor=0x000000;
private int hfontChatTextColor=0x000000;
private String infoBannerText=null;
private int hfontInfoBannerTextColor=0x0000000;
private Image infoBannerBackground=null;
private Image standardBannerBackground=null;
private Vector chatTextVector=null;
/**
 * Screen-level bits from the FLAG_ constants; these are separate from the per-item ITEM_FLAG_ bits
 * kept in each Item.
 */
private int flags=0;
public static final int FLAG_UPDATE_EVERY_FRAME=1;
public static final int FLAG_KEEP_SCROLLING_UNTIL_SELECTION_VISIBLE=2;
/**
 * Per-item bits tested through Item.isFlagSet; each is a distinct power of two, so several can be
 * ORed into one flags value.
 */
public static final int ITEM_FLAG_NO_HIGHLIGHT=1;
public static final int ITEM_FLAG_TEXT_CENTER=2;
public static final int ITEM_FLAG_TEXT_LEFT=4;
public static final int ITEM_FLAG_IS_VENU_NAME_retired=8;
public static final int ITEM_FLAG_DRAW_AT_END_OF_LAST_TEXT=16;
public static final int ITEM_FLAG_DRAW_IN_FRONT_OF_LAST_TEXT=32;
public static final int ITEM_FLAG_DRAW_BELOW_LAST_TEXT=64;
public static final int ITEM_FLAG_DRAW_IF_LAST_TEXT_HAS_HIGHLIGHT=128;
public static final int ITEM_FLAG_USE_OFFSETS_AS_ABSOLUTE=256;
public static final int ITEM_FLAG_OVERLAY_ALTERNATE_IF_HIGHLIGHT=512;
public static final int ITEM_FLAG_NO_TEXT_WRAP=1024;
public static final int ITEM_FLAG_DRAW_AT_END_OF_LAST_TEXT_RIGHT_COLUMN=2048;
public static final int ITEM_FLAG_SELECTED=4096;
public static final int ITEM_FLAG_DRAW_TO_RIGHT_OF_NEXT_IMAGE=8192;
HFont paintTitleFont=null;
HFont paintMenuItemFont=null;
HFont paintChatTextFont=null;
int hfontDefaultIndex=0;
int hfontHighlightIndex=0;
int hfontHeaderDefaultIndex=0;
int titleFontLineSpacing=0;
int menuFontLineSpacing=-2;
int chatFontLineSpacing=0;
private String freeRangeText=null;//text to draw anywhere
private int freeRangeTextX=0,freeRangeTextY=0;
private int freeRangeTextAlign=Graphics.TOP|Graphics.LEFT;
public int exceptionFlagsHandled=0;
/**
 * Points each font type at a slot in hfontRefs and picks the colour indexes for header, normal and
 * highlighted text; the new mapping takes effect at the next setUpFontSpacing, which completeSetup
 * and paint both run.
 */
void setFonts(int titleFontChoice,int menuFontChoice,int chatFontChoice,int headerColorIndex,int normal,int highlight){hfontMapping[FONT_TYPE_TITLE]=titleFontChoice;hfontMapping[FONT_TYPE_MENU]=menuFontChoice;hfontMapping[FONT_TYPE_CHAT]=chatFontChoice;hfontHeaderDefaultIndex=headerColorIndex;hfontDefaultIndex=normal;hfontHighlightIndex=highlight;}
/**
 * Totals filled by completeSetup: header height, main-section height, and the main height minus
 * trailing spacers and non-highlightable items, which paint uses to decide on the down arrow.
 */
private int totalHeaderSectionHeight=0;
private int totalMainSectionHeight=0;
private int totalMainSectionFilledHeight=0;
/**
 * Index bounds used by isHighlightableItem; because completeSetup sets lastMainSectionItemPtr on
 * every pass of its loop, it ends at the last index of the whole list.
 */
private int firstMainSectionItemPtr=0;
private int lastMainSectionItemPtr=0;
/**
 * Index into items of the highlighted entry; changed only through setHighlightPtr.
 */
private int highlightPtr=0;
/**
 * Vertical scroll offset of the main section in pixels; fixScroll keeps it between
 * -totalMainSectionHeight and 0, so negative values move content up.
 */
private int scrollPixels=0;
Action defaultAction=null;
Action backAction=null;
/**
 * Absolute deadline in milliseconds, or -1 for no timeout; lengthOfTimeout keeps the requested
 * duration for the progress bar.
 */
private long defaultActionTimeout=-1;
private long lengthOfTimeout=-1;
boolean bIsTimeoutVisible=false;
boolean bIsChildOfTimeoutScreen=false;
public long timeRemaining=-1;
boolean shareScrollingOverNetwork=false;
boolean suppressUserScrollingAndSelecting=false;
boolean sendJCIDisconnectOnHide=false;
/**
 * Text-area and screen rectangles, both computed in completeSetup from the menu area, the display
 * size and the popup type.
 */
int TEXT_X=0;
int TEXT_Y=0;
int TEXT_WIDTH=0;
int TEXT_HEIGHT=0;
int SCREEN_X=0;
int SCREEN_Y=0;
int SCREEN_WIDTH=0;
int SCREEN_HEIGHT=0;
int menuTopY=0;
int menuLeftX=0;
int menuBottomY=0;
int sprSelectionHandle=-1;
int imgSelectionHandle=-1;
int sprScrollArrowUpHandle=-1;
int sprScrollArrowDownHandle=-1;
/**
 * A value of zero means paint uses its own computed arrow position instead.
 */
int scrollArrowTop=0;
int scrollArrowBottom=0;
int scrollArrowXPos=0;
/**
 * Shared scene drawn by gameplay-type screens and released through destroyScene.
 */
static Scene scene=null;

/**
 * Must run before any screen computes a font height; each font's height is read once here, so all
 * three arguments must be non-null.
 */
public static void setupInitialHFonts(HFont title,HFont menu,HFont chat)
{
hfontRefs=new HFont[3];
hfontRefs[FONT_TYPE_TITLE]=title;
hfontRefs[FONT_TYPE_MENU]=menu;
hfontRefs[FONT_TYPE_CHAT]=chat;
hfontBaseSizes=new int[3];
hfontBaseSizes[FONT_TYPE_TITLE]=hfontRefs[FONT_TYPE_TITLE].getHeight();
hfontBaseSizes[FONT_TYPE_MENU]=hfontRefs[FONT_TYPE_MENU].getHeight();
hfontBaseSizes[FONT_TYPE_CHAT]=hfontRefs[FONT_TYPE_CHAT].getHeight();
}

public Screen(int id){screenID=id;}

/**
 * The selection sprite is also registered as a decoration so it gets painted and moved with the
 * others; drawTextByteArray only repositions it.
 */
public void setSelectionSprite(int sprHandle,int sprImage){sprSelectionHandle=sprHandle;imgSelectionHandle=sprImage;add(sprHandle);}

/**
 * Zero for top, bottom or xpos keeps the default position that paint computes.
 */
public void setScrollSprites(int spriteUpHandle,int spriteDownHandle,int top,int bottom,int xpos){sprScrollArrowUpHandle=spriteUpHandle;sprScrollArrowDownHandle=spriteDownHandle;scrollArrowTop=top;scrollArrowBottom=bottom;scrollArrowXPos=xpos;}

/**
 * A width or height left at zero is filled in by completeSetup from the display size.
 */
public void setMenuTextArea(int left,int top,int width,int height){menuLeftX=left;menuTopY=top;TEXT_HEIGHT=height;TEXT_WIDTH=width;}

public void setMenuTop(int x,int y){menuLeftX=x;menuTopY=y;}

/**
 * Empty header text sets isHeaderEmpty during completeSetup, so both the text and the boundary
 * after it take zero height.
 */
void noHeader(){addHeader("");}

void addHeader(String text){addHeaderWithSpacer(text,0);}

/**
 * If a header boundary already exists, the text is inserted just before it, so repeated calls
 * stack header lines in order. Otherwise text, an optional spacer and the boundary go at the
 * front; spacing 6 gives [text, 6 px spacer, boundary, ...]. The spacer has null content and null
 * action, which is how spacers are recognised.
 */
void addHeaderWithSpacer(String text,int spacing){hasHeader=true;for(int i=0;i<items.size();i+=1){Object obj=((Item)items.elementAt(i)).item;if(headerBoundary==obj){items.insertElementAt(new Item(text),i);return;}}if(spacing!=0){Item spacer=new Item(null,null);spacer.setHeight(spacing);items.insertElementAt(new Item(text),0);items.insertElementAt(spacer,1);items.insertElementAt(new Item(headerBoundary),2);}else{items.insertElementAt(new Item(text),0);items.insertElementAt(new Item(headerBoundary),1);}}

/**
 * Null text is ignored. The first call appends a footer boundary and then the text; later calls
 * find that boundary by scanning from the end and append after everything already there.
 */
void addFooter(String text)
{
if(null==text){return;}

for(int i=items.size()-1;i>=0;i-=1)
{
final Object obj=((Item)items.elementAt(i)).item;
if(footerBoundary==obj){items.addElement(new Item(text));return;}
}
items.addElement(new Item(footerBoundary));
items.addElement(new Item(text));
}

/**
 * A spacer is an Item with null content and null action; NO_HIGHLIGHT keeps it out of highlighting
 * and out of the filled height when it trails the list.
 */
void addSpacer(int height){Item spacer=new Item(null,null);spacer.setHeight(height);spacer.setFlags(ITEM_FLAG_NO_HIGHLIGHT);items.addElement(spacer);}

/**
 * Null text adds nothing, the same as in every other text overload.
 */
void add(String text,Action action){if(null==text){return;}

items.addElement(new Item(text,action));}

void add(String text,Action action,int flags){if(null==text){return;}

Item myItem=new Item(text,action);myItem.setFlags(flags);items.addElement(myItem);}

void add(String text){if(null==text){return;}

items.addElement(new Item(text));}

void add(String text,int flags)
{
if(null==text){return;}

Item myItem=new Item(text);
myItem.setFlags(flags);

items.addElement(myItem);
}

/**
 * A handle of -1 means no sprite and is ignored.
 */
void add(int sprHandle){if(-1==sprHandle)return;decorations.addElement(new Integer(sprHandle));}

/**
 * Image items get zero height in completeSetup; their position comes from their flags relative to
 * the neighbouring text.
 */
void add(MenuTextImage embeddedImage,int flags)
{
if(null==embeddedImage){return;}
Item myItem=new Item(embeddedImage);
myItem.setFlags(flags);
items.addElement(myItem);
}

/**
 * Must run after all items are added and before paint or highlight moves rely on the layout; it
 * turns String contents into byte arrays in place and computes every height and section total.
 */
void completeSetup(GraphicsHelper gh,int textHPos,MAM mam)
{
// Returns before any layout when there is no background image, except for battle-chat-entry popups
// and splash screens, leaving TEXT_*, heights and highlight at their previous values.
if(-1==bgImageHandle&&POPUP_TYPE_BATTLE_CHAT_ENTRY!=popUpType&&TYPE_SCREEN_SPLASH!=typeScreen){return;}
Image bgImage=null;
if(-1!=bgImageHandle){bgImage=(Image)mam.getRefFromHandle(bgAssetType,bgImageHandle);}
for(int i=0;i<decorations.size();i+=1){final Integer sprHandle=(Integer)decorations.elementAt(i);mam.getSpriteRefFromHandle(sprHandle.intValue());}
Sprite scrollSprite=null;
if(sprScrollArrowUpHandle!=-1){scrollSprite=mam.getSpriteRefFromHandle(sprScrollArrowUpHandle);}
// When both arrow handles are set, the down-arrow sprite decides, since it overwrites
// scrollSprite.
if(sprScrollArrowDownHandle!=-1){scrollSprite=mam.getSpriteRefFromHandle(sprScrollArrowDownHandle);}
// An animated scroll sprite (speed above zero) marks the screen for a repaint on every frame.
if(scrollSprite!=null&&scrollSprite.speed>0){setFlag(FLAG_UPDATE_EVERY_FRAME);}
setUpFontSpacing();
TEXT_X=menuLeftX;
TEXT_Y=menuTopY;
// Default height runs from menuTopY to 4 px above the display bottom; a 220 px display with
// menuTopY 40 gives 176.
if(0==TEXT_HEIGHT){TEXT_HEIGHT=gh.HEIGHT-menuTopY-4;}
if(0==TEXT_WIDTH){TEXT_WIDTH=gh.WIDTH;}
SCREEN_X=0;
SCREEN_Y=0;
SCREEN_WIDTH=gh.WIDTH;
SCREEN_HEIGHT=gh.HEIGHT;
if(POPUP_TYPE_NONE!=popUpType)
{
switch(popUpType)
{
case POPUP_TYPE_SUB_MENU:
{
// Sub-menu popups sit in the bottom-right corner, sized to the background image, so bgImageHandle
// must be set; a 176 px display with a 120 px image gives SCREEN_X 56.
SCREEN_X=gh.WIDTH-(bgImage.getWidth());
SCREEN_Y=gh.HEIGHT-(bgImage.getHeight());
// Larger screen categories lift the popup 20 px; category zero instead shortens the text height by
// 20 px.
if(OptionsViscount.SCREEN_SIZE_CATEGORY!=0){SCREEN_Y-=20;}
SCREEN_WIDTH=bgImage.getWidth();
SCREEN_HEIGHT=bgImage.getHeight();
TEXT_X=SCREEN_X+4;
TEXT_Y=SCREEN_Y+4;
TEXT_HEIGHT=SCREEN_HEIGHT;
if(OptionsViscount.SCREEN_SIZE_CATEGORY==0){TEXT_HEIGHT-=20;}
}
break;
case POPUP_TYPE_TEXT_FIELD:
{
// Text-field popups are centred on the display, with text inset 4 px and a further 10 px down.
SCREEN_X=gh.WIDTH/2-(bgImage.getWidth()/2);
SCREEN_Y=gh.HEIGHT/2-(bgImage.getHeight()/2);
SCREEN_WIDTH=bgImage.getWidth();
SCREEN_HEIGHT=bgImage.getHeight();
TEXT_X=SCREEN_X+4;
TEXT_Y=SCREEN_Y+4+10;
}
break;
case POPUP_TYPE_INFO_DISPLAY:
{
// Info popups put a banner strip below a position from OptionsViscount and the popup directly
// under it; menu top 30 and title height 18 give banner Y 40 and SCREEN_Y 65.
QVGA_BANNER_TEXT_POS_Y=OptionsViscount.getBatSkullMenuTop()+getFontHeight(FONT_TYPE_TITLE)-8;
SCREEN_X=gh.WIDTH/2-(bgImage.getWidth()/2);
SCREEN_Y=QVGA_BANNER_TEXT_POS_Y+QVGA_BANNER_TEXT_HEIGHT;
SCREEN_WIDTH=bgImage.getWidth();
SCREEN_HEIGHT=bgImage.getHeight();
TEXT_X=SCREEN_X+16;
TEXT_Y=SCREEN_Y+4+15;
TEXT_WIDTH=SCREEN_WIDTH-16-16;
TEXT_HEIGHT=SCREEN_HEIGHT-4;
}
break;
case POPUP_TYPE_BATTLE_CHAT_ENTRY:
{
Item item=null;
for(int i=0;i<items.size();i+=1)
{
item=(Item)items.elementAt(i);
final Object obj=item.item;
}
// Battle-chat popups keep the full-display rectangle and only inset the text 4 px.
TEXT_X=SCREEN_X+4;
TEXT_Y=SCREEN_Y+4;
}
break;
}
}
if(TEXT_WIDTH>SCREEN_WIDTH){TEXT_WIDTH=SCREEN_WIDTH;}
// Last y at which a menu line may start: text-area bottom minus a 4 px margin minus one menu line;
// TEXT_Y 40, TEXT_HEIGHT 176 and a 16 px line give 196.
menuBottomY=TEXT_Y+TEXT_HEIGHT-4-getFontHeight(FONT_TYPE_MENU);
totalHeaderSectionHeight=0;
totalMainSectionHeight=0;
totalMainSectionFilledHeight=0;
firstMainSectionItemPtr=0;
// Starts at -1 so an empty list has no main-section items.
lastMainSectionItemPtr=-1;
// Without a header every item is main from the start; with one, the two flags flip at the header
// boundary.
boolean inHeaderSection=hasHeader;
boolean inMainSection=!inHeaderSection;
boolean isHeaderEmpty=false;
for(int i=0;i<items.size();i+=1)
{
Item item=(Item)items.elementAt(i);
Object obj=item.item;
int h;
if(obj instanceof String)
{
// Wrap width for main text: area width minus the horizontal text start and a 4 px margin.
int textHSpace=TEXT_WIDTH-textHPos-4;
int extra_x;
if(item.isFlagSet(ITEM_FLAG_DRAW_TO_RIGHT_OF_NEXT_IMAGE))
{
// Text meant to sit beside the following image loses that image's width plus 4 px from its wrap
// width.
extra_x=nextItemWidthFor_ITEM_FLAG_DRAW_TO_RIGHT_OF_NEXT_IMAGE(i)+4;
}else{extra_x=0;}
String s=(String)obj;
byte[] b=gh.getFromString(s);
int nl=0;
if(inHeaderSection)
{
// Header text wraps at full display width in the title font; an empty string marks the header
// empty so its boundary adds no height.
if(s.length()>0)
{
nl=getFontRef(FONT_TYPE_TITLE).doLinebreaks(b,gh.WIDTH);
h=getFontHeight(FONT_TYPE_TITLE)*nl;
}else{
isHeaderEmpty=true;
h=0;
}
}else{
// Unwrapped text takes exactly one line; if wider than TEXT_WIDTH it is cut to fit textHSpace less
// the width of "..." and the ellipsis appended.
if(item.isFlagSet(ITEM_FLAG_NO_TEXT_WRAP))
{
HFont curFont=null;
curFont=getFontRef(FONT_TYPE_MENU);
byte[] byteStr=curFont.getFromString(s);
int strWidth=curFont.getMaxWidth(byteStr);
if(strWidth>TEXT_WIDTH)
{
int strLen=curFont.getSubstringIndexForWidth(s,textHSpace-curFont.stringWidth("..."));
s=s.substring(0,strLen)+"...";
}
b=curFont.getFromString(s);
h=getFontHeight(FONT_TYPE_MENU);
}else{
// Height is the line count from doLinebreaks times the menu line height; three lines at 16 px give
// 48.
nl=getFontRef(FONT_TYPE_MENU).doLinebreaks(b,textHSpace-extra_x);
h=getFontHeight(FONT_TYPE_MENU)*nl;
}
}
// paint draws only byte[] and MenuTextImage contents, so this conversion must happen before the
// first paint.
item.item=b;
if(inHeaderSection){totalHeaderSectionHeight+=h;}else if(inMainSection){totalMainSectionHeight+=h;}
}else if(obj instanceof MenuTextImage)
{
h=0;
}else if(null==obj&&null==item.action)
{
//spacer
h=item.getHeight();
if(inHeaderSection){totalHeaderSectionHeight+=h;}else if(inMainSection){totalMainSectionHeight+=h;}
}else
{
// Remaining contents (boundary markers and items with an action but no content) take 5 px; the
// header boundary takes 0 when the header text was empty.
if(inHeaderSection)
{
h=(isHeaderEmpty?0:5);//SPACER_HEIGHT;
totalHeaderSectionHeight+=h;
}else if(inMainSection)
{
h=5;//SPACER_HEIGHT;
totalMainSectionHeight+=h;
}else{
h=5;//SPACER_HEIGHT;
}
}
item.setHeight(h);
// Crossing the header boundary switches to the main section, which begins at the next index.
if(headerBoundary==obj)
{inHeaderSection=false;inMainSection=true;firstMainSectionItemPtr=i+1;}
lastMainSectionItemPtr=i;
}
// The first item flagged SELECTED becomes the initial highlight; with none, index 0 is requested
// and setHighlightPtr moves it to the nearest highlightable item.
int ptr=0;
for(int i=0;i<items.size();i+=1)
{
Item item=(Item)items.elementAt(i);
if(item.isFlagSet(ITEM_FLAG_SELECTED)){ptr=i;break;}
}
highlightPtr=setHighlightPtr(ptr);
// Cleared after the initial placement, so later moves scroll at most a third of the menu band per
// call.
flags&=~FLAG_KEEP_SCROLLING_UNTIL_SELECTION_VISIBLE;
totalMainSectionFilledHeight=totalMainSectionHeight;
// Walks back from the end, removing trailing spacers and NO_HIGHLIGHT items until the first other
// item, so blank space at the bottom does not force the down arrow.
for(int i=items.size()-1;i>=0;i-=1)
{
Item tempItem=(Item)items.elementAt(i);
if((tempItem.item==null&&tempItem.action==null)||tempItem.isFlagSet(ITEM_FLAG_NO_HIGHLIGHT)){totalMainSectionFilledHeight-=tempItem.getHeight();}else{break;}
}
}

/**
 * The font objects are shared between screens, so each screen reapplies its own mapping and line
 * spacing before it lays out or paints.
 */
private void setUpFontSpacing()
{
setUpFontMappingForPaint();
if(paintTitleFont!=null){paintTitleFont.setLineSpacing(titleFontLineSpacing);}
if(paintMenuItemFont!=null){paintMenuItemFont.setLineSpacing(menuFontLineSpacing);}
if(paintChatTextFont!=null){paintChatTextFont.setLineSpacing(chatFontLineSpacing);}
}

private void setUpFontMappingForPaint()
{
paintTitleFont=hfontRefs[hfontMapping[FONT_TYPE_TITLE]];
paintMenuItemFont=hfontRefs[hfontMapping[FONT_TYPE_MENU]];
paintChatTextFont=hfontRefs[hfontMapping[FONT_TYPE_CHAT]];
}

/**
 * Recomputes items whose content is a Vector of strings: each string's wrapped height plus 4 px,
 * then both totals move by the difference; a stored height of 20 rising to 48 adds 28 to each.
 */
void updateVectorHeights(GraphicsHelper gh,int textHPos){int textHSpace=TEXT_WIDTH-textHPos-4;for(int i=0;i<items.size();i+=1){Item currentItem=(Item)items.elementAt(i);Object obj=currentItem.item;if(obj instanceof Vector){Vector v=(Vector)obj;int currentHeight=currentItem.getHeight();int height=0;for(int j=0;j<v.size();j+=1){String s=(String)v.elementAt(j);byte[] b=gh.getFromString(s);int nl=gh.doLinebreaks(b,textHSpace);height+=gh.getFontHeight(nl)+4;}totalMainSectionHeight+=(height-currentHeight);totalMainSectionFilledHeight+=(height-currentHeight);currentItem.setHeight(height);}}}

void paint(GraphicsHelper gh,TimeLord tl,int textHPos,MAM mam){paint(gh,tl,textHPos,mam,true);}	//compatibility

void paint(GraphicsHelper gh,TimeLord tl,int textHPos,MAM mam,boolean paintSoftKeys)
{
// Popups first paint the screen beneath without its soft keys, then draw over it; nested popups
// chain down through prevScreen.
if(POPUP_TYPE_NONE!=popUpType&&null!=prevScreen)
{
prevScreen.paint(gh,tl,textHPos,mam,false);	 //to draw screen behind
}
setUpFontSpacing();
lastDrawMenuX=0;
lastDrawMenuY=0;
lastDrawTextWidth=0;
switch(typeScreen)
{
// Gameplay screens draw only the shared scene, skipped while it is being created or destroyed, and
// none of the menu content.
case TYPE_SCREEN_GAMEPLAY:
{
if(null!=scene&&!RealioCanvas.gsCreatingScene&&!RealioCanvas.gsKillingScene)
{
scene.paint(gh);
displayRuntimeStats(gh);
}
}
return;
default:{
Graphics g=gh.getGraphics();
boolean usingDefaultFont=true;
gh.useDefaultFont();
// usingDefaultFont becomes false when either the title or the menu font was resolved.
if(paintTitleFont!=null||paintMenuItemFont!=null)
{
usingDefaultFont=false;
}
gh.setClip(SCREEN_X,SCREEN_Y,SCREEN_WIDTH,SCREEN_HEIGHT);
g.setColor(bgColor);
g.fillRect(SCREEN_X,SCREEN_Y,SCREEN_WIDTH,SCREEN_HEIGHT);
if((!OptionsViscount.NO_BACKGROUNDS||1!=bgImageHandle&&0!=bgImageHandle&&0!=bgImageHandle)&&-1!=bgImageHandle)
{
g.drawImage((Image)mam.getRefFromHandle(bgAssetType,bgImageHandle),SCREEN_X+SCREEN_WIDTH/2,SCREEN_Y+SCREEN_HEIGHT/2,Graphics.HCENTER|Graphics.VCENTER);
}

if(sprSelectionHandle!=-1)
{
}
boolean inHeaderSection=hasHeader;
boolean inMainSection=!inHeaderSection;
// The up arrow shows whenever the content has been scrolled at all.
boolean needScrollUp=scrollPixels<0;
boolean needScrollDown=false;
// Set to false at the first main item that would pass menuBottomY; later items are then skipped,
// but any highlightable one still requests the down arrow.
boolean allowPaintAfterLastText=true;
int currentMenuY=TEXT_Y;
int verticalSpaceAvailableForMenuDisplay=menuBottomY-(TEXT_Y+totalHeaderSectionHeight);
for(int curItem=0;curItem<items.size();curItem+=1)
{
Item item=(Item)items.elementAt(curItem);
Object obj=item.item;
// Spacers advance y and count as the last drawn position, so images placed below the last text
// land after them.
if(null==obj&&null==item.action)
{
currentMenuY+=item.getHeight();
lastDrawMenuY=currentMenuY;
}else if(headerBoundary==obj)
{
inHeaderSection=false;
inMainSection=true;
// Main items start just below the header, shifted by the scroll offset.
currentMenuY=TEXT_Y+totalHeaderSectionHeight+scrollPixels;
}else
{
if(inMainSection)
{
if(paintMenuItemFont!=null)
{
gh.setFont(paintMenuItemFont);
}else{gh.useDefaultFont();}
// Confines main-section drawing to the band between the header and menuBottomY.
g.setClip(0,TEXT_Y+totalHeaderSectionHeight,176,(menuBottomY-(TEXT_Y+totalHeaderSectionHeight)));
verticalSpaceAvailableForMenuDisplay=menuBottomY-(TEXT_Y+totalHeaderSectionHeight);
if(!allowPaintAfterLastText)
{
if(!item.isFlagSet(ITEM_FLAG_NO_HIGHLIGHT)){needScrollDown=true;}
continue;
}
// An item whose line would reach menuBottomY stops further drawing, unless it directly follows the
// highlighted item, the screen id is 3, or it is an image attached to the previous text.
if(currentMenuY+gh.getFontHeight()>=menuBottomY&&highlightPtr!=curItem-1&&screenID!=3&&!item.isFlagSet(ITEM_FLAG_DRAW_AT_END_OF_LAST_TEXT|ITEM_FLAG_DRAW_IN_FRONT_OF_LAST_TEXT)){

if(!item.isFlagSet(ITEM_FLAG_NO_HIGHLIGHT)){needScrollDown=true;}
allowPaintAfterLastText=false;
continue;
}
}
{
final int x=Math.max(TEXT_X+textHPos-4,SCREEN_X);
int h=item.getHeight();
if(obj instanceof byte[])
{
drawTextByteArray(gh,g,usingDefaultFont,inHeaderSection,inMainSection,currentMenuY,curItem,obj,x,h,item,mam);
}else if(obj instanceof MenuTextImage)
{
drawMenuTextImage(gh,currentMenuY,curItem,item,obj);
}
}
// Items skipped by continue never reach this line, so they do not advance y.
currentMenuY+=item.getHeight();
}
}
{
// Decorations, including the selection sprite, are drawn after the items and therefore over them.
for(int curDecoration=0;curDecoration<decorations.size();curDecoration+=1)
{
final Integer sprHandle=(Integer)decorations.elementAt(curDecoration);
final Sprite spr=mam.getSpriteRefFromHandle(sprHandle.intValue());
if(spr!=null){spr.paint(gh);}
}
}
if(paintSoftKeys)
{
{
// For each soft key a sprite frame, when set with a sprite, takes precedence over text.
if(lskSpriteFrame!=-1&&sprSoftKey!=null)
{
sprSoftKey.setFrame(lskSpriteFrame);
sprSoftKey.paint(gh,gh.WIDTH-sprSoftKey.image.getWidth(0,0)/2,gh.HEIGHT-sprSoftKey.image.getImageHeight()/2);
}else if(LSKText!=null)
{
gh.setColor(0xffffff);
gh.setClip(0,0,gh.WIDTH,gh.HEIGHT);
if(RSKText==null){RSKText="";}
gh.drawText(LSKText,4,gh.HEIGHT-gh.getFontHeight()-4,0);
}
if(rskSpriteFrame!=-1&&sprSoftKey!=null)
{
sprSoftKey.setFrame(rskSpriteFrame);
sprSoftKey.paint(gh,sprSoftKey.image.getWidth(0,0)/2,gh.HEIGHT-sprSoftKey.image.getImageHeight()/2);
}else if(RSKText!=null)
{
gh.setColor(0xffffff);
gh.setClip(0,0,gh.WIDTH,gh.HEIGHT);
if(LSKText==null){LSKText="";}
gh.drawText(RSKText,gh.WIDTH-gh.textWidth(RSKText)-4,gh.HEIGHT-gh.getFontHeight()-4,Graphics.LEFT);
}
}
}
gh.setClip(0,0,gh.WIDTH,gh.HEIGHT);
drawFreeRangeText(gh);
// The down arrow also shows when the band plus the scrolled-past pixels is shorter than the filled
// height; a 120 px band, scroll -40 and filled 200 give 160 < 200.
if(verticalSpaceAvailableForMenuDisplay-scrollPixels<totalMainSectionFilledHeight)
{
needScrollDown=true;
}
int scrollSpriteXPos=TEXT_X+TEXT_WIDTH;
// Default arrow spots: right edge of the text area, up arrow one sprite height below the header,
// down arrow one sprite height above menuBottomY; nonzero setScrollSprites values override each.
int scrollSpriteUpperY=TEXT_Y+totalHeaderSectionHeight+mam.getSpriteRefFromHandle(MAM.SPR_HNDL_SCROLL_UP).getHeight();
int scrollSpriteLowerY=menuBottomY-mam.getSpriteRefFromHandle(MAM.SPR_HNDL_SCROLL_DOWN).getHeight();
if(scrollArrowXPos!=0){scrollSpriteXPos=scrollArrowXPos;}
if(scrollArrowTop!=0){scrollSpriteUpperY=scrollArrowTop;}
if(scrollArrowBottom!=0){scrollSpriteLowerY=scrollArrowBottom;}
if(needScrollUp){mam.getSpriteRefFromHandle(MAM.SPR_HNDL_SCROLL_UP).paint(gh,scrollSpriteXPos,scrollSpriteUpperY);}
if(needScrollDown){mam.getSpriteRefFromHandle(MAM.SPR_HNDL_SCROLL_DOWN).paint(gh,scrollSpriteXPos,scrollSpriteLowerY);}
// Timeout bar: elapsed share of lengthOfTimeout shown as a red fill in a white box a quarter of
// the display wide at top right; a 10000 ms timeout with 4000 ms left fills 60%.
if((bIsTimeoutVisible&&lengthOfTimeout>0)||bIsChildOfTimeoutScreen)
{
gh.clearClip();
long timeElapsed=lengthOfTimeout-(defaultActionTimeout-System.currentTimeMillis());
timeRemaining=defaultActionTimeout-System.currentTimeMillis();
int percentComplete=Util.PERCENT((int)timeElapsed,(int)lengthOfTimeout);
int x=gh.WIDTH*3/4;int y=5;
int width=gh.WIDTH/4;
int height=10;
if(!bIsChildOfTimeoutScreen)
{
gh.drawFillRect(0xffffff,x,y,width,height);
gh.drawFillRect(0xff0000,x+1,y+1,(percentComplete*width/100)-2,height-2);
}
}
displayRuntimeStats(gh);
}
}
}

/**
 * Chooses placement in order: absolute offsets, end of last text, in front of last text, below
 * last text; the alternate image is used when the item just before is highlighted. Returns
 * currentMenuY unchanged.
 */
private int drawMenuTextImage(GraphicsHelper gh,int currentMenuY,int curItem,Item item,Object obj)
{
MenuTextImage embeddedImage=(MenuTextImage)obj;
Item myItem=item;
boolean useAlternateImage=false;
boolean previousItemHasHighlight=false;
gh.bltObeyClip(true);
if(highlightPtr==curItem-1)
{
useAlternateImage=true;
previousItemHasHighlight=true;
}
// Items flagged DRAW_IF_LAST_TEXT_HAS_HIGHLIGHT appear only while the preceding item is
// highlighted.
if(!myItem.isFlagSet(ITEM_FLAG_DRAW_IF_LAST_TEXT_HAS_HIGHLIGHT)||(myItem.isFlagSet(ITEM_FLAG_DRAW_IF_LAST_TEXT_HAS_HIGHLIGHT)&&previousItemHasHighlight))
{
if(myItem.isFlagSet(ITEM_FLAG_USE_OFFSETS_AS_ABSOLUTE))
{
embeddedImage.drawTextImage(gh,0,0,useAlternateImage,true);
}else if(myItem.isFlagSet(ITEM_FLAG_DRAW_AT_END_OF_LAST_TEXT))
{
if(myItem.isFlagSet(ITEM_FLAG_DRAW_AT_END_OF_LAST_TEXT_RIGHT_COLUMN))
{
// Right-column placement leaves room for five image widths and four spacings before the page's
// right edge, minus 2 px.
embeddedImage.drawTextImage(gh,OptionsViscount.getBatSkullPageRight()-embeddedImage.getWidth()*5-embeddedImage.getXSpacing()*4-2,lastDrawMenuY+4,useAlternateImage,false);
}else{
embeddedImage.drawTextImage(gh,lastDrawMenuX+lastDrawTextWidth,lastDrawMenuY,useAlternateImage,false);
}
}else if(myItem.isFlagSet(ITEM_FLAG_DRAW_IN_FRONT_OF_LAST_TEXT))
{
if(myItem.isFlagSet(ITEM_FLAG_TEXT_LEFT))
{
embeddedImage.drawTextImage(gh,TEXT_X,lastDrawMenuY,useAlternateImage,false);
}else if(myItem.isFlagSet(ITEM_FLAG_OVERLAY_ALTERNATE_IF_HIGHLIGHT)&&previousItemHasHighlight)
{
// Draws the normal image first and then the alternate one over it at the same spot.
embeddedImage.drawTextImage(gh,lastDrawMenuX-embeddedImage.getHalfSizeX(),lastDrawMenuY,false,false);
embeddedImage.drawTextImage(gh,lastDrawMenuX-embeddedImage.getHalfSizeX(),lastDrawMenuY,true,false);
}else{
embeddedImage.drawTextImage(gh,lastDrawMenuX-embeddedImage.getHalfSizeX(),lastDrawMenuY,useAlternateImage,false);
}
}else if(myItem.isFlagSet(ITEM_FLAG_DRAW_BELOW_LAST_TEXT))
{
if(myItem.isFlagSet(ITEM_FLAG_TEXT_CENTER))
{
// Centred horizontally on the display, half an image height below the current line.
embeddedImage.drawTextImage(gh,gh.WIDTH/2-embeddedImage.getPrimaryWidth()/2,currentMenuY+embeddedImage.getHalfSizeY(),false,false);
}else{
embeddedImage.drawTextImage(gh,lastDrawMenuX,currentMenuY+embeddedImage.getHalfSizeY(),false,false);
}
}
}
gh.bltObeyClip(false);
return currentMenuY;
}

/**
 * Draws the free-range text in the menu font and default colour at its stored position and
 * alignment.
 */
private void drawFreeRangeText(GraphicsHelper gh){if(null!=freeRangeText){gh.setFont(paintMenuItemFont);gh.getFont().stringWidth(freeRangeText);gh.getFont().setCurrentColor(hfontDefaultIndex);gh.drawText(freeRangeText,freeRangeTextX,freeRangeTextY,freeRangeTextAlign);}}

/**
 * Places the text so that it ends 10 px left of x 176, ignoring freeRangeTextX.
 */
private void drawFreeRangeText(GraphicsHelper gh,int align){if(null!=freeRangeText){gh.setFont(paintMenuItemFont);int w=gh.getFont().stringWidth(freeRangeText);gh.getFont().setCurrentColor(hfontDefaultIndex);gh.drawText(freeRangeText,176-w-10,freeRangeTextY,align);}}

/**
 * Header text is centred in the title font and header colour; main text starts at TEXT_X plus
 * extra_x or is centred, and records the last draw position. Any exception is logged and swallowed
 * so one item cannot stop the rest of the paint.
 */
private void drawTextByteArray(GraphicsHelper gh,Graphics g,boolean usingDefaultFont,boolean inHeaderSection,boolean inMainSection,int currentMenuY,int curItem,Object obj,int x,int h,Item item,MAM mam)
{
try
{
int extra_x;
if(item.isFlagSet(ITEM_FLAG_DRAW_TO_RIGHT_OF_NEXT_IMAGE))
{
extra_x=nextItemWidthFor_ITEM_FLAG_DRAW_TO_RIGHT_OF_NEXT_IMAGE(curItem)+4;
}else{extra_x=0;}
int textHOffset=0;
int drawTextWidth=0;
byte[] b=(byte[])obj;
if(item.isFlagSet(ITEM_FLAG_TEXT_LEFT))
{
textHOffset=TEXT_X+extra_x;
}else{
textHOffset=gh.WIDTH/2-gh.textWidth(b)/2;
}
gh.getFont().setCurrentColor(hfontDefaultIndex);
if(curItem==highlightPtr)
{
// Only items with an action get the highlight colour and the selection sprite; a highlighted item
// without one stays in the default colour.
if(isSelectableItem(curItem))
{
gh.getFont().setCurrentColor(hfontHighlightIndex);
if(sprSelectionHandle!=-1)
{
Sprite sprSelection=mam.getSpriteRefFromHandle(sprSelectionHandle);
// The selection sprite sits left of the text at mid-line, shifted by the offsets from
// OptionsViscount.
if(sprSelection!=null){sprSelection.setPos(textHOffset-sprSelection.lcduiImage.getWidth()+OptionsViscount.getSelectionSpriteOffsetX(),currentMenuY+gh.getFontHeight()/2+OptionsViscount.getSelectionSpriteOffsetY());}
}
}
}else{
gh.getFont().setCurrentColor(hfontDefaultIndex);
}
if(inHeaderSection)
{
if(paintTitleFont!=null)
{
gh.setFont(paintTitleFont);
gh.getFont().setCurrentColor(hfontHeaderDefaultIndex);
}
gh.drawText(b,gh.WIDTH/2,currentMenuY,g.HCENTER);
System.out.println(" >> ");
}else if(inMainSection)
{
drawTextWidth=gh.drawText(b,textHOffset,currentMenuY,g.LEFT);
System.out.println(">>");
// Takes bits 10 to 17 of drawText's return as the width; a return of 0x6400 gives 25.
lastDrawTextWidth=((drawTextWidth>>10)&0xff);
lastDrawMenuY=currentMenuY;
lastDrawMenuX=TEXT_X+textHOffset;
}
}catch(Exception e){Util.out("error in DrawTBA:) "+e);}
}

void displayRuntimeStats(GraphicsHelper gh)
{
}

public int getHighlightPtr(){return highlightPtr;}

/*
Sets the selection ptr on this menu, preventing choices that are not highlightable.
*/

public int setHighlightPtr(int hp)
{
// An empty list leaves the highlight unchanged.
int size=items.size();
if(size<=0){return highlightPtr;}

int lowestHighlightableItemIndex=-1;
int highestHighlightableItemIndex=-1;
for(int i=0;i<size;i+=1)
{
if(isHighlightableItem(i))
{
if(lowestHighlightableItemIndex==-1){lowestHighlightableItemIndex=i;}
if(i>highestHighlightableItemIndex){highestHighlightableItemIndex=i;}
}
}
// Requests beyond the highlightable range clamp to its nearest end; going below the lowest also
// resets the scroll to the top. With items 2 to 6 highlightable, a request for 9 becomes 6.
boolean requestedItemOutOfRange=(hp>highestHighlightableItemIndex)||(hp<lowestHighlightableItemIndex);
if(requestedItemOutOfRange)
{
int newHP=-1;
if(hp>highestHighlightableItemIndex)
{
newHP=highestHighlightableItemIndex;
fixScroll(true);
}else{
newHP=lowestHighlightableItemIndex;
fixScroll(false);
scrollPixels=0;
}
hp=newHP;
}
boolean increasing=hp>highlightPtr;
// If the current item still needs scrolling to be fully visible, this call only scrolls and keeps
// the highlight; the move happens on a later call once no scroll is needed.
if(isHighlightableItem(highlightPtr))
{
if(fixScroll(increasing))
{
return highlightPtr;
}
}
try
{
// Negative requests wrap from the end, and the modulo wraps ones past the end.
while(hp<0){hp+=size;}
int explicitChoiceHP=hp%size;
if(isHighlightableItem(explicitChoiceHP))
{
highlightPtr=explicitChoiceHP;
return highlightPtr;
}
int oldHP=highlightPtr;
//search in the direction requested for a highlightable item
int increment=increasing?1:-1;	//direction to search
int numExamined=0;
// Otherwise steps in the direction of travel, wrapping, over at most size items; if none qualifies
// the old highlight is restored.
highlightPtr=explicitChoiceHP;
while(numExamined<size)
{
numExamined+=1;
if(isHighlightableItem(highlightPtr))
{
return highlightPtr;
}
highlightPtr=(highlightPtr+increment+size)%size;
}
highlightPtr=oldHP;
return highlightPtr;
}finally
{
// Runs on every return from the try block, so the scroll always follows the final highlight.
fixScroll(increasing);
}
}

/**
 * True only for indexes inside the main-section bounds whose item lacks NO_HIGHLIGHT.
 */
private boolean isHighlightableItem(int hp)
{
//the item is in the main menu section & does not have flagNoHighlight set
if(hp<0){return false;}
if(hp>=items.size()){return false;}
if(hp>=firstMainSectionItemPtr&&hp<=lastMainSectionItemPtr)
{
Item menuItem=(Item)items.elementAt(hp);
if(menuItem.isFlagSet(ITEM_FLAG_NO_HIGHLIGHT)){return false;}
return true;
}else
{
return false;
}
}

private boolean isSelectableItem(int hp)
{
//the item is in the main menu section, does not have flagNoHighlight set,
//and has an action
if(!isHighlightableItem(hp)){return false;}
Item item=(Item)items.elementAt(hp);
if(null==item.action){return false;}
return true;
}

/**
 * Finds the highlighted item's offset by summing heights from the header boundary up to it, then
 * measures how far its bottom (moving down) or top (moving up) lies outside the band. Without
 * KEEP_SCROLLING the step is capped at a third of the band: a 150 px band with 70 px overflow
 * scrolls 50 now. Returns true whenever a scroll was needed.
 */
private boolean fixScroll(boolean increasing)
{
final int mainAreaHeight=menuBottomY-(TEXT_Y+totalHeaderSectionHeight);
int maxScroll=mainAreaHeight/3;
int pixelOffset=0;
boolean headerLimitReached=false;
for(int i=0;i<highlightPtr;i+=1)
{
Item temp=(Item)items.elementAt(i);
if(temp.item==headerBoundary){headerLimitReached=true;}
if(headerLimitReached){pixelOffset+=temp.getHeight();}
}
Item item=(Item)items.elementAt(highlightPtr);
int delta;
if(increasing)
{
int bottomEdge=(TEXT_Y+totalHeaderSectionHeight+pixelOffset+(item.getHeight()))+scrollPixels+4;
// For screen ids 161 and 67 the edge is pushed 20 px further, so scrolling starts earlier.
if(screenID==161||screenID==67)
{
bottomEdge+=20;
}
if(bottomEdge>menuBottomY)
{
delta=-(bottomEdge-menuBottomY);
}else{
delta=0;
}
}else{
//decreasing
int headerAreaBottom=TEXT_Y+totalHeaderSectionHeight;
int topEdge=(headerAreaBottom+pixelOffset)+scrollPixels;
if(screenID==161||screenID==67)
{
topEdge-=20;
}
if(topEdge<headerAreaBottom)
{
delta=headerAreaBottom-topEdge;
}else{
delta=0;
}
}
if(0==delta){return false;}
if((flags&FLAG_KEEP_SCROLLING_UNTIL_SELECTION_VISIBLE)!=0)
{
scrollPixels+=delta;
}else{
if(delta<-maxScroll)
{
scrollPixels-=maxScroll;
}else if(delta>maxScroll)
{
scrollPixels+=maxScroll;
}else
{
scrollPixels+=delta;
}
}
// Clamps so content never moves below its start or scrolls past its full height.
if(scrollPixels>0){scrollPixels=0;}
if(scrollPixels<-totalMainSectionHeight){scrollPixels=-totalMainSectionHeight;}
return true;
}

/**
 * Returns the highlighted item's action, falling back to defaultAction when it has none, or null
 * when the highlight is out of range.
 */
public Action getActiveAction()
{
int hp=getHighlightPtr();
if(hp<0||hp>=items.size())
{
return null;
}else{
Item item=(Item)items.elementAt(hp);
Action action=item.action;
if(null!=action){return action;}else{return defaultAction;}
}
}

public boolean handleKeyPress(int keyCode,KeyMaster km)
{
// Records the key code in RealioCanvas.debug; every path returns false.
RealioCanvas.debug="keyCode = "+keyCode;
final int hp=getHighlightPtr();
if(hp>=0&&hp<items.size())
{
Item myItem=(Item)items.elementAt(hp);
if(myItem==null)return false;
return false;
}
return false;
}

public Item getItem(int idx){return (Item)items.elementAt(idx);}

public String getInputValueByKey(int id){int count=items.size();for(int i=0;i<count;i+=1){Item temp=(Item)items.elementAt(i);Object obj=temp.item;}return "";}

public void clearField(int id){int count=items.size();for(int i=0;i<count;i+=1){Item temp=(Item)items.elementAt(i);Object obj=temp.item;}}

public void setFlag(int flag){flags|=flag;}
/**
 * True when any of the given bits is set.
 */
public boolean isFlagSet(int flag){return((flags&flag)>0);}

public void setLSK(String lsk,Action act)
{
LSKText=lsk;
LSKAction=act;
}

public boolean hasLSK()
{
// Reports only whether a soft-key sprite frame is set, not whether text is set.
return lskSpriteFrame>-1;
}

public String getRSKText()
{
return RSKText;
}
public String getLSKText()
{
return LSKText;
}

public void setRSKSpriteFrame(int rsk,Action act)
{
rskSpriteFrame=rsk;
RSKAction=act;
}

public void setLSKSpriteFrame(int lsk,Action act)
{
lskSpriteFrame=lsk;
LSKAction=act;
}

public void setRSK(String rsk,Action act)
{
RSKText=rsk;
RSKAction=act;
}

public void setSoftKeySprite(Sprite skSprite){sprSoftKey=skSprite;}

public void setLSKSpriteFrame(int frame){lskSpriteFrame=frame;}

public void setRSKSpriteFrame(int frame){rskSpriteFrame=frame;}

public void setSoftkeyHeight(int h){softkeyHeight=h;}

public void setPopUpType(int type){popUpType=type;}

public int getPopUpType(){return popUpType;}

public void setFreeRangeText(String str,int x,int y){freeRangeText=str;freeRangeTextX=x;freeRangeTextY=y;freeRangeTextAlign=Graphics.TOP|Graphics.LEFT;}

public void setFreeRangeText(String str,int x,int y,int align){setFreeRangeText(str,x,y);freeRangeTextAlign=align;}

public void moveDecorations(MAM mam)
{
int size=decorations.size();
for(int i=0;i<size;i+=1)
{
final Integer sprHandle=(Integer)decorations.elementAt(i);
final Sprite spr=mam.getSpriteRefFromHandle(sprHandle.intValue());
if(spr!=null){spr.move();}
}
}

public void setFontSpacing(int titleSpacing,int menuSpacing,int chatSpacing){titleFontLineSpacing=titleSpacing;menuFontLineSpacing=menuSpacing;chatFontLineSpacing=chatSpacing;hfontLineSpacing[FONT_TYPE_TITLE]=titleSpacing;hfontLineSpacing[FONT_TYPE_MENU]=menuSpacing;hfontLineSpacing[FONT_TYPE_CHAT]=chatSpacing;}

/**
 * Base height of the mapped font plus the type's spacing; a 14 px menu font with spacing -2 gives
 * 12. Spacing comes from hfontLineSpacing, filled only by setFontSpacing, so it is 0 until then
 * even though menuFontLineSpacing starts at -2.
 */
public int getFontHeight(int fontType)
{
return hfontBaseSizes[hfontMapping[fontType]]+hfontLineSpacing[fontType];
}

private HFont getFontRef(int fontType)
{
return hfontRefs[hfontMapping[fontType]];
}

public void setChatTextColor(int hfontChatTextColor){this.hfontChatTextColor=hfontChatTextColor;}

public void setBannerText(int color,String text,Image bannerImage)
{
hfontBannerTextColor=color;
bannerText=text;
standardBannerBackground=bannerImage;
if(bannerImage==null){Util.out(">>>>WARNING NULL BANNER IMAGE");}
}

public void setInfoBannerText(int color,String text,Image bkd)
{
hfontInfoBannerTextColor=color;
infoBannerText=text;
infoBannerBackground=bkd;
}

public void setChatTextArea(Vector msgVector,int textColorIndex)
{
chatTextVector=msgVector;
}

/**
 * -1 disables the timeout; any other value sets the deadline that many milliseconds from now, and
 * lengthOfTimeout keeps the value given.
 */
public void setDefaultActionTimeout(long millis)
{
if(millis==-1){
defaultActionTimeout=-1;
}else{
defaultActionTimeout=System.currentTimeMillis()+millis;
}
lengthOfTimeout=millis;
}

public long getDefaultActionTimeout(){return defaultActionTimeout;}

/**
 * Destroys and clears the shared scene while holding the caller's mutex; the garbage-collection
 * request comes after the lock is released, and only when a scene existed.
 */
public static void destroyScene(Object mutex)
{
boolean doGC=false;
synchronized(mutex)
{
if(scene!=null){scene.destroy();scene=null;doGC=true;}
}
if(doGC){Util.maybeGC();}
}

/**
 * Width of the following item when it is a MenuTextImage, otherwise 0; the last item and negative
 * indexes give 0.
 */
private int nextItemWidthFor_ITEM_FLAG_DRAW_TO_RIGHT_OF_NEXT_IMAGE(int i)
{
int width=0;
if(null==items){return 0;}
if(i<0){return 0;}
if(i+1>=items.size()){return 0;}
Item nextItem=(Item)items.elementAt(i+1);
Object nextObj=nextItem.item;
if(nextObj instanceof MenuTextImage)
{
width=((MenuTextImage)nextObj).getWidth();
return width;
}
return 0;
}
}

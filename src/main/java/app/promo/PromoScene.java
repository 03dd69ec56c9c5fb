/*
 * Runs a promo quiz screen: it shows one randomly chosen page card and six answer buttons, and the
 * player must pick the button whose text names that page's item. The first construction reads two
 * encrypted tab-separated tables into static sparse arrays, items first and then pages, because
 * each page row looks up its items by id. onLoad() must run before update(), draw(), onTouch() or
 * onDestroy(), since it creates the buttons, the tiles and currentCard. Each frame, update() moves
 * the card through its state machine using a pending nextState, and draw() renders the card, the
 * title, the badge, the buttons and the text lines. Button presses go to the host as result 1
 * (play) or result 2 (correct answer), or close the screen.
 */
package app.promo;

import android.content.SharedPreferences;
import android.graphics.PointF;
import android.opengl.GLES20;
import android.opengl.Matrix;
import android.util.SparseArray;

import app.anim.AnimationGroup;
import app.anim.AnimationState;
import app.anim.PlaybackSequence;
import app.anim.TweenAnimation;
import app.audio.SoundManager;
import app.font.TextLayout;
import app.graphics.atlas.Camera;
import app.graphics.atlas.ShaderProgram;
import app.graphics.atlas.Sprite;
import app.graphics.atlas.TextureManager;
import app.menu.GameScene;
import app.puzzle.AppSettings;
import app.puzzle.StringTable;
import app.resources.IntRect;
import app.resources.Layout;
import app.resources.Units;
import app.ui.screen.Alignment;
import app.ui.screen.ToggleButton;
import app.ui.screen.TouchNode;
import app.ui.lang.GameException;

import common.lang.text.util.PathUtil;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import mobi.nullkm.logopuzzle.R;
import mobi.tepexob.gamelib.GLView;

/**
 * Quiz screen built on BaseScreen; the host GameScene receives results through handleResult.
 */
public class PromoScene extends BaseScreen {

    /**
     * Card touch area, built in onLoad: full screen width, covering the gap between the title
     * block and the answer panel, with 1 pixel of slack above and below.
     */
    public IntRect hitRect;
    
    /**
     * Exactly six answer buttons at index row * 2 + col; onTouch, update and draw all loop over
     * indices 0 to 5.
     */
    public ToggleButton[] buttons;
    public final ToggleButton playButton;
    
    public final Sprite titleSprite;
    public final Sprite subtitleSprite;
    /**
     * Channel 0 drives the badge width and channel 1 drives its rotation angle in draw().
     */
    public final AnimationGroup badgeAnim;
    
    public PromoCard currentCard;
    /**
     * Top edge of the play and close button row: screen height minus the button height computed in
     * the constructor.
     */
    public final float bottomY;
    public Sprite leftTile;
    public Sprite rightTile;
    
    /**
     * Static, so every construction overwrites it with 2% of the current screen height; the layout
     * math in onLoad and draw reads it.
     */
    public static float margin;
    public final ToggleButton closeButton;
    /**
     * Phase passed to shader program 5; update() keeps it cycling roughly through 0 to 1 every
     * 1500 ms.
     */
    public float time = 0.0f;
    public final Sprite badgeSprite;
    public final PointF badgePos = new PointF();
    /**
     * Screen y of the card, set in onLoad; the card's posY is added to it when drawing.
     */
    public float cardY;
    /**
     * Offset of the darkening pass drawn under each text line, in both x and y.
     */
    public final float textShadowOffset;
    
    /**
     * Only these page ids can be drawn in onLoad(). Each must exist in the pages file, or
     * pagesById.get returns null and layout fails on page.item.
     */
    public static final int[] pageIds = new int[] {21, 44, 49, 52, 58, 59, 65, 78};
    /**
     * Page chosen for this showing; its item's name is the correct answer.
     */
    public PromoPage currentPage;
    /**
     * Top of the three-row answer panel, equal to bottomY minus panelHeight.
     */
    public float panelTop;
    public final TextLayout[] pageTexts;
    /**
     * Answer panel height after the 0.8 factor applied in onLoad.
     */
    public float panelHeight;
    /**
     * Y just below the title and optional subtitle; draw() stacks the text lines downward from
     * here.
     */
    public float contentBottom;
    
    // placeholder key values
    public static final int[] decryptKeys = new int[] {0x00000000, 0x00000000, 0x00000000, 0x00000000};
    /**
     * Items keyed by id, filled once and shared by every instance; PromoPage rows look up their
     * items here.
     */
    public static final SparseArray<PromoItem> itemsById = new SparseArray<>();
    /**
     * Pages keyed by id, filled once after itemsById.
     */
    public static final SparseArray<PromoPage> pagesById = new SparseArray<>();
    /**
     * Set only after both tables parse, so later constructions skip the file reads and reuse the
     * static maps.
     */
    public static boolean pagesLoaded = false;
    
    /**
     * Builds the fixed sprites and the badge animation, loads the tables on first use, and creates
     * the play and close buttons and the bullet text lines; onLoad() does the per-showing layout.
     */
    public PromoScene(GameScene host) {
        super(host, "Promo_CQ/swirl");
        // Margin is 2% of screen height, for example 38.4 for a 1920-pixel-tall screen.
        margin = GLView.screenHeight * 0.02f;
        
        int iconTex = TextureManager.loadAjpTexture("Promo_CQ/new_icon");
        Sprite badge = Sprite.create();
        badge.setTextureAtlas(iconTex, 0);
        badgeSprite = badge;
        
        // Width starts at zero; update() sets it from badge channel 0 on every frame.
        badgeSprite.setWidth(0.0f);
        float badgeMaxWidth = GLView.screenWidth * 0.2f;
        
        // Width channel: the value list has one more entry than the list of time fractions, rising
        // from 0 to badgeMaxWidth, holding, then falling back to 0 over a 2000 ms cycle.
        AnimationGroup group = new AnimationGroup();
        group.setAnimation(0, new PlaybackSequence(
                new float[] { 0.0f, badgeMaxWidth, badgeMaxWidth, 0.0f },
                new double[] { 0.1, 0.9, 1.0 },
                2000, true));
        // Angle channel: stays at 0 at both ends and swings between +10 and -10 in the middle of
        // the same 2000 ms cycle.
        group.setAnimation(1, new PlaybackSequence(
                new float[] { 0.0f, 0.0f, 10.0f, -10.0f, 10.0f, -10.0f, 0.0f, 0.0f },
                new double[] { 0.1, 0.2, 0.4, 0.6, 0.8, 0.9, 1.0 },
                2000, true));
        badgeAnim = group;
        
        // One atlas holds both the title (frame 0) and the subtitle (frame 1).
        int titleTex = TextureManager.loadAjpTexture("Promo_CQ/ttl2");
        Sprite title = new Sprite(0.0f, 0.0f);
        title.setTextureAtlas(titleTex, 0);
        titleSprite = title;
        titleSprite.setWidth(GLView.screenWidth);
        
        // The subtitle is shown only on tall screens. For example, 1920/1080 = 1.78 qualifies,
        // while 1280/800 = 1.6 does not. onLoad() and draw() both check subtitleSprite for null.
        float ratio = (float)GLView.screenHeight / GLView.screenWidth;
        if (ratio >= 1.75f) {
            Sprite sub = new Sprite(0.0f, 0.0f);
            sub.setTextureAtlas(titleTex, 1);
            subtitleSprite = sub;
            subtitleSprite.setWidth(GLView.screenWidth);
        } else {
            subtitleSprite = null;
        }
        
        // Table load. Each file is read, decrypted, decoded to text and split into rows;
        // GLView.quit(false) is called when any of these steps fails.
        if (!pagesLoaded) {
            double squared = Math.pow(
                    Integer.parseInt("0A", 16),
                    2.0);
            // The items file name is a number formatted to three digits with a leading-zero pad.
            String assetName = PathUtil.builder("Promo_CQ/").append(String.format("%03d", (int)squared)).append(".ajp").toString();
            byte[] data = Units.readFileOrNull(assetName, 0);
            if (data == null) {
                GLView.quit(false);
            }
            data = Units.decrypt(data, decryptKeys[3]);
            if (data == null) {
                GLView.quit(false);
            }
            
            String csv = "";
            try {
                String charset = new StringBuilder("FTU").reverse().toString() + "-8";
                csv = new String(data, charset);
            } catch (UnsupportedEncodingException e) {
                GLView.quit(false);
            }
            
            // Row 0 is a header and is skipped; each later row becomes a PromoItem, and a repeated
            // id raises GameException(103, 1).
            String[] lines = csv.split("\n");
            for (int i = 1; i < lines.length; i++) {
                PromoItem item = new PromoItem(lines[i]);
                if (itemsById.indexOfKey(item.id) >= 0) {
                    throw new GameException(103, 1);
                }
                itemsById.put(item.id, item);
            }
            
            String id = "";
            // Prepends three zeros to build the pages file name.
            for (int i = 0; i < 3; i++) {
                id = PathUtil.prepend(id, "0");
            }
            
            assetName = "Promo_CQ/" + id + ".ajp";
            data = Units.readFileOrNull(assetName, 0);
            if (data == null) {
                GLView.quit(false);
            }
            data = Units.decrypt(data, decryptKeys[3]);
            if (data == null) {
                GLView.quit(false);
            }
            
            csv = "";
            try {
                String charset = new StringBuilder("T").append("U").reverse().append("F").toString() + "-8";
                csv = new String(data, charset);
            } catch (UnsupportedEncodingException e) {
                GLView.quit(false);
            }
            
            // Page rows are parsed after every item is in itemsById, because PromoPage resolves
            // both of its item ids during construction.
            lines = csv.split("\n");
            int linesCount = lines.length;
            for (int i = 1; i < linesCount; i++) {
                PromoPage page = new PromoPage(lines[i]);
                if (pagesById.indexOfKey(page.id) >= 0) {
                    // deliberately throws ArithmeticException on a duplicate page id
                    int crash = 1 / 0;
                }
                pagesById.put(page.id, page);
            }
            
            // Reached only if both loops finish; an exception in either loop leaves this false.
            pagesLoaded = true;
        }
        
        // Each bottom button takes half of 90% of the width; for a 1080-wide screen, btnW = (1080
        // - 108) / 2 = 486 and btnH = 486 * 0.296875 ≈ 144.3.
        float btnW = ((float)GLView.screenWidth - GLView.screenWidth / 10) / 2.0f;
        float btnH = 0.296875f * btnW;
        String playIcon = getPlayIcon();
        
        // For example, 1920 - 144.3 ≈ 1775.7 on a 1080x1920 screen.
        bottomY = GLView.screenHeight - btnH;
        
        ToggleButton tb = ToggleButton.createLabeled(this, btnW, btnH, 0.0f);
        tb.setColoredSprite(0, 0, 0, 0);
        playButton = tb.setIcon(playIcon, 0);
        // dragCorrection serves as the on-screen position: the play button sits at the right end
        // of the bottom row.
        playButton.dragCorrection.set(GLView.screenWidth - btnW, bottomY);
        
        tb = ToggleButton.createLabeled(this, btnW, btnH, 0.0f);
        tb.setColoredSprite(0, 0, 0, 0);
        closeButton = tb.setIcon("Promos/close", 0, 0xFFFFFF);
        // The close button sits at the left end of the same bottom row.
        closeButton.dragCorrection.set(0.0f, bottomY);
        
        // Entry 0 of quizLines is skipped. Each remaining string becomes a bulleted line fitted
        // to 96% of the screen width.
        int textCount = StringTable.quizLines.length - 1;
        pageTexts = new TextLayout[textCount];
        // Collects the smallest fit scale so every bullet line is drawn at the same text size,
        // even when only one long line needed shrinking.
        float minScale = Float.MAX_VALUE;
        for (int i = 0; i < textCount; i++) {
            String bullet = PathUtil.builder("● ").append(StringTable.quizLines[i + 1]).toString();
            TextLayout tl = TextLayout.fitToBox(bullet, 0, 
                    GLView.screenWidth * 0.96f, GLView.screenHeight, 1);
            // Bullet text is drawn in opaque orange.
            GLView.MyStringSetColor(tl.nativeHandle, 0xFFFF8000);
            pageTexts[i] = tl;
            minScale = Math.min(minScale, pageTexts[i].scale);
        }
        for (int i = 0; i < textCount; i++) {
            pageTexts[i].setScale(minScale);
        }
        
        // The shadow offset is 5% of the last line's total height, for example 2 pixels for a
        // 40-pixel line.
        textShadowOffset = pageTexts[pageTexts.length - 1].getTotalHeight() * 0.05f;
    }
    
    /**
     * Play sends result 1 to the host and close calls close(). Any other button is an answer; its
     * tag is compared with the card's item name after stripping hyphens and spaces and ignoring
     * case, so "Foo-Bar" matches "foo bar".
     */
    @Override
    public void onEvent(TouchNode touchNode, int id) {
        if (touchNode instanceof ToggleButton) {
            ToggleButton btn = (ToggleButton)touchNode;
            if (btn == playButton) {
                host.handleResult(this, 1);
            } else if (btn == closeButton) {
                close();
            } else {
                String tag = (String)btn.tag;
                if (tag.replaceAll("[- ]", "").equalsIgnoreCase(
                        currentCard.page.item.name.replaceAll("[- ]", ""))) {
                    SoundManager.play(8);
                    // A correct pick plays sound 8 and reports result 2 to the host.
                    host.handleResult(this, 2);
                } else {
                    // A wrong pick fades the button and disables it so it cannot be chosen again,
                    // but only from states 50 or 52; sound 7 plays either way.
                    if (btn.touchEnabled && btn.enabled) {
                        int state = btn.state;
                        if (state == 50 || state == 52) {
                            btn.nextState = 51;
                            btn.fadeOutAnim.reset();
                            btn.enabled = false;
                        }
                    }
                    SoundManager.play(7);
                }
            }
        }
    }
    
    /**
     * Input is handled only in phase 1. The play and close buttons get the first chance at each
     * event; answer buttons come next; anything left over may drive the card zoom.
     */
    @Override
    public void onTouch(int eventType, float x, float y) {
        if (phase != 1) {
            return;
        }
        if (playButton.handleTouch(eventType, x, y)) {
            return;
        }
        if (closeButton.handleTouch(eventType, x, y)) {
            return;
        }
        if (eventType != 0) {
            // A release (type 1) goes only to the answer button that took the press, so releasing
            // over a different button does not trigger it.
            if (eventType == 1 && TouchNode.pressedNode != null) {
                for (int i = 0; i < 6; i++) {
                    if (TouchNode.pressedNode == buttons[i]) {
                        buttons[i].handleTouch(eventType, x, y);
                        return;
                    }
                }
            }
        } else {
            // A press (type 0) is offered to each answer button in turn and stops at the first one
            // that takes it.
            for (int i = 0; i < 6; i++) {
                if (buttons[i].handleTouch(eventType, x, y)) {
                    return;
                }
            }
        }
        
        IntRect rect = hitRect;
        // only presses inside the card area zoom the card; a release anywhere returns it
        if (eventType == 0 && (rect.x >= x || rect.x + rect.width < x ||
                rect.y >= y || rect.y + rect.height < y)) {
            return;
        }
        
        PromoCard card = currentCard;
        // Zoom responds only while the card is idle in state 2. Press zooms to maxZoom, which
        // makes the card screen-wide, and release returns it to 1.
        if (card == null || card.state != 2) {
            return;
        }
        if (eventType == 0) {
            card.tweenScale(PromoCard.maxZoom);
        } else if (eventType == 1) {
            card.tweenScale(1.0f);
        }
    }
    
    /**
     * Draws back to front: the card and its background, the title, the panel tiles, the badge and
     * answer buttons through shader 5, the text lines, and finally the play and close buttons on
     * top. Shader 5 must be replaced with ShaderProgram.index before the text is drawn.
     */
    @Override
    public void draw(boolean dirty) {
        if (currentCard != null) {
            float sx = Layout.originX;
            float sy = cardY;
            PromoCard card = currentCard;
            // An unflipped card is drawn under the shadow camera, so shake rotation and zoom
            // apply. The gradient and scene move by half the shake offset while the card and
            // shadow move by the full offset, which gives depth.
            if (!card.isFlipped) {
                GLView.pushCamera(PromoCard.shadowCamera);
                float offX = PromoCard.offsetX * 0.5f;
                float offY = PromoCard.offsetY * 0.5f;
                GLView.Sprite2DDraw(PromoCard.gradientSprite.handle, sx + offX, sy + offY);
                
                float offScene = PromoCard.sceneOffset + sy;
                GLView.Sprite2DDraw(PromoCard.sceneSprite.handle, sx + PromoCard.offsetX * 0.5f, 
                        offScene + PromoCard.offsetY * 0.5f);
                
                card.shadow.draw(sx + PromoCard.offsetX, sy + PromoCard.offsetY);
                
                int state = card.state;
                // In states -1 and 0 the card is hidden and only its background shows; popCamera
                // runs on both branches to keep the camera push and pop balanced.
                if (state == -1 || state == 0) {
                    GLView.popCamera();
                } else {
                    GLView.Sprite2DDraw(card.cardSprite.handle, 
                            sx + PromoCard.offsetX, sy + card.posY + PromoCard.offsetY);
                    GLView.popCamera();
                }
            } else {
                // A flipped card is drawn with no camera and no background.
                card.shadow.draw(sx + PromoCard.offsetX, sy + PromoCard.offsetY);
                GLView.Sprite2DDraw(card.cardSprite.handle, 
                        sx + PromoCard.offsetX, sy + card.posY + PromoCard.offsetY);
            }
        }
        
        GLView.Sprite2DDraw(titleSprite.handle, 0.0f, 0.0f);
        if (subtitleSprite != null) {
            float subY = titleSprite.getScaledHeight();
            GLView.Sprite2DDraw(subtitleSprite.handle, 0.0f, subY);
        }
        
        // Both tiles share one x and y and differ only in their constructor arguments and in the
        // mirrored order of their vertex colours.
        float tileY = bottomY + (-margin / 2.0f);
        GLView.Sprite2DDraw(leftTile.handle, Layout.originX, tileY);
        GLView.Sprite2DDraw(rightTile.handle, Layout.originX, tileY);
        
        // Shader 5 takes the time and two parameters; for the badge they are the screen width and
        // 0.
        ShaderProgram.useProgram(5);
        GLView.ProgramSetTime(time);
        GLView.ProgramSetParam1(GLView.screenWidth);
        GLView.ProgramSetParam2(0.0f);
        
        GLView.Sprite2DDrawRot(badgeSprite.handle, badgePos.x, badgePos.y, badgeAnim.getValue(1));
        
        for (int i = 0; i < 6; i++) {
            ToggleButton btn = buttons[i];
            if (dirty) {
                btn.clipToRect = false;
            }
            // Each button gets the negated position as shader parameters and is then drawn at the
            // origin.
            GLView.ProgramSetParam1(-btn.dragCorrection.x);
            GLView.ProgramSetParam2(-btn.dragCorrection.y);
            btn.dragTo(0.0f, 0.0f);
        }
        
        ShaderProgram.useProgram(ShaderProgram.index);
        
        if (pageTexts != null) {
            float leftMargin = GLView.screenWidth * 0.02f;
            int count = pageTexts.length;
            float lineHeight = pageTexts[0].getLineHeight();
            float yPos = contentBottom + lineHeight * count;
            
            for (int i = count - 1; i >= 0; i--) {
                yPos -= lineHeight;
                // text shadow pass
                GLES20.glBlendFunc(GLES20.GL_ZERO, GLES20.GL_ONE_MINUS_SRC_ALPHA);
                pageTexts[i].draw(leftMargin + textShadowOffset, yPos + textShadowOffset, 0, 4);
                TextureManager.setBlendNormal();
                pageTexts[i].draw(leftMargin, yPos, 0, 4);
            }
        }
        
        playButton.dragTo(0.0f, 0.0f);
        closeButton.dragTo(0.0f, 0.0f);
    }
    
    /**
     * Runs for each showing. It sizes the answer panel and the card gap, picks a random page,
     * builds the card, picks five distractor names and lays out the six answer buttons.
     */
    @Override
    public void onLoad() {
        float offset0 = Alignment.offsetFor(0);
        float offset1 = Alignment.offsetFor(1);
        float offset2 = Alignment.offsetFor(1);
        float steps = Alignment.codeFor(1);
        float margin2 = margin * 2.0f;
        float rowHeight = (offset2 - margin2) / (steps) * 1.2f;
        // The panel takes the larger of two height estimates and is then shrunk to 80%.
        panelHeight = Math.max(offset0 + margin + offset1,
                (rowHeight + margin) * 3.0f - margin);
        
        panelHeight *= 0.8f;
        panelTop = bottomY - panelHeight;
        
        float titleH = titleSprite.getScaledHeight();
        float subH = subtitleSprite != null ? subtitleSprite.getScaledHeight() : 0.0f;
        // Zero subtitle height is used when the screen was too short for a subtitle.
        contentBottom = titleH + subH;
        
        float tileW = GLView.screenWidth / 2.0f;
        float panelH = panelHeight - margin2;
        float tileTall = panelH + margin;
        // The card gap runs from one margin above contentBottom down to the top of the panel area.
        float tileY = contentBottom - margin;
        float tileH = (bottomY - margin - panelH) - tileY;
        
        Sprite left = new Sprite(1.0f, 1.0f);
        left.setColorsAt(tileW, tileTall, new int[] { 0xFF000080, 0xFF000040, 0xFF000080, 0xFF000040 });
        leftTile = left;
        
        Sprite right = new Sprite(0.0f, 1.0f);
        right.setColorsAt(tileW, tileTall, new int[] { 0xFF000040, 0xFF000080, 0xFF000040, 0xFF000080 });
        rightTile = right;
        
        // Places the card about 61% of the way down the gap; for example, tileY 400 and tileH 1000
        // give cardY ≈ 1010.1.
        cardY = tileH * 0.6101377f + tileY;
        
        // Badge centre: 90% across the screen, and half the maximum badge width below
        // contentBottom.
        float badgeX = GLView.screenWidth - 0.1f * GLView.screenWidth;
        float badgeW = GLView.screenWidth * 0.2f;
        badgePos.set(badgeX, contentBottom + badgeW / 2.0f);
        
        // Restarts the badge cycle on each showing.
        badgeAnim.reset();
        
        hitRect = new IntRect(0.0f, tileY - 1.0f, GLView.screenWidth, tileH + 2.0f);
        
        // The clock seed only affects which page is chosen; the random generator is reseeded from
        // the page id right after.
        GLView.random.setSeed(System.currentTimeMillis());
        int pageIndex = GLView.random.nextInt(pageIds.length);
        int pageId = pageIds[pageIndex];
        
        PromoPage page = pagesById.get(pageId);
        currentPage = page;
        
        PromoCard card = new PromoCard(page, cardY, false);
        currentCard = card;
        
        int cardState = card.state;
        // A new card starts in state -1, so this always queues the flip-in that update() begins on
        // its next call.
        if (cardState == 0 || cardState == -1) {
            card.nextState = 1;
        }
        
        PromoItem item = page.item;
        int seed = page.id;
        // The seed is id cubed in int arithmetic, for example 78 * 78 * 78 = 474552, so the
        // distractors and button order repeat each time the same page comes up.
        GLView.random.setSeed(seed * seed * seed);
        
        ArrayList<PromoItem> items = new ArrayList<>();
        
        boolean isHidden = item.isHidden;
        boolean isFree = item.isFree;
        
        int sparseSize = itemsById.size();
        for (int i = 0; i < sparseSize; i++) {
            int key = itemsById.keyAt(i);
            PromoItem otherItem = itemsById.get(key);
            // Distractors must match the answer's isHidden and isFree flags; the answer item
            // itself is excluded by identity.
            if (otherItem != item && otherItem.isHidden == isHidden && otherItem.isFree == isFree) {
                items.add(otherItem);
            }
        }
        
        int[] linkedIds = item.linkedIds;
        for (int i = 0; i < linkedIds.length; i++) {
            int linkedId = linkedIds[i];
            int listSize = items.size();
            // The backward scan lets removals happen without skipping elements; items whose ids
            // the answer links to are dropped.
            while (--listSize >= 0) {
                if (items.get(listSize).id == linkedId) {
                    items.remove(listSize);
                }
            }
        }
        
        ArrayList<PromoItem> shuffled = new ArrayList<>();
        int count = items.size();
        // Draws random elements one by one into a new list; remove(Object) takes out the chosen
        // instance.
        for (int i = 0; i < count; i++) {
            int rand = GLView.random.nextInt(items.size());
            PromoItem selected = items.get(rand);
            shuffled.add(selected);
            items.remove(selected);
        }
        
        // In shuffled order, each item still in the list when its turn comes removes every item
        // whose id it links to.
        for (int i = 0; i < shuffled.size(); i++) {
            linkedIds = shuffled.get(i).linkedIds;
            for (int j = 0; j < linkedIds.length; j++) {
                int linkedId = linkedIds[j];
                int listSize = shuffled.size();
                while (--listSize >= 0) {
                    if (shuffled.get(listSize).id == linkedId) {
                        shuffled.remove(listSize);
                    }
                }
            }
        }
        
        ArrayList<String> names = new ArrayList<>();
        // The answer comes first, followed by the first five surviving distractors, so at least
        // five must remain.
        names.add(item.name);
        for (int i = 0; i < 5; i++) {
            names.add(shuffled.get(i).name);
        }
        
        // Reseeding restarts the same sequence, so which name lands on which button depends only
        // on the page id.
        GLView.random.setSeed(seed * seed * seed);
        
        // Each of the three rows is panelH / 3 tall, with the button at 80% of that height and
        // centred. For example, panelH 600 gives rows of 200, btnH 160 and btnY = 20 + margin.
        float btnH = (panelH / 3.0f) * 0.8f;
        float btnY = (panelH / 3.0f - btnH) / 2.0f + margin;
        float btnX = Layout.originX - margin;
        
        buttons = new ToggleButton[6];
        for (int row = 0; row < 3; row++) {
            for (int col = 0; col < 2; col++) {
                int idx = row * 2 + col;
                // Each cell takes a random remaining name and removes it, so the six names appear
                // once each and the answer lands in a random cell.
                int ni = GLView.random.nextInt(names.size());
                String name = names.get(ni);
                
                ToggleButton btn = ToggleButton.createPlain(this, btnX, btnH, 0.5f);
                btn.setSpriteOnly(R.drawable.btn235);
                // onEvent compares this tag with the card's item name.
                btn.tag = name;
                btn.setLabelFull(name, 0, -1.0f, 1, 0xFF000000, 0xFF800000, 0xFFF00000);
                buttons[idx] = btn;
                btn.actionId = idx;
                
                // Column 1 is shifted right by originX + margin; rows step down by panelH / 3 from
                // panelTop.
                float offX = (Layout.originX + margin) * col;
                float offY = panelTop + btnY + (panelH / 3.0f) * row;
                btn.dragCorrection.set(offX, offY);
                btn.setEnabled(true);
                
                names.remove(ni);
            }
        }
        
        // Layout.ready is set before the buttons are shown.
        Layout.ready = true;
        for (ToggleButton btn : buttons) {
            btn.show();
        }
        closeButton.show();
        playButton.show();
    }
    
    @Override
    public void onShow() {
        SoundManager.play(8);
    }
    
    /**
     * Plays sound 7 and hides the six answer buttons and both bottom buttons; it needs the buttons
     * array that onLoad creates.
     */
    @Override
    public void onHide() {
        SoundManager.play(7);
        for (ToggleButton btn : buttons) {
            btn.hide();
        }
        closeButton.hide();
        playButton.hide();
    }
    
    @Override
    public void onDestroy() {
        // textureId -1 means no texture was loaded. currentCard must be non-null here, which
        // onLoad guarantees.
        int texId = currentCard.textureId;
        if (texId != -1) {
            TextureManager.freeAtlas(texId);
        }
        currentCard = null;
    }
    
    @Override
    public int getSceneType() {
        return 3;
    }
    
    /**
     * Advances the shader time, applies any pending card transition, steps the current card state,
     * then updates the buttons and the badge.
     */
    @Override
    public void update(int frameTime) {
        // Once time passes 1 its whole part is dropped, for example 1.02 becomes 0.02; a 16 ms
        // frame then adds about 0.0107.
        if (time > 1.0f) {
            time -= (int)time;
        }
        time += frameTime / 1500.0f;
        
        PromoCard card = currentCard;
        
        int nextState = card.nextState;
        // A pending transition is applied exactly once: its animation is set up, state takes the
        // new value, and nextState returns to -1. Case 1 tweens y, alpha from 0 to 255 and scale
        // from 2 to 1 over 400 ms; case 3 tweens back toward the start values; case 2 snaps to the
        // end values; case 0 sets alpha and flipScale to startAlpha.
        if (nextState != -1) {
            switch (nextState) {
                case 1:
                    AnimationGroup flipIn = new AnimationGroup();
                    flipIn.setAnimation(3, new TweenAnimation(card.startY, card.endY, 400, 3));
                    flipIn.setAnimation(4, new TweenAnimation(card.startAlpha, card.endAlpha, 400, 1));
                    flipIn.setAnimation(0, new TweenAnimation(card.startScale, card.endScale, 400, 3));
                    card.flipAnim = flipIn;
                    
                    card.posY = card.startY;
                    card.alpha = card.startAlpha;
                    card.flipScale = card.startScale;
                    break;
                case 2:
                    card.posY = card.endY;
                    card.alpha = card.endAlpha;
                    card.flipScale = card.endScale;
                    break;
                case 3:
                    AnimationGroup flipOut = new AnimationGroup();
                    flipOut.setAnimation(3, new TweenAnimation(card.posY, card.startY, 400, 1));
                    flipOut.setAnimation(4, new TweenAnimation(card.alpha, card.startAlpha, 400, 3));
                    flipOut.setAnimation(0, new TweenAnimation(card.endScale, card.startScale, 400, 1));
                    card.flipAnim = flipOut;
                    break;
                case 0:
                    card.flipScale = card.alpha = card.startAlpha;
                    break;
            }
            card.state = card.nextState;
            card.nextState = -1;
            
            // The shadow is resynced after every transition so it matches the values just set.
            card.shadow.setAlpha(card.alpha);
            card.shadow.setScale(card.cardScale * card.flipScale);
        }
        
        int state = card.state;
        switch (state) {
            // Flip-in copies the tween channels each frame; when the tween finishes it queues
            // state 2, which is applied next frame.
            case 1:
                card.flipAnim.update(frameTime);
                card.alpha = (int)card.flipAnim.getValue(4);
                card.shadow.setAlpha(card.alpha);
                card.flipScale = card.flipAnim.getValue(0);
                card.shadow.setScale(card.cardScale * card.flipScale);
                card.posY = card.flipAnim.getValue(3);
                if (card.flipAnim.finished) {
                    card.nextState = 2;
                }
                break;
            // Flip-out mirrors flip-in and queues state 0, the hidden state, when done.
            case 3:
                card.flipAnim.update(frameTime);
                card.alpha = (int)card.flipAnim.getValue(4);
                card.shadow.setAlpha(card.alpha);
                card.flipScale = card.flipAnim.getValue(0);
                card.shadow.setScale(card.cardScale * card.flipScale);
                card.posY = card.flipAnim.getValue(3);
                if (card.flipAnim.finished) {
                    card.nextState = 0;
                }
                break;
            // Idle: the shake tween is chained so each new leg starts from the current offsets;
            // its angle and the zoom tween feed the shadow camera, whose matrix is rebuilt only
            // when one of them changes.
            case 2:
                if (PromoCard.shadowTween == null) {
                    card.startShake();
                }
                
                PromoCard.shadowTween.update(frameTime);
                PromoCard.offsetX = PromoCard.shadowTween.getValue(2);
                PromoCard.offsetY = PromoCard.shadowTween.getValue(3);
                float angle = PromoCard.shadowTween.getValue(1);
                if (PromoCard.shadowTween.finished) {
                    card.startShake();
                }
                
                float scale = card.tween.advance(frameTime);
                if (PromoCard.cameraAngle != angle || PromoCard.scale != scale) {
                    PromoCard.cameraAngle = angle;
                    PromoCard.scale = scale;
                    PromoCard.shadowCamera.scale(scale);
                    if (PromoCard.cameraAngle != PromoCard.shadowCamera.rotZ) {
                        PromoCard.shadowCamera.rotZ = PromoCard.cameraAngle;
                        Matrix.setRotateM(PromoCard.shadowCamera.rotationMtx, 0, PromoCard.cameraAngle, 0.0f, 0.0f, 1.0f);
                    }
                    PromoCard.shadowCamera.updateMatrix();
                }
                break;
        }
        
        // All six buttons must exist, as created by onLoad.
        for (int i = 0; i < 6; i++) {
            buttons[i].updateState(frameTime);
        }
        
        badgeAnim.update(frameTime);
        badgeSprite.setWidth(badgeAnim.getValue(0));
        
        playButton.updateState(frameTime);
        closeButton.updateState(frameTime);
    }
    
    /**
     * appPackageId() returns the characters in reverse, so they are reversed back here before
     * asking whether that package is installed.
     */
    @Override
    public final boolean isInstalled() {
        AppSettings ctx = AppSettings.context;
        StringBuilder sb = appPackageId();
        String packageId = sb.reverse().toString();
        return Units.isPackageInstalled(ctx, packageId);
    }
    
    /**
     * Returns a fresh builder on each call, so the caller's reverse() affects no one else.
     */
    public static StringBuilder appPackageId() {
        StringBuilder sb = new StringBuilder();
        sb.append("ziuqsrac");
        sb.append('.');
        sb.append("balpart");
        sb.append('.');
        sb.append("ibom");
        return sb;
    }
    
    /**
     * One page card and its shadow. The static fields are shared by every card, and each new card
     * overwrites maxZoom and shadowDistance.
     */
    public static class PromoCard {
        public final Sprite cardSprite;
        public float maxWidth;
        public final float startY;
        public final float endY;
        public final int startAlpha;
        public AnimationGroup flipAnim;
        public final float cardScale;
        public final PromoPage page;
        public final float startScale;
        public final float endScale;
        public final boolean isFlipped;
        /**
         * Vertical offset added to cardY when drawing; it runs from startY to 0 during flip-in.
         */
        public float posY;
        public float flipScale;
        public int alpha;
        /**
         * Zoom tween that update() advances in state 2; the constructor leaves it non-null.
         */
        public AnimationState tween;
        public final TextLayout label;
        public int state;
        public int nextState;
        public final int endAlpha;
        public final CardShadow shadow;
        public int textureId = -1;
        
        /**
         * Current zoom, shared by all cards. Its start value differs from 1, so the first card
         * builds a real tween toward 1.
         */
        public static float scale = 0.999f;
        
        /**
         * Largest shake offset radius, reset to 1% of the screen width by each new card.
         */
        public static float shadowDistance;
        /**
         * Current shake offset, written by update() from shadowTween channels 2 and 3.
         */
        public static float offsetX;
        public static float offsetY;
        
        public static float cameraAngle;
        public static Camera shadowCamera;
        
        public static float maxZoom;
        /**
         * Shake channels: 1 for angle, 2 for x and 3 for y; it is created lazily by startShake().
         */
        public static AnimationGroup shadowTween;
        /**
         * The background sprites and shadow camera are created by the first card only; the
         * gradient height comes from that card's cardY.
         */
        public static Sprite sceneSprite;
        public static Sprite gradientSprite;
        public static float sceneOffset;
        
        public PromoCard(PromoPage promoPage, float cardY, boolean isFlipped) {
            page = promoPage;
            this.isFlipped = isFlipped;
            
            // The texture name is the page id padded to three digits, for example id 21 gives
            // "Promo_CQ/021".
            textureId = TextureManager.loadAjpTexture("Promo_CQ/" + 
                    String.format("%03d", page.id));
            Sprite card = Sprite.create();
            card.setTextureAtlas(textureId, 0);
            cardSprite = card;
            
            // maxZoom must be set before tweenScale runs below, because it divides by it.
            if (isFlipped) {
                maxZoom = 1.0f;
                cardScale = 1.0f;
            } else {
                cardSprite.setScale(0.1f);
                
                maxWidth = GLView.screenWidth * 0.9f;
                // Width is proportional to this page's size relative to the largest page loaded.
                // For example, a page with ratio equal to maxRatio spans 90% of the screen.
                // maxZoom is then the zoom factor that makes the card screen-wide.
                float cardWidth = page.totalSize / page.zoom / PromoPage.maxRatio * maxWidth;
                cardSprite.setWidth(cardWidth);
                // For example, a 1080 screen with an 810-wide card gives maxZoom = 1080 / 810 ≈
                // 1.33.
                maxZoom = GLView.screenWidth / cardWidth;
                // Read back after setWidth, so it reflects the final card size.
                cardScale = cardSprite.getScale();
            }
            
            label = TextLayout.fitToBox(page.item.name + " " + page.title, 0,
                    GLView.screenWidth, Units.dpToPx(10.0f), 1);
            GLView.MyStringSetColor(label.nativeHandle, 0xFF000000);
            
            this.shadow = new CardShadow(page);
            this.shadow.setScale(cardScale);
            
            // With posY at startY the card is drawn at cardY + startY, which is minus half its
            // scaled height.
            startY = -cardY - (cardSprite.getScaledHeight() / 2.0f);
            endY = 0.0f;
            startScale = 2.0f;
            endScale = 1.0f;
            startAlpha = 0;
            endAlpha = 255;
            
            if (sceneSprite == null) {
                float sceneWidth = GLView.screenWidth * 1.1f;
                int sceneTex = TextureManager.loadAjpTexture("Promo_CQ/scene");
                Sprite scene = new Sprite(0.5f, 0.28560993f);
                scene.setTextureAtlas(sceneTex, 0);
                sceneSprite = scene;
                sceneSprite.setWidth(sceneWidth);
                sceneSprite.setColor(0xFF606060);
                
                Sprite gradient = new Sprite(0.5f, 1.0f);
                gradient.setColorsAt(sceneWidth, cardY, 
                        new int[] { 0xFFA0A0FF, 0xFFA0A0FF, 0xFFFFFFFF, 0xFFFFFFFF });
                gradientSprite = gradient;
                
                sceneOffset = 0.0f;
                shadowCamera = new Camera(GLView.baseCamera);
            }
            
            shadowDistance = GLView.screenWidth * 0.01f;
            
            // Either branch leaves tween non-null, which update() needs in state 2.
            if (scale == 1.0f) {
                tween = new TweenAnimation(scale, 1.0f, 400, false);
            } else {
                tweenScale(1.0f);
            }
            
            state = -1;
            nextState = -1;
        }
        
        public final void tweenScale(float targetScale) {
            // An equal target keeps the running tween, so a repeated press does not restart it;
            // because update() stores the tween's value in scale, a reversal mid-zoom starts from
            // the current zoom.
            if (scale == targetScale) {
                return;
            }
            // The tween duration scales with the distance to travel. For example, going from 1 to
            // 2 with maxZoom 2 takes (1 / 2) * 400 = 200 ms. A full zoom always takes 400 ms.
            int duration = (int)(Math.abs(scale - targetScale) / maxZoom * 400.0f);
            tween = new TweenAnimation(scale, targetScale, duration, false);
        }
        
        /**
         * Starts the next shake leg from the current offsets and angle toward a random target:
         * angle in [-1, 1), a whole-degree direction, a distance up to shadowDistance, and a
         * duration of 500 to 999 ms. For example, d = 5 at 90 degrees gives dx ≈ 0 and dy = 5.
         */
        public final void startShake() {
            float tx = 0.0f, ty = 0.0f, angle = 0.0f;
            
            if (shadowTween != null) {
                tx = shadowTween.getValue(2);
                ty = shadowTween.getValue(3);
                angle = shadowTween.getValue(1);
            } else {
                shadowTween = new AnimationGroup();
            }
            
            float r = GLView.random.nextFloat() * 2.0f - 1.0f;
            double theta = Math.toRadians(GLView.random.nextInt(360));
            float d = GLView.random.nextFloat() * shadowDistance;
            
            float dx = (float)(d * Math.cos(theta));
            float dy = (float)(d * Math.sin(theta));
            
            int duration = GLView.random.nextInt(500) + 500;
            shadowTween.setAnimation(2, new TweenAnimation(tx, dx, duration, 5));
            shadowTween.setAnimation(3, new TweenAnimation(ty, dy, duration, 5));
            shadowTween.setAnimation(1, new TweenAnimation(angle, r, duration, 5));
        }
        
        /**
         * Card shadow with per-instance scale and vertex data; the texture, both sprites and their
         * base sizes are static and shared by every shadow.
         */
        public static class CardShadow {
            public static SharedPreferences prefs;
            public final PromoPage page;
            public static Sprite blurSprite;
            public static Sprite shadowSprite;
            public static int textureId = -1;
            public static float shadowWidth;
            public static float shadowHeight;
            public float scale;
            public final float[] vertices = new float[8];
            public int alpha = 0xFF;
            public int color = 0xFFFFFF;
            public boolean visible = true;
            
            public CardShadow(PromoPage p) {
                page = p;
                
                if (prefs == null) {
                    prefs = AppSettings.context.getSharedPreferences("SHADOWS", 0);
                    prefs.edit();
                }
                
                // The -1 sentinel makes the shadow texture and sprites load only once.
                if (textureId == -1) {
                    textureId = TextureManager.loadAjpTexture("Promo_CQ/shadow");
                    Sprite shadow = new Sprite(1.0f, 1.0f);
                    shadow.setTextureAtlas(textureId, 0);
                    shadowSprite = shadow;
                    shadowWidth = shadowSprite.getWidth();
                    shadowHeight = shadowSprite.getHeight();
                    
                    Sprite blur = new Sprite(1.0f, 1.0f);
                    blur.setVertexColors(shadowWidth, shadowHeight, 0xFF000000);
                    blurSprite = blur;
                }
                
                scale = 1.0f;
                shadowSprite.setScale(page.scale);
                blurSprite.setScale(scale * page.scale);
                updateVertices();
            }
            
            /**
             * Sets a transform from the four vertex pairs, draws with shader 3 rotated by the page
             * angle at the page origin times scale, and restores the default program. The blur
             * sprite is used only when visible is false.
             */
            public void draw(float x, float y) {
                ShaderProgram.setTransform(vertices);
                ShaderProgram.useProgram(3);
                
                if (!visible) {
                    GLView.Sprite2DDrawRot(blurSprite.handle, scale * page.origin.x + x,
                            scale * page.origin.y + y, page.angle);
                } else {
                    GLView.Sprite2DDrawRot(shadowSprite.handle, scale * page.origin.x + x,
                            scale * page.origin.y + y, page.angle);
                }
                
                ShaderProgram.useProgram(ShaderProgram.index);
            }
            
            /**
             * Out-of-range values are ignored. Alpha is packed above the RGB colour, so 0x80 with
             * 0xFFFFFF gives 0x80FFFFFF; only the shadow sprite is tinted.
             */
            public void setAlpha(int value) {
                if (value > 0xFF || value < 0) {
                    return;
                }
                alpha = value;
                int combined = alpha << 24 | color;
                shadowSprite.setColor(combined);
            }
            
            /**
             * Rescales both shared sprites by s times the page scale and rebuilds the vertices,
             * but only when the value changes.
             */
            public void setScale(float s) {
                if (scale != s) {
                    scale = s;
                    shadowSprite.setScale(scale * page.scale);
                    blurSprite.setScale(scale * page.scale);
                    updateVertices();
                }
            }
            
            /**
             * The first two pairs stay zero; the last two are offsetA and offsetB times scale, so
             * scale 2 with offsetA (300.51, -5.58) gives 601.02 and -11.16.
             */
            public final void updateVertices() {
                vertices[0] = 0.0f;
                vertices[1] = 0.0f;
                vertices[2] = 0.0f;
                vertices[3] = 0.0f;
                vertices[4] = scale * page.offsetA.x;
                vertices[5] = scale * page.offsetA.y;
                vertices[6] = scale * page.offsetB.x;
                vertices[7] = scale * page.offsetB.y;
            }
        }
    }
    
    /**
     * Holds one tab-separated page row; its field initialisers are overwritten by parsing.
     * maxRatio is the running maximum of totalSize / zoom over every page parsed.
     */
    public static class PromoPage {
        public static float maxRatio;
        public final PromoItem item;
        public final int id;
        public final String title;
        public float pageWidth = (float)'\u00e9';
        public float pageHeight = 53.0f;
        public float pageDepth = 17.0f;
        public float totalSize = 678.0f;
        public final PointF origin = new PointF(-29.88f, 172.31f);
        public float scale = 1.33f;
        public float angle = 22.39f;
        public final PointF offsetA = new PointF(300.51f, -5.58f);
        public final PointF offsetB = new PointF(236.34f, 50.46f);
        public final PointF offsetC = new PointF(-46.68f, 83.46f);
        public final PointF offsetD = new PointF(0.0f, 0.0f);
        public float zoom = 100.0f;
        public final PromoItem nextItem;
        
        public PromoPage(String csvLine) {
            int i = 0;
            // Every cell is trimmed before parsing, and a row needs at least 31 cells.
            String[] parts = csvLine.split("\t");
            while (i < parts.length) {
                parts[i] = parts[i].trim();
                i++;
            }
            
            // Some columns are parsed only for format, so a malformed number throws
            // NumberFormatException even though its value is not kept.
            Integer.parseInt(parts[0]);
            Integer.parseInt(parts[1]);
            
            id = Integer.parseInt(parts[2]);
            int itemId = Integer.parseInt(parts[3]);
            PromoItem promoItem = itemsById.get(itemId);
            item = promoItem;
            if (promoItem == null) {
                // deliberately throws ArithmeticException on an unknown item id
                int crash = 1 / 0;
            }
            
            title = parts[4];
            Integer.parseInt(parts[5]);
            Integer.parseInt(parts[6]);
            Integer.parseInt(parts[7]);
            Integer.parseInt(parts[8]);
            
            pageWidth = Float.parseFloat(parts[9]);
            pageHeight = Float.parseFloat(parts[10]);
            pageDepth = Float.parseFloat(parts[11]);
            // For example, width 200, height 50 and depth 10 give 200 * 2 * 0.5 + 10 * 25.4 = 454.
            totalSize = pageWidth * 2.0f * (pageHeight / 100.0f) + pageDepth * 25.4f;
            
            origin.set(Float.parseFloat(parts[12]), Float.parseFloat(parts[13]));
            angle = Float.parseFloat(parts[14]);
            scale = Float.parseFloat(parts[15]);
            offsetA.set(Float.parseFloat(parts[16]), Float.parseFloat(parts[17]));
            offsetB.set(Float.parseFloat(parts[18]), Float.parseFloat(parts[19]));
            offsetC.set(Float.parseFloat(parts[20]), Float.parseFloat(parts[21]));
            
            Float.parseFloat(parts[22]);
            Float.parseFloat(parts[23]);
            offsetD.set(Float.parseFloat(parts[24]), Float.parseFloat(parts[25]));
            
            Float.parseFloat(parts[26]);
            zoom = Float.parseFloat(parts[27]);
            
            // With zoom 100 that page gives a ratio of 4.54. maxRatio only grows, and cards read
            // it after every page has been parsed.
            float ratio = totalSize / zoom;
            if (maxRatio < ratio) {
                maxRatio = ratio;
            }
            
            String s4 = parts[28];
            String s5 = parts[29];
            
            int nextItemId = Integer.parseInt(parts[30]);
            PromoItem nextPromoItem = itemsById.get(nextItemId);
            nextItem = nextPromoItem;
            if (nextPromoItem == null) {
                // deliberately throws ArithmeticException on an unknown item id
                int crash = 1 / 0;
            }
        }
    }
    
    /**
     * Holds one item row: column 0 is the id, 1 the name, 2 the linked ids, 4 isFree and 5
     * isHidden. A flag is true only for the exact text "1".
     */
    public static class PromoItem {
        public final String name;
        public final int id;
        public final int[] linkedIds;
        public final boolean isHidden;
        public final boolean isFree;
        
        public PromoItem(String csvLine) {
            String[] parts = csvLine.split("\t");
            if (parts.length < 6) {
                // deliberately throws ArithmeticException on a short line
                int crash = 1 / 0;
            }
            
            id = Integer.parseInt(parts[0]);
            name = parts[1].trim();
            
            String linked = parts[2].trim();
            
            String flag = parts[3].trim();
            flag.equals("1");
            
            flag = parts[4].trim();
            isFree = flag.equals("1");
            
            flag = parts[5].trim();
            isHidden = flag.equals("1");
            
            // "-" means no links; otherwise the ids are ';'-separated, so "4;17" gives {4, 17},
            // while an empty field throws NumberFormatException in parseInt.
            if (linked.equals("-")) {
                linkedIds = new int[0];
                return;
            }
            
            String[] linkedParts = linked.split(";");
            int count = linkedParts.length;
            int[] ids = new int[count];
            
            int idx = 0;
            while (idx < count) {
                ids[idx] = Integer.parseInt(linkedParts[idx]);
                idx++;
            }
            
            linkedIds = ids;
        }
    }
}

/*
 * A two-digit age keypad dialog. layout sizes the title, subtitle, input panel and twelve keys
 * from the screen size and the static key tables. It must run before onShow, onHide, onTick,
 * onDraw or onTouch, which all use the keys it builds. Each key press reaches onEvent with the key
 * index as the action, and onEvent edits input. onUpdate rebuilds the shown text only when input
 * has changed. OK parses the number, slides the dialog out and stores the age on the listener,
 * which must be a GameScene.
 */
package app.ui.screen;

import android.view.Gravity;

import java.util.ArrayList;
import java.util.Collections;

import app.font.TextLayout;
import app.graphics.atlas.Sprite;
import app.menu.GameScene;
import app.promo.MenuText;
import app.resources.Units;
import app.ui.FrameBorder;
import mobi.tepexob.gamelib.GLView;
import util.core.Logger;

public class AgeDialog extends MenuItem {
    public static final String[] LABELS;
    public static final float[] xOffsetsWide;
    public static final float[] xOffsetsNarrow;
    public static final int[] rowsWide;
    public static final int[] rowsNarrow;
    public static final int[] spansWide;
    public static final int[] spansNarrow;
    public final Listener listener;
    /**
     * True when the screen is taller than wide. It selects the wide key tables, four times the
     * padding, twelve line slots and keys 1.5 times wider.
     */
    public final boolean wide;
    /**
     * input holds 0 to 2 digits with no leading zero. previousInput is the value last rendered,
     * compared against input on each update.
     */
    public String input;
    public String previousInput;
    public TextLayout inputText;
    public float inputOffset;
    public final Sprite panel;
    public final int rowCount;
    public final ToggleButton[] keys;
    public final int spriteId;
    public final String imagePath;
    public final int imageIndex;
    public final String title;
    public TextLayout titleText;
    public float titleOffset;
    public final String subtitle;
    public TextLayout subtitleText;
    public float subtitleOffset;
    public final int fontSize;

    public AgeDialog(final int id, final Listener listener, final int fontSize, final int spriteId) {
        super(id);
        this.listener = listener;
        this.wide = GLView.screenHeight > GLView.screenWidth;
        this.keys = new ToggleButton[12];
        this.spriteId = spriteId;
        this.imagePath = "Gui/agebs";
        this.imageIndex = 0;
        this.title = MenuText.ageTitle;
        this.subtitle = MenuText.ageSubtitle;
        this.fontSize = fontSize;
        final ArrayList<Integer> rowValues = new ArrayList<Integer>();
        if (this.wide) {
            for (final int row : AgeDialog.rowsWide) {
                rowValues.add(row);
            }
        }
        else {
            for (final int row : AgeDialog.rowsNarrow) {
                rowValues.add(row);
            }
        }
        // Row count is the largest row index in the chosen table plus one: 4 in the wide table
        // gives 5 rows, and 3 in the narrow one gives 4.
        this.rowCount = Collections.max(rowValues) + 1;
        this.panel = Sprite.create();
    }

    @Override
    public void onEvent(final TouchNode button, final int action) {
        Logger.debug("DlgAge", "Tap Btn Id = " + action);
        // action is the pressed key's actionId, which layout sets to its index, 0 to 11, in the
        // key tables.
        switch (action) {
            case 0: {    //Удалить
                // Deleting from an empty input leaves it empty.
                if (!input.isEmpty()) {
                    input = input.substring(0, input.length() - 1);
                }
                Logger.debug("DlgAge", "Delete: Age = " + input);
                break;
            }
            case 1: //1
            case 2: //2
            case 3: //3
            case 4: //4
            case 5: //5
            case 6: //6
            case 7: //7
            case 8: //8
            case 9: //9
            case 10: { //0
                // Key 10 carries the label 0 in LABELS, so it enters the digit 0.
                final int digit = (action == 10) ? 0 : action;

                // At most two digits are kept, and a zero cannot start the number. From empty, 0
                // is ignored and 4 gives 4; then 0 gives 40, and a further digit leaves 40
                // unchanged.
                if (input.length() < 2) {
                    if (!input.isEmpty() || (digit != 0 && input.isEmpty())) {
                        input += digit;
                    }
                }

                Logger.debug("DlgAge", "Number: Age = " + input);
                break;
            }
            case 11: { //Ок
                if (input.isEmpty()) {
                    Logger.debug("DlgAge", "No age");
                    break;
                }

                // input can only hold one or two digits with a non-zero first digit, so parsing
                // gives 1 to 99 and cannot fail.
                final int age = Integer.parseInt(input);
                Logger.info("DlgAge", "Age = " + age);
                // The fade-out starts before the age is stored. The cast requires the listener to
                // be a GameScene.
                this.startFadeOut();
                ((GameScene) listener).userAge = age;
            }
        }
    }

    @Override
    public boolean onTouch(final int eventType, float x, float y) {
        // Touches are moved into the dialog's frame: y from its resting top, and x from the
        // screen's horizontal centre, which is where layout measures key positions from.
        y -= bounds.top;
        x -= GLView.screenWidth / 2;

        // Keys are tried in index order, and the first that handles the touch ends the search. The
        // touch counts as handled either way.
        for (final ToggleButton key : keys)
            if (key.handleTouch(eventType, x, y))
                return true;

        return true;
    }

    @Override
    public boolean onUpdate(int dt) {
        // previousInput is updated before the rebuild because refreshDisplay reads it rather than
        // input.
        if (!previousInput.equals(input)) {
            previousInput = input;
            this.refreshDisplay();
        }

        return false;
    }

    @Override
    public void onDraw(final float offsetY) {
        float cx = GLView.screenWidth / 2;
        GLView.MyStringDrawLinesAll(titleText.nativeHandle, cx, titleOffset + offsetY, Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
        GLView.MyStringDrawLinesAll(subtitleText.nativeHandle, cx, subtitleOffset + offsetY, Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);

        float inputY = inputOffset + offsetY;
        GLView.Sprite2DDraw(panel.handle, cx, inputY);
        GLView.MyStringDrawLinesAll(inputText.nativeHandle, cx, inputOffset + offsetY, Gravity.LEFT);

        // Every frame each key gets the screen centre and the current vertical offset, so the keys
        // follow the dialog's slide.
        for (int i = 0; i < 12; i++)
            keys[i].dragTo(cx, offsetY);
    }

    @Override
    public float layout(final float x, final float width, final float gap, float padding) {
        //Splits the screen height into text rows, then places the input panel and the keypad below the texts.
        if (wide)
            padding *= 4f;

        // Margins default to 0.5% of the screen height. When a target is set they become its
        // tileOffset, and the target must then be a FrameBorder.
        float topMargin = 0.005f * GLView.screenHeight;
        float bottomMargin = 0.005f * GLView.screenHeight;

        if (target != null) {
            topMargin = ((FrameBorder) target).tileOffset;
            bottomMargin = ((FrameBorder) target).tileOffset;
        }

        // Usable height is 95% of the screen minus both margins. It is split into 12 slots when
        // wide and 8 otherwise, less padding. Example: height 2000, margins 10, wide: padding 20
        // becomes 80, usable height is 1880, and lineHeight is 1880 / 12 - 80, about 76.7.
        float reducedHeight = GLView.screenHeight * 0.95f - topMargin - bottomMargin;
        float lineSlots = wide ? 12f : 8f;
        float lineHeight = reducedHeight / lineSlots - padding;

        this.titleOffset = 0.0f;
        // The title fits in at most 2 lines within twice the line height. The subtitle starts
        // below it after one padding when wide and two otherwise.
        final TextLayout text = TextLayout.fitToBox(title, fontSize, width, lineHeight * 2.0f, 2);
        GLView.MyStringSetColor(text.nativeHandle, 0xFFF0F000);
        this.titleText = text;
        final float titleHeight = text.getTotalHeight();
        final float subtitleTop = subtitleOffset = (wide ? 1 : 2) * padding + titleHeight + titleOffset;
        final int subtitleLines = wide ? 2 : 1;
        // When wide, the subtitle may take 2 lines within 0.8 of two line heights; otherwise it
        // gets 1 line within one line height.
        final TextLayout subtitleLayout = TextLayout.fitToBox(subtitle, fontSize, width, (wide ? 0.8f : 1.0f) * subtitleLines * lineHeight, subtitleLines);
        GLView.MyStringSetColor(subtitleLayout.nativeHandle, 0xFF40FF40);
        subtitleText = subtitleLayout;
        final float textBottom = subtitleLayout.getTotalHeight() + padding + subtitleTop;
        // Keys are square, no larger than a third of the width or one line height. Wide layouts
        // stretch them to 1.5 times as wide.
        final float keySize = Math.min(width / 3.0f, lineHeight);
        final float keyWidth = (wide ? 1.5f : 1.0f) * keySize;
        final float unitSize = Units.scale(Math.min(keySize, keyWidth) * 0.025f);
        // The panel is 1.2 times three key widths plus two gaps across, and 1.2 key heights high.
        // It must be sized before refreshDisplay, which fits the text to it.
        this.panel.loadNinePatch(spriteId, (int) ((gap * 2.0f + 3.0f * keyWidth) * 1.2f), (int) (1.2f * keySize));
        this.panel.setColor(0xFF102020);
        // The panel is centred half a key below the text. Key rows start one key height plus
        // padding below the text, which leaves that row to the panel.
        inputOffset = keySize / 2.0f + textBottom;
        final float keyH = padding + keySize;
        final float keysTop = textBottom + keyH;
        // Each layout clears any digits already typed.
        input = previousInput = "";
        this.refreshDisplay();

        for (int i = 0; i < 12; ++i) {
            final int span = wide ? AgeDialog.spansWide[i] : AgeDialog.spansNarrow[i];
            final float cellWidth = keyWidth + gap;
            // A key spanning n cells covers those cells and the n - 1 gaps between them: span 2
            // gives 2 × keyWidth + gap.
            final float keyW = span * cellWidth - gap;

            final ToggleButton button;
            // Key 0 shows an icon instead of text, since its LABELS entry is empty. Key 11 gets
            // its own pair of sprite colours.
            if (i == 0) {  //Кнопка Удалить
                button = ToggleButton.createLabeled(this, keyW, keySize, 10.0f * unitSize).setIcon(imagePath, imageIndex, 0xF0F0F0);
            }
            else {  //Обычная кнопка
                button = ToggleButton.createPlain(this, keyW, keySize, unitSize);
                button.setLabelFull(AgeDialog.LABELS[i], fontSize, 0.0f, 1, 0xFFFFFFFF, 0xFF808080, 0xFFFFFFFF);
            }

            if (i == 11)
                button.setSpriteDefault(spriteId, 0x40F040, 0x208020);
            else
                button.setSpriteDefault(spriteId, 0x408080, 0x204040);

            // Table positions are in cells of keyWidth plus gap: x as an offset from the centre,
            // and y as a row below keysTop. In the narrow tables, keys 1 to 4 and 5 to 8 fill rows
            // 0 and 1. Row 2 holds keys 9 and 10 and the double-width key 0, and key 11 spans four
            // cells in row 3.
            final float keyX = gap / 2.0f + (wide ? AgeDialog.xOffsetsWide[i] : AgeDialog.xOffsetsNarrow[i]) * cellWidth;
            final float keyY = (wide ? AgeDialog.rowsWide[i] : AgeDialog.rowsNarrow[i]) * keyH + keysTop;
            button.dragCorrection.set(keyX, keyY);
            // The index becomes the action that onEvent receives.
            button.actionId = i;
            keys[i] = button;
        }

        // The returned height ends below the last key row: rowCount rows of keyH after keysTop.
        return rowCount * keyH + keysTop;
    }

    @Override
    public void onEnter() {}

    @Override
    public void onExit() {}

    @Override
    public void onShow() {
        // The keys must already exist. ActionDispatcher.addItem runs layout before onShow.
        for (int keyPos = 0; keyPos < 12; ++keyPos)
            keys[keyPos].show();
    }

    @Override
    public void onHide() {
        for (int keyPos = 0; keyPos < 12; ++keyPos)
            keys[keyPos].hide();
    }

    @Override
    public void onTick(final int dt) {
        for (int i = 0; i < 12; ++i)
            keys[i].updateState(dt);
    }

    @Override
    public void onRelease() {}

    /* Rebuilds the age text shown on the panel, padding a missing digit with an underscore. */
    public final boolean refreshDisplay() {
        float panelW = panel.getScaledWidth();
        float panelH = panel.getScaledHeight();
        String display;
        // Examples: nothing typed shows two underscores, 7 shows _7, and 42 shows 42.
        if (previousInput.length() == 1)
            display = "_" + previousInput;
        else if (previousInput.length() == 2)
            display = previousInput;
        else
            display = "__";

        // The text is refitted into one line of the panel's scaled size, so the panel must be
        // loaded first.
        inputText = TextLayout.fitToBox(display, this.fontSize, panelW, panelH, 1);

        GLView.MyStringSetColor(inputText.nativeHandle, 0xFFFFFFFF);

        return true;
    }

    static {
        // All tables are indexed by key: 0 delete, 1 to 9 the digits, 10 the 0 key, 11 OK. Rows,
        // offsets and spans each come in a wide and a narrow set.
        LABELS = new String[] { "", "1", "2", "3", "4", "5", "6", "7", "8", "9", "0", "OK" };
        xOffsetsWide = new float[] { -0.5f, -1.5f, -0.5f, 0.5f, -1.5f, -0.5f, 0.5f, -1.5f, -0.5f, 0.5f, -1.5f, -1.5f };
        rowsWide = new int[] { 3, 0, 0, 0, 1, 1, 1, 2, 2, 2, 3, 4 };
        spansWide = new int[] { 2, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 3 };
        xOffsetsNarrow = new float[] { 0.0f, -2.0f, -1.0f, 0.0f, 1.0f, -2.0f, -1.0f, 0.0f, 1.0f, -2.0f, -1.0f, -2.0f };
        rowsNarrow = new int[] { 2, 0, 0, 0, 0, 1, 1, 1, 1, 2, 2, 3 };
        spansNarrow = new int[] { 2, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 4 };
    }

    public interface Listener {}
}

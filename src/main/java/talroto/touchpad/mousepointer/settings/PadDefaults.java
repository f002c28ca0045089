/*
 * Holds constants only: a background and icon colour pair for each side of the pad, the pad,
 * anchor and pointer colours, and the offsets and multipliers that turn stored size steps into
 * pixels.
 */
package talroto.touchpad.mousepointer.settings;

/**
 * Starting values for the settings PadService applies. Each side's buttons get a dark background
 * with light icons so the icons stay visible; sizes are in pixels.
 */
public final class PadDefaults {
    /**
     * Each BG constant pairs with the ICON constant of the same side. The leading 0xFF byte makes
     * every colour fully opaque.
     */
    public static final int BGTOPLEFTRIGHT = 0xFF37474F;
    public static final int ICONTOPLEFTRIGHT = 0xFFFFFFFF;
    public static final int BGLEFTSIDE = 0xFF283593;
    public static final int ICONLEFTSIDE = 0xFFFFFFFF;
    public static final int BGTOPSIDE = 0xFF00695C;
    public static final int ICONTOPSIDE = 0xFFFFFFFF;
    public static final int BGRIGHTSIDE = 0xFF4E342E;
    public static final int ICONRIGHTSIDE = 0xFFFFFFFF;
    public static final int BGBOTTOMSIDE = 0xFF212121;
    public static final int ICONBOTTOMSIDE = 0xFFFFEB3B;
    public static final int PAD_COLOR = 0xFF9E9E9E;
    public static final int ANCHOR_COLOR = 0xFF3F51B5;
    public static final int POINTER_COLOR = 0xFFF44336;

    /** A stored padSize of 50 gives 50 * 6 + 200 = 500 px. */
    public static final int PADMULTIPLIER = 6;
    /**
     * This offset is added after the multiplier, so a stored padSize of 0 still gives 200 px.
     */
    public static final int PADSTARTINGSIZE = 200;
    /** A stored anchorSize of 5 gives 5 * 10 + 100 = 150 px. */
    public static final int ANCHORSTARTINGSIZE = 100;
    /** A stored pointerSize of 30 gives 30 * 2 + 40 = 100 px. */
    public static final int POINTERMULTIPLIER = 2;
    public static final int POINTERSTARTINGSIZE = 40;

    private PadDefaults() {
    }
}

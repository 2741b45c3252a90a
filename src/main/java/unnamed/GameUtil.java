/*
 * Holds static state and helpers shared across the game: font metrics, lookup tables and the
 * running score; record-store save and load of an int array; little-endian readers for binary
 * resources; drawing helpers that keep the caller's color; fixed-point trig and distance; and two
 * screen effects advanced once per drawn frame. The bar effect is set up by startBars, advanced
 * and drawn by drawBars, polled with isBarsDone and ended by stopBars. The pulse effect is set by
 * setRect or setRects, drawn by drawPulse and ended by clearRects. Saving needs the store to exist
 * first, through createRecord.
 */
package unnamed;

import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.util.Random;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

public final class GameUtil
{
    public static Font font;
    public static final int fontHeight;
    public static byte fireInterval;
    public static final byte[] healAmounts;
    public static final short[][] orbitPoints;
    public static final byte[] soulsPerLamp;
    public static final short[][] optionCursor;
    public static final short[][] pauseCursor;
    public static int score;
    public static int soulTimer;
    public static final short[] bossTimes;
    public static final byte[][] offsets;
    /**
     * Addition binds tighter than the shift, so this is (fontHeight + 1) * 2, two text lines at
     * the spacing TextPager uses: a font height of 12 gives 26.
     */
    public static final short pageHeight;
    public static final short[] noticeY;
    public static String[] planePaths;
    public static String[] bulletPaths;
    public static int frameMillis;
    /**
     * Highest column index set moving so far; drawBars adds tickStep to it each frame, so columns
     * start one after another.
     */
    private static short tick;
    /**
     * Width in pixels of each black column of the bar effect, 0 to 8; every column is drawn the
     * full 208-pixel screen height.
     */
    private static byte[] barHeights;
    /**
     * Change per frame in each moving column's width: -2 shrinks from 8 to 0, +2 grows from 0 to
     * 8.
     */
    private static byte barSpeed;
    /**
     * Distance in pixels between neighbouring column centres; negative when a row runs leftward
     * from barX.
     */
    private static byte barStep;
    private static short barX;
    /**
     * Above zero only for the paired layouts, where a second row of columns runs from here; -1
     * marks a single row.
     */
    private static short barEndX;
    private static byte tickStep;
    private static boolean barActive;
    public static short[][] rects;
    /**
     * Index into pulseSizes of the innermost of the three frames; it counts down from 13, the
     * highest start that keeps index + 2 inside the 16-entry table.
     */
    public static byte pulseIndex;
    public static boolean repeat;
    public static boolean pulseActive;
    public static byte[] pulseSizes;
    public static Random random;
    // sin of 0..90 degrees in 16.16 fixed point
    public static int[] sineTable;

    static {
        GameUtil.font = Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_PLAIN, Font.SIZE_SMALL);
        fontHeight = GameUtil.font.getHeight();
        GameUtil.fireInterval = 1;
        healAmounts = new byte[] { 25, 15 };
        orbitPoints = new short[][] { { 154, 35 }, { 164, 31 }, { 169, 21 }, { 164, 9 }, { 154, 5 }, { 144, 9 }, { 139, 21 }, { 143, 31 } };
        soulsPerLamp = new byte[] { 30, 50 };
        optionCursor = new short[][] { { 50, 90 }, { 68, 160 } };
        pauseCursor = new short[][] { { 56, 86 }, { 56, 122 } };
        GameUtil.score = 0;
        GameUtil.soulTimer = 0;
        bossTimes = new short[] { 1070, 1200, 1050, 650 };
        offsets = new byte[][] { { -32, -9 }, { -16, 4 }, { 8, 4 }, { 26, -9 } };
        pageHeight = (short)(GameUtil.fontHeight + 1 << 1);
        noticeY = new short[] { 120, 40 };
        GameUtil.planePaths = new String[] { "/res/dat/planepro.bin", "/res/dat/planepro2.bin" };
        GameUtil.bulletPaths = new String[] { "/res/dat/bulletpro.bin", "/res/dat/bulletpro2.bin" };
        GameUtil.frameMillis = 100;
        pulseSizes = new byte[] { 0, 0, 0, 1, 2, 3, 5, 7, 9, 11, 13, 15, 17, 20, 20, 20 };
        GameUtil.random = new Random();
        sineTable = new int[] { 0, 1144, 2287, 3430, 4572, 5712, 6850, 7987, 9121, 10252, 11380, 12505, 13626, 14742, 15855, 16962, 18064, 19161, 20252, 21336, 22415, 23486, 24550, 25607, 26656, 27697, 28729, 29753, 30767, 31772, 32768, 33754, 34729, 35693, 36647, 37590, 38521, 39441, 40348, 41243, 42126, 42995, 43852, 44695, 45525, 46341, 47143, 47930, 48703, 49461, 50203, 50931, 51643, 52339, 53020, 53684, 54332, 54963, 55578, 56175, 56756, 57319, 57865, 58393, 58903, 59396, 59870, 60326, 60764, 61183, 61584, 61966, 62328, 62672, 62997, 63303, 63589, 63856, 64104, 64332, 64540, 64729, 64898, 65048, 65177, 65287, 65376, 65446, 65496, 65526, 65536 };
    }
    
    public GameUtil() {
    }
    
    /**
     * Opening with create true makes the store if absent and otherwise just opens it; returns true
     * only when both the open and the close succeed.
     */
    public static final boolean createRecord(final String recordStoreName) {
        RecordStore recordStore;
        try {
            recordStore = RecordStore.openRecordStore(recordStoreName, true);
        }
        catch (Exception e) {
            System.out.println("In createRecord, create error.");
            return false;
        }
        try {
            recordStore.closeRecordStore();
            return true;
        }
        catch (Exception e2) {
            System.out.println("In createRecord, close error.");
            return false;
        }
    }
    
    /**
     * Opens with create false, so the store must already exist through createRecord; each failure
     * returns false and closes the store if it was opened.
     */
    public static final boolean saveRecord(final String recordStoreName, final int[] scores) {
        RecordStore recordStore;
        try {
            recordStore = RecordStore.openRecordStore(recordStoreName, false);
        }
        catch (Exception e) {
            System.out.println("In saveRecord, open error.");
            return false;
        }
        ByteArrayOutputStream byteArrayOutputStream;
        try {
            byteArrayOutputStream = new ByteArrayOutputStream();
            final DataOutputStream dataOutputStream = new DataOutputStream(byteArrayOutputStream);
            // Each score becomes four big-endian bytes, the layout loadRecord reads back with
            // readInt.
            for (int i = 0; i < scores.length; ++i) {
                dataOutputStream.writeInt(scores[i]);
            }
        }
        catch (Exception e2) {
            System.out.println("In loadRecord, stream error.");
            closeStore(recordStore);
            return false;
        }
        try {
            final byte[] array = byteArrayOutputStream.toByteArray();
            // A full store is reported with its own message before addRecord is tried.
            if (recordStore.getSizeAvailable() < array.length) {
                System.out.println("Not enough space to save data.");
                closeStore(recordStore);
                return false;
            }
            recordStore.addRecord(array, 0, array.length);
        }
        catch (Exception e3) {
            System.out.println("In saveRecord, save error.");
            closeStore(recordStore);
            return false;
        }
        try {
            recordStore.closeRecordStore();
            return true;
        }
        catch (Exception e4) {
            System.out.println("In saveRecord, close error.");
            return false;
        }
    }
    
    /**
     * Returns null on any failure, including a failed close after a good read, so a null result
     * cannot tell a missing store from a failed close.
     */
    public static final int[] loadRecord(final String recordStoreName) {
        RecordStore recordStore;
        try {
            recordStore = RecordStore.openRecordStore(recordStoreName, false);
        }
        catch (Exception e) {
            System.out.println("In loadRecord, open error.");
            return null;
        }
        byte[] record;
        try {
            // Only record id 1 is read, the first record added to a new store.
            record = recordStore.getRecord(1);
        }
        catch (Exception e2) {
            System.out.println("In loadRecord, load error.");
            closeStore(recordStore);
            return null;
        }
        // Four bytes per int: a 10-byte record yields 2 ints and its last 2 bytes are ignored.
        final int[] array = new int[record.length / 4];
        try {
            final DataInputStream dataInputStream = new DataInputStream(new ByteArrayInputStream(record));
            for (int i = 0; i < array.length; ++i) {
                array[i] = dataInputStream.readInt();
            }
        }
        catch (Exception e3) {
            System.out.println("In loadRecord, stream error.");
            closeStore(recordStore);
            return null;
        }
        try {
            recordStore.closeRecordStore();
        }
        catch (Exception e4) {
            System.out.println("In loadRecord, close error.");
            return null;
        }
        return array;
    }
    
    /** Closes a store that a failed save or load opened, so that it can be deleted later. */
    private static final void closeStore(final RecordStore recordStore) {
        try {
            recordStore.closeRecordStore();
        }
        catch (Exception e) {
        }
    }
    
    /** Closes a stream that was opened and not read; a missing stream is passed over. */
    public static final void closeStream(final InputStream is) {
        try {
            is.close();
        }
        catch (Exception e) {
        }
    }
    
    /**
     * Deletes the whole store, not one record; failures such as a store that does not exist are
     * only printed.
     */
    public static final void clearRecord(final String recordStoreName) {
        try {
            RecordStore.deleteRecordStore(recordStoreName);
        }
        catch (Exception e) {
            System.out.println("In clearRecord, clear error.");
        }
    }
    
    /**
     * Returns 0 to 255 as read reports it, or -1 at end of stream; an exception gives 0.
     */
    public static final short readByte(final InputStream is) {
        short b = 0;
        try {
            b = (short)is.read();
        }
        catch (Exception e) {
            System.out.print("Read byte error.---");
            e.printStackTrace();
        }
        return b;
    }
    
    /**
     * The cast reinterprets the byte, so 200 gives -56; end of stream's -1 stays -1.
     */
    public static final byte readSignedByte(final InputStream is) {
        byte b = 0;
        try {
            b = (byte)is.read();
        }
        catch (Exception e) {
            System.out.print("Read signed byte error.---");
            e.printStackTrace();
        }
        return b;
    }
    
    // little-endian 16-bit value
    public static final int readShort(final InputStream is) {
        int i = 0;
        final int[] array = new int[2];
        try {
            array[0] = is.read();
            array[1] = is.read();
            // Bytes 0x34 then 0x12 give 0x1234 = 4660; the result is unsigned, 0 to 65535.
            i = (array[1] << 8) + array[0];
        }
        catch (Exception e) {
            System.out.print("Read short error.---");
            e.printStackTrace();
        }
        return i;
    }
    
    public static final short readSignedShort(final InputStream is) {
        short s = 0;
        final int[] array = new int[2];
        try {
            array[0] = is.read();
            array[1] = is.read();
            // The short cast makes values over 32767 negative: bytes 0xFF 0xFF give -1, and 0x00
            // 0x80 give -32768.
            s = (short)((array[1] << 8) + array[0]);
        }
        catch (Exception e) {
            System.out.print("Read signed short error.---");
            e.printStackTrace();
        }
        return s;
    }
    
    public static final void drawRectFrame(final Graphics g, final int x, final int y, final int w, final int h, final int red, final int green, final int blue) {
        // Saving and restoring the color leaves the caller's current color unchanged after the
        // frame is drawn.
        final int originalColor = g.getColor();
        g.setColor(red, green, blue);
        g.drawRect(x, y, w, h);
        g.setColor(originalColor);
    }
    
    public static final void fillRectColor(final Graphics g, final int x, final int y, final int w, final int h, final int red, final int green, final int blue) {
        // Same color save and restore as drawRectFrame.
        final int originalColor = g.getColor();
        g.setColor(red, green, blue);
        g.fillRect(x, y, w, h);
        g.setColor(originalColor);
    }
    
    /**
     * Returns null when the resource is missing or cannot be decoded, so callers must check before
     * drawing.
     */
    public static final Image loadImage(final String path) {
        Image image = null;
        try {
            image = Image.createImage(path);
        }
        catch (Exception e) {
            System.out.println("load Image " + path + " error");
            e.printStackTrace();
        }
        return image;
    }
    
    /**
     * The transform passes the DirectGraphics flip bits 0x2000 and 0x4000 through, while 0x1000 is
     * not a DirectGraphics value and is replaced here.
     */
    public static final void drawImageFlip(final Graphics g, final Image img, final int x, final int y, final int anchor, final int transform) {
        final DirectGraphics directGraphics = DirectUtils.getDirectGraphics(g);
        int t = transform;
        if ((t & 0x1000) != 0x0) {
            // Clears 0x1000 and adds 0x5A, which is 90, DirectGraphics.ROTATE_90; any flip bits
            // are kept.
            t = ((t & 0xFFFFEFFF) | 0x5A);
        }
        try {
            directGraphics.drawImage(img, x, y, anchor, t);
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    /**
     * Draws the region clipX, clipY, clipW, clipH of img with its top-left at x, y: the clip is
     * set to the destination rectangle and the whole image is offset so only the region shows.
     */
    public static final void drawImageClipped(final Graphics g, final int x, final int y, final Image img, int clipX, int clipY, int clipW, int clipH, final int transform) {
        int width = img.getWidth();
        int height = img.getHeight();
        g.translate(0, 0);
        final DirectGraphics dg = DirectUtils.getDirectGraphics(g);
        int t = transform;
        if ((t & 0x1000) != 0x0) {
            // rotated: swap the source axes
            t = ((t & 0xFFFFEFFF) | 0x5A);
            // For a 64 by 32 image and region 8, 0, 16, 32 the region becomes x 0, y 64 - 24 = 40,
            // size 32 by 16, within the rotated 32 by 64 image.
            final int tx = clipX;
            clipX = clipY;
            clipY = width - (tx + clipW);
            final int tw = width;
            width = height;
            height = tw;
            final int tc = clipW;
            clipW = clipH;
            clipH = tc;
        }
        // The clip uses the region size after any swap, since that is the size that appears on
        // screen.
        g.setClip(x, y, clipW, clipH);
        if ((t & 0x2000) != 0x0) {
            // A horizontal flip mirrors the region within the image: width 64, clipX 0, clipW 16
            // becomes clipX 48, because the left columns end up on the right.
            clipX = width - (clipX + clipW);
        }
        if ((t & 0x4000) != 0x0) {
            clipY = height - (clipY + clipH);
        }
        try {
            // Anchor 0 puts the image's top-left at the offset point, so the region's corner falls
            // on x, y.
            dg.drawImage(img, x - clipX, y - clipY, 0, t);
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        // Resets the clip to the full 176 by 208 screen, not to whatever clip the caller had set.
        g.setClip(0, 0, 176, 208);
    }
    
    /**
     * Degrees must be 0 to 360; anything else returns 0. The result is the negated sine in 16.16:
     * sin(90) gives -65536 and sin(210) gives sineTable[30], 32768.
     */
    public static final int sin(final int degree) {
        if (degree >= 0 && degree <= 90) {
            return -GameUtil.sineTable[degree];
        }
        if (degree > 90 && degree < 180) {
            return -GameUtil.sineTable[180 - degree];
        }
        if (degree >= 180 && degree < 270) {
            return GameUtil.sineTable[degree - 180];
        }
        if (degree >= 270 && degree <= 360) {
            return GameUtil.sineTable[360 - degree];
        }
        return 0;
    }
    
    /**
     * Plain cosine in 16.16, not negated like sin: cos(0) is 65536 and cos(120) is -sineTable[30],
     * -32768. Out-of-range degrees return 0.
     */
    public static final int cos(final int degree) {
        if (degree >= 0 && degree <= 90) {
            return GameUtil.sineTable[90 - degree];
        }
        if (degree > 90 && degree < 180) {
            return -GameUtil.sineTable[90 - (180 - degree)];
        }
        if (degree >= 180 && degree < 270) {
            return -GameUtil.sineTable[90 - (degree - 180)];
        }
        if (degree >= 270 && degree <= 360) {
            return GameUtil.sineTable[90 - (360 - degree)];
        }
        return 0;
    }

    public static final int abs(final int value) {
        return (value >= 0) ? value : (-value);
    }
    
    public static final int min(final int A, final int B) {
        return (A > B) ? B : A;
    }
    
    // integer approximation of sqrt(dx * dx + dy * dy)
    public static final int approxDistance(final int dx, final int dy) {
        final int min = min(abs(dx), abs(dy));
        // With dx 30 and dy 40, min is 30 and the result is 70 - 15 - 7 + 1 = 49, against an exact
        // 50.
        return abs(dx) + abs(dy) - (min >> 1) - (min >> 2) + (min >> 4);
    }
    
    /**
     * Rectangles are x, y, width, height arrays; strict comparisons mean rectangles that only
     * share an edge do not intersect. A null argument, or a short array that throws, gives false.
     */
    public static final boolean intersects(final int[] r1, final int[] r2) {
        try {
            return r2 != null && r1 != null && r2[0] < r1[0] + r1[2] && r2[0] + r2[2] > r1[0] && r2[1] < r1[1] + r1[3] && r2[1] + r2[3] > r1[1];
        }
        catch (Exception e) {
            return false;
        }
    }
    
    /**
     * drawBars and isBarsDone read the array only while barActive is true, so clearing the flag
     * first keeps them from touching the null.
     */
    public static final void stopBars() {
        GameUtil.barActive = false;
        GameUtil.barHeights = null;
    }
    
    public static final boolean isBarsDone() {
        if (GameUtil.barActive) {
            // Done when the last column, which starts moving last, has reached its limit: width 0
            // when shrinking, 8 when growing.
            return (GameUtil.barSpeed < 0 && GameUtil.barHeights[GameUtil.barHeights.length - 1] <= 0) || (GameUtil.barSpeed > 0 && GameUtil.barHeights[GameUtil.barHeights.length - 1] >= 8);
        }
        return false;
    }
    
    /**
     * type must combine one layout bit, 0x1 to 0x8, with one fill bit, 0x10 or 0x20; without a
     * layout bit barHeights keeps its previous array or null, and without a fill bit barSpeed
     * keeps its previous value. speed is how far tick advances per frame, so larger values start
     * columns sooner.
     */
    public static final void startBars(final int type, final byte speed) {
        GameUtil.barActive = true;
        GameUtil.tick = 0;
        GameUtil.tickStep = speed;
        if ((type & 0x1) != 0x0) {
            // 22 columns 8 pixels apart from x 4 to 172 cover the 176-pixel width once each is 8
            // wide.
            GameUtil.barHeights = new byte[22];
            GameUtil.barX = 4;
            GameUtil.barEndX = -1;
            GameUtil.barStep = 8;
        }
        else if ((type & 0x2) != 0x0) {
            GameUtil.barHeights = new byte[22];
            GameUtil.barX = 172;
            GameUtil.barEndX = -1;
            GameUtil.barStep = -8;
        }
        else if ((type & 0x4) != 0x0) {
            // 11 pairs spreading outward: one row runs leftward from 84, the other rightward from
            // 92.
            GameUtil.barHeights = new byte[11];
            GameUtil.barX = 84;
            GameUtil.barEndX = 92;
            GameUtil.barStep = 8;
        }
        else if ((type & 0x8) != 0x0) {
            // Paired rows from the edges inward: barX - (-8) * j gives 4, 12 and onward, while
            // barEndX + (-8) * j gives 172, 164 and onward.
            GameUtil.barHeights = new byte[11];
            GameUtil.barX = 4;
            GameUtil.barEndX = 172;
            GameUtil.barStep = -8;
        }
        if ((type & 0x10) != 0x0) {
            for (int i = 0; i < GameUtil.barHeights.length; ++i) {
                GameUtil.barHeights[i] = 8;
            }
            GameUtil.barSpeed = -2;
        }
        else if ((type & 0x20) != 0x0) {
            for (int i = 0; i < GameUtil.barHeights.length; ++i) {
                GameUtil.barHeights[i] = 0;
            }
            GameUtil.barSpeed = 2;
        }
    }
    
    public static final void drawBars(final Graphics g) {
        // Growing bars keep drawing at full width after finishing, so the screen stays covered
        // until stopBars; shrinking bars stop drawing once the last column is 0 wide.
        if (GameUtil.barActive && ((GameUtil.barSpeed < 0 && GameUtil.barHeights[GameUtil.barHeights.length - 1] > 0) || GameUtil.barSpeed > 0)) {
            // Walks from the newest moving column down to column 0, skipping indices past the
            // array; older columns reach the limit first, so once one is clamped the ones below it
            // already are and the loop stops.
            for (short i = GameUtil.tick; i >= 0; --i) {
                if (i > GameUtil.barHeights.length - 1) {
                    continue;
                }
                GameUtil.barHeights[i] += GameUtil.barSpeed;
                if (GameUtil.barSpeed > 0 && GameUtil.barHeights[i] > 8) {
                    GameUtil.barHeights[i] = 8;
                    break;
                }
                if (GameUtil.barSpeed < 0 && GameUtil.barHeights[i] < 0) {
                    GameUtil.barHeights[i] = 0;
                    break;
                }
            }
            for (int j = 0; j < GameUtil.barHeights.length; ++j) {
                if (GameUtil.barEndX > 0) {
                    // Subtracting half the width centres each column on its position: width 8 at x
                    // 4 covers 0 to 7.
                    fillRectColor(g, GameUtil.barX - GameUtil.barStep * j - (GameUtil.barHeights[j] >> 1), 0, GameUtil.barHeights[j], 208, 0, 0, 0);
                    fillRectColor(g, GameUtil.barEndX + GameUtil.barStep * j - (GameUtil.barHeights[j] >> 1), 0, GameUtil.barHeights[j], 208, 0, 0, 0);
                }
                else {
                    fillRectColor(g, GameUtil.barX + GameUtil.barStep * j - (GameUtil.barHeights[j] >> 1), 0, GameUtil.barHeights[j], 208, 0, 0, 0);
                }
            }
            // With speed 1, column j first moves on the frame after j earlier frames, giving a
            // sweep across the screen.
            GameUtil.tick += (short)GameUtil.tickStep;
        }
    }
    
    /**
     * Starts the pulse around one rectangle; the new array replaces any rectangles set before.
     */
    public static final void setRect(final short x, final short y, final short w, final short h, final boolean isRepeat) {
        GameUtil.rects = new short[1][4];
        GameUtil.rects[0][0] = x;
        GameUtil.rects[0][1] = y;
        GameUtil.rects[0][2] = w;
        GameUtil.rects[0][3] = h;
        GameUtil.pulseIndex = 13;
        GameUtil.repeat = isRepeat;
        GameUtil.pulseActive = true;
    }
    
    public static final void setRects(final short[][] specifiedRects, final boolean isRepeat) {
        // The caller's array is kept, not copied, so later changes to it show in the next frames.
        GameUtil.rects = specifiedRects;
        GameUtil.pulseIndex = 13;
        GameUtil.repeat = isRepeat;
        GameUtil.pulseActive = true;
    }
    
    public static final void clearRects() {
        GameUtil.pulseActive = false;
        GameUtil.rects = null;
    }
    
    /**
     * Each frame draws three frames per rectangle, outset by pulseSizes at pulseIndex, +1 and +2,
     * brightest green innermost; as the index counts from 13 to 0 the outsets fall from 20 to 0,
     * closing onto the rectangle over 14 frames.
     */
    public static final void drawPulse(final Graphics g) {
        if (GameUtil.pulseActive) {
            if (GameUtil.pulseIndex >= 0) {
                for (int i = 0; i < GameUtil.rects.length; ++i) {
                    drawRectFrame(g, GameUtil.rects[i][0] - GameUtil.pulseSizes[GameUtil.pulseIndex + 2], GameUtil.rects[i][1] - GameUtil.pulseSizes[GameUtil.pulseIndex + 2], GameUtil.rects[i][2] + (GameUtil.pulseSizes[GameUtil.pulseIndex + 2] << 1), GameUtil.rects[i][3] + (GameUtil.pulseSizes[GameUtil.pulseIndex + 2] << 1), 0, 150, 0);
                    drawRectFrame(g, GameUtil.rects[i][0] - GameUtil.pulseSizes[GameUtil.pulseIndex + 1], GameUtil.rects[i][1] - GameUtil.pulseSizes[GameUtil.pulseIndex + 1], GameUtil.rects[i][2] + (GameUtil.pulseSizes[GameUtil.pulseIndex + 1] << 1), GameUtil.rects[i][3] + (GameUtil.pulseSizes[GameUtil.pulseIndex + 1] << 1), 0, 200, 0);
                    drawRectFrame(g, GameUtil.rects[i][0] - GameUtil.pulseSizes[GameUtil.pulseIndex], GameUtil.rects[i][1] - GameUtil.pulseSizes[GameUtil.pulseIndex], GameUtil.rects[i][2] + (GameUtil.pulseSizes[GameUtil.pulseIndex] << 1), GameUtil.rects[i][3] + (GameUtil.pulseSizes[GameUtil.pulseIndex] << 1), 0, 255, 0);
                }
                --GameUtil.pulseIndex;
            }
            else if (GameUtil.repeat) {
                GameUtil.pulseActive = true;
                GameUtil.pulseIndex = 13;
            }
            else {
                GameUtil.pulseActive = false;
            }
        }
    }
    
    /**
     * Both ends are inclusive: from 3 to 5 gives 3, 4 or 5. The unsigned shift makes r
     * non-negative, so the remainder is never negative.
     */
    public static final int randomInRange(final int from, final int to) {
        final int r = GameUtil.random.nextInt() >>> 1;
        if (to < from) {
            System.out.println("rand error.");
            return 0;
        }
        return r % (to - from + 1) + from;
    }
}

/*
 * Checks ChoiceCanvas on a headless MicroEmulator device by calling its methods directly and by
 * passing raw key codes to keyPressed. It then reads back the items, selection, fired commands and
 * painted pixels. The device is started once before any test, because fonts, images and canvas
 * sizes need it. Every list comes from list(), whose listener appends each fired command to the
 * fired vector; press() empties that vector, sends its keys and returns the last entry. paint()
 * renders the canvas into an offscreen image, and region() and count() read rectangles of those
 * pixels, indexed y * width + x.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.Arrays;
import java.util.Calendar;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The jobs of ChoiceCanvas, driven as a MIDlet and the phone's keys drive it, on MicroEmulator's
 * default device set up with no window.
 */
public class ChoiceCanvasTest {

    /**
     * Key codes the tests pass to keyPressed and keyRepeated for the arrow keys, the select key
     * and the two soft keys.
     */
    private static final int UP = -1;
    private static final int DOWN = -2;
    private static final int LEFT = -3;
    private static final int RIGHT = -4;
    private static final int SELECT = -5;
    private static final int LEFT_SOFT = -6;
    private static final int RIGHT_SOFT = -7;
    /**
     * Colour the title and clock text are expected to be painted in, compared against pixels with
     * alpha removed.
     */
    private static final int YELLOW = 0xffff99;

    /**
     * Small plain system font; the pixel tests take each line as fontHeight + 4 pixels tall, for
     * the title band and item rows alike.
     */
    private static Font font;
    private static int fontHeight;

    /**
     * Commands fired by lists from list(); JUnit makes a new instance per test, so no test sees
     * another's entries.
     */
    private final Vector fired = new Vector();

    @BeforeClass
    public static void setUpDevice() {
        // Must run before any Font, Image or Canvas call, since those need a device to exist.
        org.microemu.app.Headless.main(new String[0]);
        font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
        fontHeight = font.getHeight();
    }

    /** A list of the given type with items item0 to item(n - 1) that records what it fires. */
    private ChoiceCanvas list(int type, int n) {
        ChoiceCanvas list = new ChoiceCanvas("Title", type);
        for (int i = 0; i < n; i++) {
            list.append("item" + i, null);
        }
        // Records the command only; the displayable is ignored, as each test checks one list at a
        // time.
        list.setCommandListener(new CommandListener() {
            public void commandAction(Command c, Displayable d) {
                fired.addElement(c);
            }
        });
        return list;
    }

    /** Sends the keys and returns the last command they fired, or null. */
    private Command press(ChoiceCanvas list, int... keys) {
        // Cleared first so the result reflects only these keys; cursor moves and menu openings
        // fire nothing and give null.
        fired.removeAllElements();
        for (int i = 0; i < keys.length; i++) {
            list.keyPressed(keys[i]);
        }
        // Only the last command is returned, so a sequence that fired twice shows just its final
        // one.
        return fired.isEmpty() ? null : (Command) fired.lastElement();
    }

    /** Paints the list as the phone shows it and returns its pixels, row by row. */
    private static int[] paint(ChoiceCanvas list) {
        // paint is called directly rather than through a display, into an image exactly the
        // canvas's size, so pixel offsets match getWidth.
        Image image = Image.createImage(list.getWidth(), list.getHeight());
        list.paint(image.getGraphics());
        return pixels(image);
    }

    /** The image's pixels, row by row, without alpha. */
    private static int[] pixels(Image image) {
        int w = image.getWidth();
        int h = image.getHeight();
        int[] pixels = new int[w * h];
        image.getRGB(pixels, 0, w, 0, 0, w, h);
        for (int i = 0; i < pixels.length; i++) {
            // Alpha is masked off so pixels compare with plain RGB constants, e.g. an opaque
            // 0xffffff99 becomes YELLOW, 0xffff99.
            pixels[i] &= 0xffffff;
        }
        return pixels;
    }

    /** The pixels of the rectangle x0 <= x < x1, y0 <= y < y1, row by row. */
    private static int[] region(int[] pixels, int width, int x0, int y0, int x1, int y1) {
        // One arraycopy per row; e.g. x0 = 2, x1 = 6, y0 = 1, y1 = 4 gives 12 pixels, with row y
        // read from source offset y * width + 2 and written at target offset (y - 1) * 4.
        int[] region = new int[(x1 - x0) * (y1 - y0)];
        for (int y = y0; y < y1; y++) {
            System.arraycopy(pixels, y * width + x0, region, (y - y0) * (x1 - x0), x1 - x0);
        }
        return region;
    }

    /** How many pixels of the given colour stand in the rectangle x0 <= x < x1, y0 <= y < y1. */
    private static int count(int[] pixels, int width, int x0, int y0, int x1, int y1, int rgb) {
        int[] region = region(pixels, width, x0, y0, x1, y1);
        int n = 0;
        for (int i = 0; i < region.length; i++) {
            if (region[i] == rgb) {
                n++;
            }
        }
        return n;
    }

    /** The time as the clock shows it, HH:MM. */
    private static String clock() {
        Calendar calendar = Calendar.getInstance();
        // 24-hour and zero padded, e.g. 9:05 in the morning gives "09:05", to match the clock the
        // list paints in its footer.
        return String.format("%02d:%02d", calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE));
    }

    /**
     * Item texts in index order, compared as lists so a failure shows the whole order.
     */
    private static String[] strings(ChoiceCanvas list) {
        String[] strings = new String[list.size()];
        for (int i = 0; i < strings.length; i++) {
            strings[i] = list.getString(i);
        }
        return strings;
    }

    /**
     * Each list type must fill the screen, so it is taller than a plain Canvas that is not in
     * full-screen mode. POPUP is refused. A new title changes the top band, and a null title
     * leaves the band as it was last painted.
     */
    @Test
    public void createsFullScreenListsOfTheThreeTypesAndChangesTheTitle() {
        Canvas plain = new Canvas() {
            protected void paint(Graphics g) {
            }
        };
        int[] types = { Choice.IMPLICIT, Choice.EXCLUSIVE, Choice.MULTIPLE };
        for (int i = 0; i < types.length; i++) {
            assertTrue(list(types[i], 0).getHeight() > plain.getHeight());
        }
        try {
            new ChoiceCanvas("Title", Choice.POPUP);
            fail("POPUP is not a list type");
        } catch (IllegalArgumentException expected) {
        }

        ChoiceCanvas list = list(Choice.IMPLICIT, 0);
        int[] before = paint(list);
        list.setTitle("Another title");
        int[] after = paint(list);
        int w = list.getWidth();
        // The title band is one line high: fontHeight + 4 pixels from the top.
        int band = fontHeight + 4;
        assertFalse(Arrays.equals(region(before, w, 0, 0, w, band), region(after, w, 0, 0, w, band)));
        list.setTitle(null);
        assertTrue(Arrays.equals(region(after, w, 0, 0, w, band), region(paint(list), w, 0, 0, w, band)));
    }

    @Test
    public void keepsItemsInOrderAsTheyAreAddedChangedAndRemoved() {
        ChoiceCanvas list = list(Choice.MULTIPLE, 0);
        Image image = Image.createImage(4, 4);
        // Null text adds nothing and gives -1, so "b" still lands at index 0.
        assertEquals(-1, list.append(null, null));
        assertEquals(0, list.append("b", image));
        assertEquals(1, list.append("d", null));
        list.insert(1, "c", null);
        // Out-of-range insert positions clamp: -5 puts "a" first and 9 puts "e" last. The null
        // text at 5 is dropped, so getString(5) finds no item and gives null.
        list.insert(-5, "a", null);
        list.insert(9, "e", null);
        list.insert(5, null, null);
        assertEquals(Arrays.asList("a", "b", "c", "d", "e"), Arrays.asList(strings(list)));
        assertSame(image, list.getImage(1));
        assertNull(list.getString(5));

        list.set(2, "C", image);
        // set with an out-of-range index or null text changes nothing. The first delete(4) removes
        // "e"; after that, index 4, like -1, is out of range and ignored.
        list.set(5, "x", null);
        list.set(0, null, null);
        list.delete(4);
        list.delete(4);
        list.delete(-1);
        assertEquals(Arrays.asList("a", "b", "C", "d"), Arrays.asList(strings(list)));
        assertSame(image, list.getImage(2));

        // The selection follows its item: "d" is selected at 3 and is still selected at 2 once "a"
        // before it is deleted.
        list.setSelectedIndex(3, true);
        list.delete(0);
        assertEquals(Arrays.asList("b", "C", "d"), Arrays.asList(strings(list)));
        assertSame(image, list.getImage(1));
        assertTrue(list.isSelected(2));

        list.deleteAll();
        assertEquals(0, list.size());
        // The 30 even items are appended first. Inserting each odd i at index i then drops it
        // between i - 1 and i + 1, e.g. item1 goes in at 1 before item2, so the result is item0 to
        // item59 in order.
        String[] expected = new String[60];
        for (int i = 0; i < 60; i++) {
            expected[i] = "item" + i;
            if (i % 2 == 0) {
                list.append(expected[i], null);
            }
        }
        for (int i = 1; i < 60; i += 2) {
            list.insert(i, expected[i], null);
        }
        assertEquals(Arrays.asList(expected), Arrays.asList(strings(list)));
    }

    @Test
    public void keepsAFontPerItemAndAFitPolicy() {
        ChoiceCanvas list = list(Choice.IMPLICIT, 2);
        Font defaultFont = list.getFont(0);
        Font large = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_LARGE);
        list.setFont(1, large);
        // A null font and the indices 2 and -1, past either end of the two items, are ignored, so
        // item 1 keeps the large font.
        list.setFont(1, null);
        list.setFont(2, defaultFont);
        list.setFont(-1, defaultFont);
        assertSame(large, list.getFont(1));
        // Fonts move with their items: the inserted item gets the default font and the large one
        // shifts from index 1 to 2.
        list.insert(0, "new", null);
        assertSame(defaultFont, list.getFont(0));
        assertSame(large, list.getFont(2));

        list.setFitPolicy(Choice.TEXT_WRAP_OFF);
        assertEquals(Choice.TEXT_WRAP_OFF, list.getFitPolicy());
        try {
            // 3 is refused with IllegalArgumentException, and the policy set before it stays.
            list.setFitPolicy(3);
            fail("3 is no fit policy");
        } catch (IllegalArgumentException expected) {
        }
        assertEquals(Choice.TEXT_WRAP_OFF, list.getFitPolicy());
    }

    @Test
    public void selectsByType() {
        ChoiceCanvas implicit = list(Choice.IMPLICIT, 30);
        paint(implicit);
        implicit.setSelectedIndex(5, true);
        assertEquals(5, implicit.getSelectedIndex());
        // Number key 2 is expected to move the cursor, and with it the IMPLICIT selection, from 5
        // to 6.
        press(implicit, Canvas.KEY_NUM2);
        assertEquals(6, implicit.getSelectedIndex());
        assertTrue(implicit.isSelected(6));

        ChoiceCanvas exclusive = list(Choice.EXCLUSIVE, 3);
        paint(exclusive);
        exclusive.setSelectedIndex(2, true);
        // In an EXCLUSIVE list, moving the cursor leaves the selection alone: item 2 stays the one
        // selected item.
        press(exclusive, DOWN);
        assertEquals(2, exclusive.getSelectedIndex());
        assertTrue(exclusive.isSelected(2));
        assertFalse(exclusive.isSelected(1));
        // Trace: after the append and delete(0), the items are item1, item2, d, with item2 at 1.
        // Inserting "a" shifts it to 2. Deleting it passes the selection to d, which slides into
        // index 2. Deleting d, now last, passes the selection to item1 at 1.
        exclusive.append("d", null);
        exclusive.delete(0);
        assertEquals("item2", exclusive.getString(exclusive.getSelectedIndex()));
        exclusive.insert(0, "a", null);
        assertEquals("item2", exclusive.getString(exclusive.getSelectedIndex()));
        exclusive.delete(2);
        assertEquals("d", exclusive.getString(exclusive.getSelectedIndex()));
        exclusive.delete(2);
        assertEquals("item1", exclusive.getString(exclusive.getSelectedIndex()));
        // An exclusive list that gets an item after being emptied has that item selected.
        exclusive.deleteAll();
        exclusive.append("b", null);
        assertEquals(0, exclusive.getSelectedIndex());

        ChoiceCanvas multiple = list(Choice.MULTIPLE, 3);
        multiple.setSelectedIndex(0, true);
        multiple.setSelectedIndex(2, true);
        multiple.setSelectedIndex(2, false);
        assertTrue(multiple.isSelected(0));
        assertFalse(multiple.isSelected(2));
        // A MULTIPLE list has no single selection, so getSelectedIndex gives -1 even with item 0
        // selected.
        assertEquals(-1, multiple.getSelectedIndex());
        boolean[] flags = new boolean[3];
        // getSelectedFlags fills the array and returns how many flags are set.
        assertEquals(1, multiple.getSelectedFlags(flags));
        assertTrue(Arrays.equals(new boolean[] { true, false, false }, flags));
        multiple.setSelectedFlags(new boolean[] { false, true, true });
        assertEquals(2, multiple.getSelectedFlags(flags));
        assertTrue(Arrays.equals(new boolean[] { false, true, true }, flags));
    }

    /**
     * Expected order: STOP, EXIT, BACK, CANCEL, HELP, then SCREEN with priority 2 before priority
     * 1, then ITEM and OK. Both addition orders below, one reversed and one nearly sorted, must
     * give this order.
     */
    @Test
    public void ordersCommandsByTypeThenPriority() {
        Command stop = new Command("Stop", Command.STOP, 1);
        Command exit = new Command("Exit", Command.EXIT, 1);
        Command back = new Command("Back", Command.BACK, 1);
        Command cancel = new Command("Cancel", Command.CANCEL, 1);
        Command help = new Command("Help", Command.HELP, 1);
        Command screenHigh = new Command("Screen 2", Command.SCREEN, 2);
        Command screenLow = new Command("Screen 1", Command.SCREEN, 1);
        Command item = new Command("Item", Command.ITEM, 1);
        Command ok = new Command("OK", Command.OK, 1);
        Command[] ordered = { stop, exit, back, cancel, help, screenHigh, screenLow, item, ok };
        Command[][] additions = { { ok, screenLow, item, help, screenHigh, cancel, back, exit, stop },
                { stop, exit, back, cancel, help, screenLow, screenHigh, item, ok } };

        for (int a = 0; a < additions.length; a++) {
            ChoiceCanvas list = list(Choice.IMPLICIT, 1);
            for (int i = 0; i < additions[a].length; i++) {
                list.addCommand(additions[a][i]);
            }
            // Null and a second help are expected to add nothing; otherwise the menu would hold
            // more than eight entries and the wrap at the end would reach a different command.
            list.addCommand(null);
            list.addCommand(help);

            // The right soft key fires the first command in order, and the rest sit in the menu.
            // The first opening lands on exit, and each later opening followed by UP reaches the
            // next command, wrapping from OK back to exit.
            assertSame(ordered[0], press(list, RIGHT_SOFT));
            assertSame(ordered[1], press(list, LEFT_SOFT, SELECT));
            for (int i = 2; i < ordered.length; i++) {
                assertSame(ordered[i], press(list, LEFT_SOFT, UP, SELECT));
            }
            assertSame(ordered[1], press(list, LEFT_SOFT, UP, SELECT));
        }
    }

    /**
     * SELECT on an IMPLICIT list fires List.SELECT_COMMAND until a default command replaces it;
     * once that command is removed, SELECT fires nothing.
     */
    @Test
    public void firesTheDefaultCommandUntilItIsRemoved() {
        ChoiceCanvas list = list(Choice.IMPLICIT, 2);
        assertSame(List.SELECT_COMMAND, press(list, SELECT));
        Command open = new Command("Open", Command.ITEM, 1);
        list.setDefaultCommand(open);
        assertSame(open, press(list, SELECT));
        list.removeCommand(open);
        assertNull(press(list, SELECT));
    }

    @Test
    public void movesTheCursorWithTheArrowAndNumberKeys() {
        ChoiceCanvas list = list(Choice.IMPLICIT, 30);
        paint(list);
        // UP from the first item wraps to 29, and DOWN from 29 wraps back to 0.
        press(list, UP);
        assertEquals(29, list.getSelectedIndex());
        press(list, DOWN);
        assertEquals(0, list.getSelectedIndex());
        // RIGHT pages down one screen, so the index it reaches is the number of rows that fit,
        // expected to be between 2 and 14 for 30 items.
        press(list, RIGHT);
        int rows = list.getSelectedIndex();
        assertTrue(rows > 1 && rows < 15);
        press(list, LEFT);
        assertEquals(0, list.getSelectedIndex());
        // LEFT at the top wraps to the last item, and RIGHT at the last item wraps to the first.
        press(list, LEFT);
        assertEquals(29, list.getSelectedIndex());
        press(list, RIGHT);
        assertEquals(0, list.getSelectedIndex());

        for (int i = 0; i < rows; i++) {
            // Held DOWN steps like single presses, leaving the cursor on index rows.
            list.keyRepeated(DOWN);
        }
        assertEquals(rows, list.getSelectedIndex());
        // Number key 1 then moves the cursor to index 1 and, in an IMPLICIT list, fires the select
        // command.
        assertSame(List.SELECT_COMMAND, press(list, Canvas.KEY_NUM1));
        assertEquals(1, list.getSelectedIndex());

        ChoiceCanvas shortList = list(Choice.IMPLICIT, 2);
        paint(shortList);
        // With two items, key 3 has no row to pick, so nothing moves or fires.
        assertNull(press(shortList, Canvas.KEY_NUM3));
        assertEquals(0, shortList.getSelectedIndex());
        ChoiceCanvas tall = list(Choice.IMPLICIT, 0);
        // Each image is an eighth of the screen tall, so fewer than eight rows fit and key 9 finds
        // no row.
        Image image = Image.createImage(4, tall.getHeight() / 8);
        for (int i = 0; i < 30; i++) {
            tall.append("item" + i, image);
        }
        paint(tall);
        assertNull(press(tall, Canvas.KEY_NUM9));
        assertEquals(0, tall.getSelectedIndex());
        ChoiceCanvas exclusive = list(Choice.EXCLUSIVE, 3);
        paint(exclusive);
        // In an EXCLUSIVE list, key 2 moves to index 1 and SELECT only selects it, firing nothing.
        assertNull(press(exclusive, Canvas.KEY_NUM2, SELECT));
        assertEquals(1, exclusive.getSelectedIndex());
    }

    @Test
    public void pagesForwardOntoTheLastItemAndKeepsTheCursorOnADeletedTail() {
        ChoiceCanvas list = list(Choice.IMPLICIT, 30);
        paint(list);
        press(list, RIGHT);
        int rows = list.getSelectedIndex();
        // DOWN repeats until another full page would pass the end; the next RIGHT must then stop
        // on 29, the last item, rather than wrap to 0.
        while (list.getSelectedIndex() + rows < 30) {
            press(list, DOWN);
        }
        press(list, RIGHT);
        assertEquals(29, list.getSelectedIndex());

        // Deleting the selected last item leaves the cursor on the new last item, 28.
        list.delete(29);
        assertEquals(28, list.getSelectedIndex());
    }

    @Test
    public void confirmsByType() {
        ChoiceCanvas implicit = list(Choice.IMPLICIT, 3);
        assertSame(List.SELECT_COMMAND, press(implicit, SELECT));

        ChoiceCanvas exclusive = list(Choice.EXCLUSIVE, 3);
        paint(exclusive);
        // In an EXCLUSIVE list, the first SELECT on a row selects it; a SELECT on the already
        // selected row then fires the select command.
        assertNull(press(exclusive, DOWN, SELECT));
        assertEquals(1, exclusive.getSelectedIndex());
        assertSame(List.SELECT_COMMAND, press(exclusive, SELECT));

        ChoiceCanvas multiple = list(Choice.MULTIPLE, 3);
        // In a MULTIPLE list, SELECT toggles the item under the cursor and fires nothing.
        assertNull(press(multiple, SELECT));
        assertTrue(multiple.isSelected(0));
        press(multiple, SELECT);
        assertFalse(multiple.isSelected(0));
    }

    @Test
    public void firesCommandsFromTheSoftKeysAndThePopUpMenu() {
        ChoiceCanvas list = list(Choice.IMPLICIT, 3);
        paint(list);
        Command exit = new Command("Exit", Command.EXIT, 1);
        Command back = new Command("Back", Command.BACK, 1);
        Command help = new Command("Help", Command.HELP, 1);
        list.addCommand(exit);
        list.addCommand(back);
        // With two commands, each soft key fires its own command directly: EXIT on the right, BACK
        // on the left.
        assertSame(exit, press(list, RIGHT_SOFT));
        assertSame(back, press(list, LEFT_SOFT));

        list.addCommand(help);
        // A third command makes the left soft key open a menu; DOWN moves within it to help, and
        // the left soft key then fires that entry.
        assertNull(press(list, LEFT_SOFT, DOWN));
        assertSame(help, press(list, LEFT_SOFT));
        press(list, DOWN);
        assertEquals(1, list.getSelectedIndex());
        // The right soft key closes the open menu without firing, so the following DOWN moves the
        // list cursor again.
        assertNull(press(list, LEFT_SOFT, RIGHT_SOFT, DOWN));
        assertEquals(2, list.getSelectedIndex());
        // The menu keeps its place on help, so UP steps to the back command.
        assertSame(back, press(list, LEFT_SOFT, UP, SELECT));

        Command cancel = new Command("Cancel", Command.CANCEL, 1);
        list.addCommand(cancel);
        // The menu is opened and moved in while cancel is present, then cancel is removed; opening
        // the menu again and pressing SELECT must fire back, one of the commands left.
        press(list, LEFT_SOFT, DOWN, RIGHT_SOFT);
        list.removeCommand(cancel);
        press(list, LEFT_SOFT);
        paint(list);
        assertSame(back, press(list, SELECT));
    }

    /**
     * Pixel layout: a title band on top, item rows below with the cursor row marked, and a footer
     * line with the clock in its middle third and soft key labels in its outer thirds.
     */
    @Test
    public void paintsTheTitleRowsClockSoftKeysAndMenu() {
        ChoiceCanvas list = list(Choice.IMPLICIT, 20);
        int w = list.getWidth();
        int h = list.getHeight();
        int lineHeight = fontHeight + 4;
        int footer = h - lineHeight;
        String clock;
        int[] pixels;
        // Paints until the minute read before painting matches the minute read after, so the
        // expected clock text is what was drawn.
        do {
            clock = clock();
            pixels = paint(list);
        } while (!clock.equals(clock()));
        assertNotEquals(0, pixels[0]);
        assertTrue(count(pixels, w, 0, 0, w, lineHeight, YELLOW) > 0);
        // Right-edge pixels at y = lineHeight + 3, inside the first item row, and one line lower,
        // inside the second.
        int row0 = (lineHeight + 3) * w + w - 1;
        int row1 = row0 + lineHeight * w;
        // The cursor row is expected in a pure red shade, with no green or blue, and the row below
        // it in black.
        assertTrue(pixels[row0] > 0xffff && (pixels[row0] & 0xffff) == 0);
        assertEquals(0, pixels[row1]);
        Image expected = Image.createImage(w, h);
        Graphics g = expected.getGraphics();
        g.setColor(YELLOW);
        g.setFont(font);
        // The clock is redrawn alone at the centre of the footer, two pixels down, and compared
        // pixel by pixel as a mask of yellow.
        g.drawString(clock, w / 2, footer + 2, Graphics.TOP | Graphics.HCENTER);
        int[] clockPixels = region(pixels, w, w / 3, footer, w * 2 / 3, h);
        int[] expectedPixels = region(pixels(expected), w, w / 3, footer, w * 2 / 3, h);
        for (int i = 0; i < clockPixels.length; i++) {
            assertEquals(expectedPixels[i] == YELLOW, clockPixels[i] == YELLOW);
        }
        // With no commands, the outer thirds of the footer show no yellow.
        assertEquals(0, count(pixels, w, 0, footer, w / 3, h, YELLOW));
        assertEquals(0, count(pixels, w, w * 2 / 3, footer, w, h, YELLOW));

        press(list, DOWN);
        list.addCommand(new Command("Exit", Command.EXIT, 1));
        list.addCommand(new Command("Back", Command.BACK, 1));
        pixels = paint(list);
        // After DOWN, the mark moves to the second row.
        assertEquals(0, pixels[row0]);
        assertTrue(pixels[row1] > 0xffff && (pixels[row1] & 0xffff) == 0);
        // With EXIT and BACK added, yellow label text shows in the right third.
        assertTrue(count(pixels, w, w * 2 / 3, footer, w, h, YELLOW) > 0);
        int[] back = region(pixels, w, 0, footer, w / 3, h);

        list.addCommand(new Command("Help", Command.HELP, 1));
        pixels = paint(list);
        // A third command changes what the left soft key shows.
        assertFalse(Arrays.equals(back, region(pixels, w, 0, footer, w / 3, h)));
        int[] exit = region(pixels, w, w * 2 / 3, footer, w, h);
        // No pixel has the colour 0xFBFBFF until the left soft key opens the menu; then it appears
        // above the footer, and the right soft key shows something else.
        assertEquals(0, count(pixels, w, 0, 0, w, h, 0xFBFBFF));

        press(list, LEFT_SOFT);
        pixels = paint(list);
        assertTrue(count(pixels, w, 0, 0, w, footer, 0xFBFBFF) > 0);
        assertFalse(Arrays.equals(exit, region(pixels, w, w * 2 / 3, footer, w, h)));
    }

    @Test
    public void marksTheSelectedRowsOfExclusiveAndMultipleLists() {
        ChoiceCanvas exclusive = list(Choice.EXCLUSIVE, 3);
        ChoiceCanvas multiple = list(Choice.MULTIPLE, 3);
        exclusive.setSelectedIndex(1, true);
        multiple.setSelectedIndex(1, true);
        int w = exclusive.getWidth();
        int[] dots = paint(exclusive);
        int[] ticks = paint(multiple);
        for (int row = 1; row < 3; row++) {
            // Top of each item row, one pixel below the one-line title band, e.g. fontHeight 12
            // and row 1 gives 17 + 16 = 33.
            int y = fontHeight + 5 + row * (fontHeight + 4);
            // Only row 1 is selected, so only that row should have white pixels where an EXCLUSIVE
            // row's dot sits, and green pixels in a MULTIPLE row's leading square, fontHeight + 4
            // wide.
            int dotsInRow = count(dots, w, 6, y + 6, 10, y + 9, 0xffffff);
            int ticksInRow = count(ticks, w, 0, y, fontHeight + 4, y + fontHeight + 4, 0x00ff00);
            assertEquals(row == 1, dotsInRow > 0);
            assertEquals(row == 1, ticksInRow > 0);
        }
    }
}

/*
 * A full-screen canvas that implements Choice itself and keeps its entries in parallel arrays of
 * text, image, font and, for MULTIPLE lists, a selected flag; the arrays grow together. Key
 * handlers move a highlighted row within a page: topIndex is the first item drawn and
 * visibleOffset is the 1-based row of the highlight. paint draws the items and records in
 * visibleRows how many fit, so paging uses the page size from the last paint. Commands are kept in
 * an ordered Vector. Element 0 goes to the right soft key, and the others go to the left soft key
 * or to a pop-up menu whose pointer is commandIndex.
 */
import java.util.Calendar;
import java.util.Date;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;

public final class ChoiceCanvas extends Canvas implements Choice {

    /**
     * Static and reused on every paint to read the hour and minute, so the clock does not allocate
     * a Calendar per frame; all instances share these two objects.
     */
    private static final Calendar calendar = Calendar.getInstance();
    private static final Date now = new Date();

    /**
     * The highlighted item is always topIndex + visibleOffset - 1; key handling, paint and
     * getSelectedIndex all derive it this way.
     */
    private int topIndex;
    /**
     * Rows drawn by the last paint; it starts at 1 so paging and the wrap in moveUp have a page
     * size before anything is drawn.
     */
    private int visibleRows;
    private int visibleOffset;
    /**
     * The chosen entry of an EXCLUSIVE list, kept apart from the highlight; insert and delete
     * shift it so it stays on the same entry.
     */
    private int selectedIndex;
    /**
     * Growth triggers when count reaches length - 1, so the arrays always keep at least one unused
     * slot that insert's shift can move into.
     */
    private int count;
    private String[] items;
    private Image[] images;
    /**
     * Allocated only for MULTIPLE lists, and every read or write of it is guarded by that list
     * type.
     */
    private boolean[] flags;
    private int fitPolicy;
    private Font[] fonts;
    private String title;
    private Command defaultCommand;
    private Vector commands;
    private CommandListener commandListener;
    /**
     * The default command starts as the platform List select command until setDefaultCommand or
     * removeCommand changes it.
     */
    private static Command selectCommand = List.SELECT_COMMAND;
    /**
     * Sets lineHeight and is used for the title, clock and menu; each new entry starts with this
     * font.
     */
    private static Font defaultFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);

    private int listType;
    /**
     * While true, the up and down keys move commandIndex instead of the highlight, and paint draws
     * the command menu.
     */
    private boolean menuOpen;
    /**
     * A zero-based menu position that maps to commands element commandIndex + 1, since element 0
     * stays on the right soft key; the valid range is 0 to size - 2.
     */
    private int commandIndex;
    private int height;
    private int width = 100;
    /**
     * Height of the top and bottom bars: the default font height plus 4.
     */
    private int lineHeight;

    public ChoiceCanvas(String title, int type) {
        super.setFullScreenMode(true);
        this.width = this.getWidth();
        this.height = this.getHeight();

        // Any type other than the three list types is rejected before any field is set.
        if (type != Choice.MULTIPLE && type != Choice.EXCLUSIVE && type != Choice.IMPLICIT) {
            throw new IllegalArgumentException();
        }

        this.listType = type;
        this.title = title == null ? "" : title;

        // setTitle ignores null, so for a null argument the empty string stored on the line above
        // is what remains.
        this.setTitle(title);

        super.setFullScreenMode(true);
        this.defaultCommand = selectCommand;
        this.commands = new Vector();
        this.visibleRows = 1;
        this.visibleOffset = 1;
        this.items = new String[20];
        this.fonts = new Font[20];
        this.images = new Image[20];
        // For IMPLICIT and EXCLUSIVE lists flags stays null.
        if (type == Choice.MULTIPLE) {
            this.flags = new boolean[20];
        }

        count = 0;
        lineHeight = defaultFont.getHeight() + 4;
    }

    /**
     * Returns the new entry's index, or -1 for a null string, in which case the list is left
     * unchanged.
     */
    public final int append(String string, Image image) {
        if (string != null) {
            // Grows when only one free slot is left. For example, at count 19 of 20 the arrays
            // become 50 long (20 << 1 plus 10), and only the first count entries are copied.
            if (count == (items.length - 1)) {
                int newLength = ((items.length << 1) + 10);

                String[] newItems;
                Font[] newFonts;
                Image[] newImages;
                boolean[] newFlags;

                System.arraycopy(items, 0, (newItems = new String[newLength]), 0, count);
                items = newItems;

                //fonts
                System.arraycopy(fonts, 0, (newFonts = new Font[newLength]), 0, count);
                fonts = newFonts;

                //images
                System.arraycopy(images, 0, (newImages = new Image[newLength]), 0, count);
                images = newImages;

                //flags
                if (listType == Choice.MULTIPLE) {
                    System.arraycopy(flags, 0, (newFlags = new boolean[newLength]), 0, count);
                    flags = newFlags;
                }
            }

            this.items[count] = string;
            images[count] = image;
            // New entries take defaultFont and, in MULTIPLE lists, start unselected.
            fonts[count] = defaultFont;

            if (listType == Choice.MULTIPLE) {
                flags[count] = false;
            }
            repaint();
            // Post-increment returns the slot just written, then counts it.
            return count++;
        }

        return -1;
    }

    /**
     * An out-of-range index leaves the arrays alone but still runs the page clamp and the repaint
     * below.
     */
    public final void delete(int elementNum) {
        if (elementNum < count && elementNum >= 0) {
            // Each array shifts left over the count - elementNum - 1 entries that follow the
            // deleted one.
            System.arraycopy(items, elementNum + 1, items, elementNum, count - elementNum - 1);
            System.arraycopy(this.images, elementNum + 1, this.images, elementNum, count - elementNum - 1);
            System.arraycopy(this.fonts, elementNum + 1, this.fonts, elementNum, count - elementNum - 1);
            if (this.listType == Choice.MULTIPLE) {
                System.arraycopy(this.flags, elementNum + 1, this.flags, elementNum, count - elementNum - 1);
            }

            this.count--;
            // The EXCLUSIVE selection stays on its item. When that item is deleted it moves to the
            // next one, or to the new last one at the end.
            if (selectedIndex > elementNum || (selectedIndex == count && count > 0)) {
                selectedIndex--;
            }
        }

        // If the highlight now points past the last entry, moveUp steps it back one row. For
        // example, with topIndex 0 and visibleOffset 5 after count drops to 4, visibleOffset
        // becomes 4.
        if (topIndex + visibleOffset > this.count) {
            moveUp();
        }

        repaint();
    }

    /**
     * Only the counters and page are reset; the arrays keep their length and old references, which
     * later appends overwrite.
     */
    public final void deleteAll() {
        count = 0;
        topIndex = 0;
        visibleOffset = 1;
        selectedIndex = 0;
    }

    public final int getFitPolicy() {
        return this.fitPolicy;
    }

    public final Font getFont(int elementNum) {
        return fonts[elementNum];
    }

    public final Image getImage(int elementNum) {
        return images[elementNum];
    }

    /**
     * For MULTIPLE lists this copies the first count flags into the caller's array and counts the
     * true ones. Other types mark only the getSelectedIndex entry and report 1, leaving the rest
     * of the caller's array as it was.
     */
    public final int getSelectedFlags(boolean[] selectedArray_return) {
        int selectedCount = 0;
        if (this.listType == Choice.MULTIPLE) {

            for (int i = 0; i < count; i++) {
                if ((selectedArray_return[i] = flags[i])) {
                    selectedCount++;
                }
            }

            return selectedCount;
        }

        selectedArray_return[getSelectedIndex()] = true;
        return 1;
    }

    /**
     * IMPLICIT reports the highlighted row, EXCLUSIVE reports the chosen entry, and MULTIPLE
     * reports -1.
     */
    public final int getSelectedIndex() {

        if (this.listType == Choice.IMPLICIT) {
            return topIndex + visibleOffset - 1;  //计算选中行
        }

        if (this.listType == Choice.EXCLUSIVE) {
            return selectedIndex;
        }

        return -1;
    }

    public final String getString(int elementNum) {
        if (elementNum >= 0 && elementNum < count) {
            return items[elementNum];
        }

        return null;
    }

    /**
     * An index at or past count appends, and a negative index is clamped to 0 so the entry goes
     * first.
     */
    public final void insert(int elementNum, String stringPart, Image imagePart) {

        if (elementNum >= this.count) {
            append(stringPart, imagePart);
        } else {
            if (elementNum < 0) {
                elementNum = 0;
            }

            if (this.count == (items.length - 1)) {
                growArrays();
            }

            // 将index=elementNum后的数据向后移动一位
            for (int idx = this.count; idx > elementNum; idx--) {
                items[idx] = items[idx - 1];
                fonts[idx] = fonts[idx - 1];
                images[idx] = images[idx - 1];
                if (listType == Choice.MULTIPLE) {
                    flags[idx] = flags[idx - 1];
                }
            }

            //增加计数
            this.count++;
            // This keeps the same entry chosen. For example, with selectedIndex 2, inserting at 1
            // makes it 3; inserting at the chosen index itself also pushes the choice down. The
            // highlight is not adjusted.
            if (selectedIndex >= elementNum) {
                selectedIndex++;
            }

            // 将数据写入index=elementNum处
            this.items[elementNum] = stringPart;
            fonts[elementNum] = defaultFont;
            images[elementNum] = imagePart;
            if (listType == Choice.MULTIPLE) {
                flags[elementNum] = false;
            }
        }
        repaint();
    }

    public final boolean isSelected(int elementNum) {
        if (listType == Choice.MULTIPLE) {
            return flags[elementNum];
        }
        // For IMPLICIT lists this compares against the highlighted row, so the highlighted entry
        // counts as selected.
        if (getSelectedIndex() == elementNum) {
            return true;
        }
        return false;
    }

    public final void removeCommand(Command comm) {
        // Once the default command is removed, the IMPLICIT select key and a repeated EXCLUSIVE
        // select fire nothing.
        if (comm == this.defaultCommand) {
            this.defaultCommand = null;
        }
        this.commands.removeElement(comm);
        // Keeps the menu mark on an existing entry, as the up key's wrap does.
        if (commandIndex > commands.size() - 2) {
            commandIndex = 0;
        }
    }

    public final void set(int elementNum, String stringPart, Image imagePart) {
        // A null string or an index outside 0 to count - 1 is ignored; the entry keeps its font.
        if (elementNum < 0 || elementNum >= this.count || stringPart == null) {
            return;
        }

        this.items[elementNum] = stringPart;
        this.images[elementNum] = imagePart;

        repaint();
    }

    public final void setFitPolicy(int fitPolicy) {
        // Only the three wrap constants are accepted, and the value is stored for getFitPolicy.
        if (fitPolicy != Choice.TEXT_WRAP_DEFAULT && fitPolicy != Choice.TEXT_WRAP_ON
                && fitPolicy != Choice.TEXT_WRAP_OFF) {
            throw new IllegalArgumentException();
        }
        this.fitPolicy = fitPolicy;
    }

    public final void setFont(int elementNum, Font font) {
        // Invalid arguments are ignored without an exception.
        if (elementNum >= 0 && elementNum < count && font != null) {
            fonts[elementNum] = font;
            repaint();
        }
    }

    public final void setDefaultCommand(Command comm) {
        // MULTIPLE lists ignore this. The default fires only from the IMPLICIT select or number
        // keys and from a repeated select on an EXCLUSIVE choice.
        if (listType != Choice.MULTIPLE) {
            this.defaultCommand = comm;
        }
    }

    public final void setSelectedFlags(boolean[] selectedArray) {
        if (listType == Choice.MULTIPLE) {
            // Copies the first count values, so selectedArray must hold at least count elements.
            System.arraycopy(selectedArray, 0, this.flags, 0, count);
        }
    }

    public final void setSelectedIndex(int elementNum, boolean selected) {
        // The selected argument matters only for MULTIPLE lists; EXCLUSIVE and IMPLICIT lists move
        // to elementNum even when it is false.
        if (elementNum < count) {
            if (listType == Choice.MULTIPLE) {
                flags[elementNum] = selected;
            } else if (listType == Choice.EXCLUSIVE) {
                selectedIndex = elementNum;
            } else {
                // In IMPLICIT lists the entry becomes the top row of the page and is highlighted.
                visibleOffset = 1;
                topIndex = elementNum;
            }
        }

        repaint();
    }

    public final int size() {
        return count;
    }

    public final void addCommand(Command comm) {
        if (comm == null) {
            return;
        }

        if (commands.contains(comm)) {
            return;
        }

        // commands stays ordered: element 0 goes to the right soft key, element 1 to the left soft
        // key, or elements 1 and up to the menu once there are more than two.
        int commandType = comm.getCommandType();
        // Scans for the first entry that comm ranks ahead of and inserts it there; if it ranks
        // ahead of none, it is appended. Within one type, a higher priority value goes first, and
        // an equal one goes after. For example, adding EXIT to [BACK] ranks ahead and gives [EXIT,
        // BACK], so EXIT takes the right soft key.
        if (commands.size() > 0) {
            insert:
            {
                for (int i = 0; i < commands.size(); i++) {
                    boolean ranksAhead;
                    Command c = (Command) commands.elementAt(i);
                    if (commandType == c.getCommandType()) {
                        if (comm.getPriority() > c.getPriority()) {
                            commands.insertElementAt(comm, i);
                            break insert;
                        }
                    } else {
                        // Decides by the existing entry's type which other types outrank it. The
                        // default case covers OK, which every other type outranks.
                        switch (c.getCommandType()) {
                        case Command.SCREEN:
                            ranksAhead = commandType != Command.OK && commandType != Command.ITEM;
                            break;
                        case Command.BACK:
                            ranksAhead = commandType == Command.STOP || commandType == Command.EXIT;
                            break;
                        case Command.CANCEL:
                            ranksAhead = commandType == Command.STOP || commandType == Command.EXIT
                                    || commandType == Command.BACK;
                            break;
                        case Command.HELP:
                            ranksAhead = commandType != Command.SCREEN && commandType != Command.ITEM
                                    && commandType != Command.OK;
                            break;
                        case Command.STOP:
                            // No other type outranks STOP, so a new command of another type is
                            // never placed ahead of an existing STOP.
                            ranksAhead = false;
                            break;
                        case Command.EXIT:
                            ranksAhead = commandType == Command.STOP;
                            break;
                        case Command.ITEM:
                            ranksAhead = commandType != Command.OK;
                            break;
                        default:
                            ranksAhead = true;
                        }

                        if (ranksAhead) {
                            commands.insertElementAt(comm, i);
                            break insert;
                        }
                    }
                }

                commands.addElement(comm);
            }
        } else {
            commands.addElement(comm);
        }

        repaint();
    }

    public final void setCommandListener(CommandListener commandListener) {
        this.commandListener = commandListener;
    }

    /**
     * 创建更大的数组并将之前的数据复制进去
     */
    private void growArrays() {

        // The same growth rule as append uses: twice the length plus 10.
        int newLength = (items.length << 1) + 10;

        String[] newItems = new String[newLength];
        System.arraycopy(items, 0, newItems, 0, count);
        items = newItems;

        //fonts
        Font[] newFonts = new Font[newLength];
        System.arraycopy(fonts, 0, newFonts, 0, count);
        fonts = newFonts;

        //images
        Image[] newImages = new Image[newLength];
        System.arraycopy(images, 0, newImages, 0, count);
        images = newImages;

        //flags
        if (listType == Choice.MULTIPLE) {
            boolean[] newFlags = new boolean[newLength];
            System.arraycopy(flags, 0, newFlags, 0, count);
            flags = newFlags;
        }
    }

    public final void keyRepeated(int keyCode) {
        // Holding a key repeats its press, so held arrows keep scrolling and held page keys keep
        // paging.
        keyPressed(keyCode);
    }

    public final void keyPressed(int keyCode) {

        // The loop exists only so the select key with an open menu can rerun the switch as the
        // left soft key; every other path repaints and returns after one pass.
        while (true) {
            switch (keyCode) {
            //数字键1~9：选中当前页的对应行
            case KEY_NUM1:
            case KEY_NUM2:
            case KEY_NUM3:
            case KEY_NUM4:
            case KEY_NUM5:
            case KEY_NUM6:
            case KEY_NUM7:
            case KEY_NUM8:
            case KEY_NUM9:
                // Turns keys 1 to 9 into page rows 1 to 9. The check that follows rejects a row
                // past the last item or below the rows drawn on the page. In an IMPLICIT list the
                // number key also fires the default command at once.
                keyCode -= KEY_NUM0;

                //未开启菜单栏并且该行存在
                if (!menuOpen && keyCode <= visibleRows && keyCode + topIndex <= count) {
                    // For example, with topIndex 10, six rows drawn and count 13, key 3 highlights
                    // entry 12, while key 4 is rejected because 14 > 13.
                    visibleOffset = keyCode;
                    repaint();

                    if (listType == List.IMPLICIT &&
                            commandListener != null &&
                            defaultCommand != null) {
                        commandListener.commandAction(defaultCommand, this);
                    }
                }
                break;

            //左键（-3）：向上翻页
            case -3:
                //未打开菜单
                if (!menuOpen) {

                    //如果首行索引值不小于visibleRows
                    if (topIndex >= visibleRows) {
                        // Page up keeps visibleOffset, so the highlight stays on the same row of
                        // the previous page.
                        topIndex -= visibleRows;
                    }

                    //如果首行索引值在0~visibleRows之间
                    else if (topIndex > 0) {
                        topIndex = 0;
                        visibleOffset = 1;
                    }

                    //首行索引为0时跳到末页
                    else if (count > 0) {
                        // Wraps to the last page. For example, count 15 with six rows gives
                        // topIndex 9 and visibleOffset 6, highlighting entry 14.
                        topIndex = count - visibleRows;
                        visibleOffset = count - topIndex;
                    }
                }
                break;

            //右键（-4）：向下翻页
            case -4:
                //未打开菜单
                if (!menuOpen) {
                    //翻页后选中行仍在范围内
                    if (topIndex + visibleRows + visibleOffset <= count) {
                        // For example, with topIndex 0, six rows, visibleOffset 2 and count 15, 8
                        // <= 15, so the page moves to topIndex 6 on the same row.
                        topIndex += visibleRows;
                    }
                    //已在最后一页时回到开头
                    else if (count - topIndex <= visibleRows) {
                        topIndex = 0;
                        visibleOffset = 1;
                    } else {
                        // On a partial last page the highlight clamps to the last entry. For
                        // example, with topIndex 6, six rows, offset 5 and count 15, topIndex
                        // becomes 12 and visibleOffset 3, which is entry 14.
                        topIndex += visibleRows;
                        visibleOffset = count - topIndex;
                    }
                }
                break;

            //下键（-2）
            case -2:
                //未打开菜单
                if (!menuOpen) {
                    //若偏移量在visibleRows范围内时
                    if (visibleOffset < visibleRows) {
                        //未到列表末尾时
                        if (visibleOffset + topIndex < count) {
                            //偏移量+1
                            visibleOffset++;
                        }
                        //已到列表末尾时回到开头
                        else {
                            topIndex = 0;
                            visibleOffset = 1;
                        }
                    }
                    //偏移量已到visibleRows时滚动列表
                    else {
                        if ((visibleOffset + topIndex) < count) {
                            // With the highlight on the bottom row, the list scrolls by one entry
                            // instead of paging.
                            ++topIndex;
                        }
                        //已到列表末尾时回到开头
                        else {
                            topIndex = 0;
                            visibleOffset = 1;
                        }
                    }
                }
                //若已打开菜单，则移动菜单指针
                else {
                    // paint stacks menu entries upward from element 1 at the bottom, so down
                    // lowers the index and wraps from the lowest entry to the top one.
                    commandIndex--;
                    if (commandIndex < 0) {
                        commandIndex = commands.size() - 2;
                    }
                }
                break;

            //上键（-1）
            case -1:
                //未打开菜单则向上移动
                if (!menuOpen) {
                    moveUp();
                }
                //若已打开菜单，则移动菜单指针
                else {
                    // Up raises the index toward the top of the stacked menu and wraps back to the
                    // bottom entry.
                    commandIndex++;
                    if (commandIndex > commands.size() - 2) {
                        commandIndex = 0;
                    }
                }
                break;

            //确认键（-5）
            case -5:
                //未打开菜单
                if (!menuOpen) {
                    //IMPLICIT列表直接执行默认命令
                    if (listType == List.IMPLICIT &&
                            commandListener != null &&
                            defaultCommand != null) {
                        // If there is no listener or default command, the else branch runs
                        // instead, and for an IMPLICIT list it changes nothing.
                        commandListener.commandAction(defaultCommand, this);
                    } else {
                        int idx = topIndex + visibleOffset - 1;

                        if (listType == List.MULTIPLE)
                            flags[idx] = !flags[idx];
                        else if (listType == List.EXCLUSIVE) {
                            // In EXCLUSIVE lists the first press chooses the highlighted row, and
                            // a second press on the already chosen row fires the default command.
                            if (selectedIndex == idx &&
                                    commandListener != null &&
                                    defaultCommand != null) {
                                commandListener.commandAction(defaultCommand, this);
                            } else {
                                selectedIndex = idx;
                            }
                        }
                    }
                }
                //已打开菜单时按左软键处理
                else {
                    // With the menu open, select behaves as the left soft key by rerunning the
                    // switch with that code.
                    keyCode = -6;
                    continue;
                }

                break;

            //右软键（-7）：关闭菜单或执行第一个命令
            case -7:
                //菜单已打开时关闭菜单
                if (menuOpen) {
                    // The right soft key closes an open menu without firing anything.
                    menuOpen = false;
                } else {
                    if (commandListener != null && commands.size() > 0) {
                        commandListener.commandAction((Command) commands.elementAt(0), this);
                    }
                }
                break;

            //左软键（-6）：执行菜单中选中的命令，或打开菜单，或执行第二个命令
            case -6:
                //菜单已打开
				if (menuOpen) {
					// Fires the command under the menu pointer; commandIndex is kept, so the menu
					// reopens at the same entry.
					menuOpen = false;
					repaint();
					if (commandListener != null)
						commandListener.commandAction((Command) commands.elementAt(commandIndex + 1), this);
				} else if (commands.size() > 2) {
					// The menu opens only with more than two commands, the same case in which
					// paint shows the options label.
					menuOpen = true;
				} else if (commandListener != null && commands.size() > 1) {
					// With exactly two commands, the left soft key fires element 1 directly.
					commandListener.commandAction((Command) commands.elementAt(1), this);
				}
                break;
            }

            // Every key, including unhandled ones, ends with a repaint.
            repaint();
            return;
        }
    }

    /**
     * 向上移动选中行，已在首行时跳到列表末尾
     */
    private void moveUp() {

        //如果偏移量大于1
        if (visibleOffset > 1) {
            // Moves the highlight up one row within the page first; only at the top row does the
            // page itself scroll.
            --visibleOffset;
        }
        //如果索引值大于0
        else if (topIndex > 0) {
            --topIndex;
        } else if (count > 0) {
            // The same wrap to the last page that page up uses when already at the top.
            topIndex = count - visibleRows;
            visibleOffset = count - topIndex;
        }
    }

    /**
     * Clears the screen, then draws the entries from topIndex until space runs out, and sets
     * visibleRows from that. It then draws the gradient bars, title, clock, soft-key labels and
     * menu over the top and bottom edges.
     */
    protected final void paint(Graphics g) {
        g.setColor(0);
        g.fillRect(0, 0, width, this.height);
        g.setColor(0x90A0F6);
        int head_y = defaultFont.getHeight() + 1;
        // This header fill is later covered by the top gradient bar, which is lineHeight + 1 lines
        // tall.
        g.fillRect(0, 0, width, head_y);
        g.setColor(0xffffff);
        g.drawString(title, width / 2, 0, Graphics.TOP | Graphics.HCENTER);

        int y = lineHeight + 1;
        // Rows stop once y reaches this limit; a row that starts above it is drawn whole, and the
        // bottom bar painted afterwards covers any overlap.
        int bottom_y = this.height - (defaultFont.getHeight() << 1) + 4;

        if (count > 0) {
            Font font;
            Image image;
            int fontHeight, elementHeight, idx;

            for (idx = topIndex; idx < count && y < bottom_y; idx++, y += elementHeight) {
                font = fonts[idx];
                image = images[idx];

                fontHeight = font.getHeight();
                // Row height is the taller of the font and the image, plus 4 of padding. For
                // example, a 12-pixel font with a 20-pixel image gives 24.
                elementHeight = (image == null || image.getHeight() <= fontHeight) ? fontHeight : image.getHeight();
                elementHeight += 4;
                g.setFont(font);

                if (idx == (this.topIndex + this.visibleOffset - 1)) {
                    int color = 0xAA0000;
                    // Only the red channel changes, falling per line from the bottom of the row
                    // upward. For example, a 16-pixel row steps by 6, from 0xA4 at the bottom to
                    // 0x4A at the top.
                    int colorStep = (102 / elementHeight) << 16;

                    for (int i = y + elementHeight; i > y; i--) {
                        color -= colorStep;
                        g.setColor(color);
                        g.drawLine(0, i, width, i);
                    }

                    g.setColor(0xffffff);
                }

                int iconSize = fontHeight - 2;
                // Centres the text vertically in the row, which matters when an image makes the
                // row taller than the font.
                int y2 = y + ((elementHeight - font.getHeight()) / 2);
                if (listType == Choice.IMPLICIT) {
                    if (image != null) {
                        g.drawImage(image, 2, y + 2, Graphics.LEFT | Graphics.TOP);
                    }
                    g.drawString(items[idx], 3 + (image == null ? 0 : image.getWidth()), y2,
                            Graphics.LEFT | Graphics.TOP);
                } else {
                    if (listType == Choice.EXCLUSIVE) {
                        // A radio circle, with a filled dot inside it for the chosen entry.
                        g.drawArc(2, y2, iconSize, iconSize, 0, 360);
                        if (selectedIndex == idx) {
                            g.fillArc(7, y2 + 5, fontHeight - 10, fontHeight - 10, 0, 360);
                        }

                        if (image != null) {
                            g.drawImage(image, fontHeight + 2, y + 2, Graphics.LEFT | Graphics.TOP);
                        }
                        int startX = fontHeight + 5 + (image == null ? 0 : image.getWidth());

                        g.drawString(items[idx], startX, y2, Graphics.LEFT | Graphics.TOP);
                    } else {
                        // A check box, with a green tick drawn for flagged entries.
                        g.drawRect(2, y2, fontHeight, fontHeight);
                        if (flags[idx]) {
                            g.setColor(0x00ff00);
                            g.drawLine(3, y2 + (fontHeight / 2), (fontHeight / 2) + 1, y2 + fontHeight - 1);
                            g.drawLine(fontHeight + 2, y2 + 2, (fontHeight / 2) + 1, y2 + fontHeight - 1);
                        }

                        if (image != null) {
                            g.drawImage(image, elementHeight + 2, y + 2, Graphics.LEFT | Graphics.TOP);
                        }

                        g.setColor(0xffffff);
                        int startX = elementHeight + 5 + (image == null ? 0 : image.getWidth());
                        g.drawString(items[idx], startX, y2, Graphics.LEFT | Graphics.TOP);
                    }
                }
            }

            // 本页可见的行数
            visibleRows = idx - topIndex;
        }

        int color = 0;
        // Adds the same amount to each of the red, green and blue channels, giving a grey ramp.
        // For example, lineHeight 16 gives 170 / 16 + 1 = 11, a step of 0x0B0B0B.
        int colorStep = (0xAA / lineHeight + 1 | ((0xAA / lineHeight + 1) << 8) | ((0xAA / lineHeight + 1) << 16));
        // The top bar is drawn from its bottom line upward, so it brightens toward the top of the
        // screen; with lineHeight 16 it ends at 0xBB per channel.
        for (int i = lineHeight; i >= 0; i--) {
            color += colorStep;
            g.setColor(color);
            g.drawLine(0, i, width, i);
        }

        y = this.height - lineHeight;
        color = 0;
        // The bottom bar restarts from black and brightens toward the bottom of the screen.
        for (int i = y; i <= this.height; i++) {
            color += colorStep;
            g.setColor(color);
            g.drawLine(0, i, width, i);
        }

        y += 2;
        g.setColor(0xffff99);
        g.setFont(defaultFont);

        int x = width >> 1;
        g.drawString(title, x, 2, Graphics.TOP | Graphics.HCENTER);

        now.setTime(System.currentTimeMillis());
        calendar.setTime(now);
        StringBuffer time = new StringBuffer();

        // A 24-hour clock with zero padding, so 9:05 is shown as 09:05.
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        if (hour < 10) {
            time.append('0');
        }
        time.append(hour);
        time.append(':');
        int min = calendar.get(Calendar.MINUTE);
        if (min < 10) {
            time.append('0');
        }
        time.append(min);

        g.drawString(time.toString(), x, y, Graphics.TOP | Graphics.HCENTER);

        int size = this.commands.size();

        if (size > 0) {
			if(!this.menuOpen) {
				// The left label is the fixed options label when there are more than two commands,
				// and otherwise the label of element 1; the right label is always element 0.
				if(size > 1)
					g.drawString(size > 2?"选项":((Command)this.commands.elementAt(1)).getLabel(), 2, y, Graphics.TOP
							| Graphics.LEFT);
				g.drawString(((Command)this.commands.elementAt(0)).getLabel(), this.width - 2, y, Graphics.TOP
						| Graphics.RIGHT);
			} else {
				if(size > 1) {
					g.drawString("选择", 2, y, Graphics.TOP | Graphics.LEFT);
					g.drawString("取消", this.width - 2, y, Graphics.TOP | Graphics.RIGHT);
				}

                // The menu is as wide as the widest label among elements 1 and up, plus 4 pixels.
                int longest_len = 0;

                for (int i = 1; i < this.commands.size(); i++) {

                    if (defaultFont.stringWidth(((Command) commands.elementAt(i)).getLabel()) > longest_len) {
                        longest_len = defaultFont.stringWidth(((Command) commands.elementAt(i)).getLabel());
                    }
                }

                longest_len += 4;

                int itemCount = commands.size() - 1;
                // For example, lineHeight 16 with three entries gives 3 * 14 + 3 = 45 pixels,
                // placed just above the bottom bar.
                int menu_height = itemCount * (lineHeight - 2) + 3;
                int menu_y = this.height - lineHeight - menu_height - 1;
                g.setColor(0xffffff);
                g.drawRect(0, menu_y, longest_len, menu_height);
                g.setColor(0xFBFBFF);
                g.fillRect(1, menu_y + 1, longest_len - 1, menu_height - 1);
                g.setColor(0);
                int ey = menu_y + menu_height;
                for (int i = 1; i <= itemCount; i++) {
                    // Entry i sits at ey - (lineHeight - 2) * i, so element 1 is at the bottom and
                    // higher elements stack upward.
                    y = ey - (lineHeight - 2) * i;
                    g.drawString(((Command) commands.elementAt(i)).getLabel(), 2, y, Graphics.TOP | Graphics.LEFT);
                }

                g.setColor(0);
                // Redraws the entry under the pointer as light text on a dark band.
                g.fillRect(1, ey - 1 - (lineHeight - 2) * (commandIndex + 1), longest_len - 1, lineHeight - 1);
                g.setColor(0xFBFBFF);
                g.drawString(((Command) commands.elementAt(commandIndex + 1)).getLabel(), 2,
                        ey - (lineHeight - 2) * (commandIndex + 1), Graphics.TOP | Graphics.LEFT);
            }
        }
    }

    public final void setTitle(String s) {
        // A null title keeps the previous one.
        if (s != null) {
            this.title = s;
        }
    }
}

/*
 * Builds a ChoiceCanvas once, with fifteen items and Exit, Delete and Clear commands, then shows
 * it and acts on the commands it fires. The select command copies the chosen item's text into the
 * title, Delete and Clear remove the selected item or all items, and Exit ends the MIDlet.
 */
import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;
import javax.microedition.midlet.MIDlet;

/**
 * Example MIDlet: shows an IMPLICIT ChoiceCanvas with items and commands, and acts on what its
 * keys and soft keys fire.
 */
public class ChoiceCanvasExample extends MIDlet implements CommandListener {

    private ChoiceCanvas list;
    private Command exitCommand = new Command("Exit", Command.EXIT, 1);
    private Command deleteCommand = new Command("Delete", Command.SCREEN, 2);
    private Command clearCommand = new Command("Clear", Command.SCREEN, 1);

    protected void startApp() {
        // startApp runs again after each pause, so the list is built only on the first call and
        // later calls just show it again.
        if (list == null) {
            list = new ChoiceCanvas("ChoiceCanvas", Choice.IMPLICIT);
            for (int i = 1; i <= 15; i++) {
                list.append("Item " + i, null);
            }
            list.addCommand(exitCommand);
            list.addCommand(deleteCommand);
            list.addCommand(clearCommand);
            list.setCommandListener(this);
        }
        Display.getDisplay(this).setCurrent(list);
    }

    protected void pauseApp() {
    }

    protected void destroyApp(boolean unconditional) {
    }

    public void commandAction(Command c, Displayable d) {
        // Compared by identity with the shared List.SELECT_COMMAND, which an IMPLICIT list fires
        // when an item is chosen.
        if (c == List.SELECT_COMMAND) {
            list.setTitle(list.getString(list.getSelectedIndex()));
        } else if (c == deleteCommand) {
            list.delete(list.getSelectedIndex());
        } else if (c == clearCommand) {
            list.deleteAll();
        } else if (c == exitCommand) {
            notifyDestroyed();
        }
    }
}

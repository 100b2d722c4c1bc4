/*
 * Runs the counter application's screens: a counter canvas with a command menu, plus forms and
 * alerts for adding, renaming, setting, resetting and deleting counters. Every form, alert, text
 * field and command is built on its first getter call and then reused, and each registers this
 * object as its command listener. commandAction first picks the screen the command came from, then
 * the command. For any change it calls the shared CounterModel instance, repaints the canvas and
 * switches back to it. startApp and pauseApp share the midletPaused flag to choose between a first
 * start and a resume.
 */
package com.dorvabex.multicounter;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;
import javax.microedition.midlet.MIDlet;

public class MultiCounter extends MIDlet implements CommandListener {
    /**
     * Set only by pauseApp and cleared at the end of every startApp, so a true value means
     * startApp is returning from a pause rather than running for the first time.
     */
    private boolean midletPaused = false;

    private CounterCanvas counterCanvas;
    private Alert alertReset;
    private Form formAddCounter;
    private TextField newCounterName;
    private Form formSetValue;
    private TextField newvalue;
    private Alert alertDelete;
    private Form formRename;
    private TextField newname;
    private Form formAbout;
    private StringItem thanksItem;
    private StringItem copyrightItem;
    private Command okCommand;
    private Command addCounter;
    private Command resetCommand;
    private Command okAddCounter;
    private Command cancelAddCounter;
    private Command cancelResetCounter;
    private Command confirmReset;
    private Command deleteCommand;
    private Command renameCommand;
    private Command setValueCommand;
    private Command okDelete;
    private Command cancelDelete;
    private Command okRename;
    private Command cancelRename;
    private Command aboutCommand;
    private Command okSetValue;
    private Command cancelSetValue;
    private Command okAbout;
    private Command exitCommand;
    private Command screenCommand;

    /**
     * Initilizes the application.
     * It is called only once when the MIDlet is started. The method is called before the <code>startMIDlet</code> method.
     */
    private void initialize() {
    }

    /**
     * First-start path: the getCounterCanvas call builds the canvas and its menu, and the canvas
     * becomes the visible screen.
     */
    public void startMIDlet() {
        switchDisplayable(null, getCounterCanvas());
    }

    /**
     * On resume the screens are kept as they were and only the model's values are reloaded; the
     * canvas shows them the next time it paints.
     */
    public void resumeMIDlet() {
        CounterModel.getInstance().loadValues();
    }

    /**
     * Every screen change in this class goes through here, with a null alert for a plain switch;
     * exitMIDlet also passes a null screen.
     */
    public void switchDisplayable(Alert alert, Displayable nextDisplayable) {
        Display display = getDisplay();
        if (alert == null) {
            display.setCurrent(nextDisplayable);
        } else {
            // Both go through the display's queue, in order: MicroEmulator runs a menu command
            // before its queued return to the screen under the menu, which hid an alert set at once.
            display.setCurrent(nextDisplayable);
            display.setCurrent(alert);
        }
    }

    /**
     * Returns an initiliazed instance of counterCanvas component.
     * @return the initialized component instance
     */
    public CounterCanvas getCounterCanvas() {
        // Building the canvas lazily means startMIDlet creates it, which the identity check in
        // commandAction depends on. The menu order comes from the command priorities (Add 1, Reset
        // 2, Set 3, Rename 4, Delete 10, About 20, Exit 99), since lower numbers rank higher in
        // MIDP.
        if (counterCanvas == null) {
            counterCanvas = new CounterCanvas();
            counterCanvas.setTitle("counterCanvas");
            counterCanvas.addCommand(getAddCounter());
            counterCanvas.addCommand(getResetCommand());
            counterCanvas.addCommand(getSetValueCommand());
            counterCanvas.addCommand(getRenameCommand());
            counterCanvas.addCommand(getDeleteCommand());
            counterCanvas.addCommand(getAboutCommand());
            counterCanvas.addCommand(getExitCommand());
            counterCanvas.setCommandListener(this);
        }
        return counterCanvas;
    }

    /**
     * Called by the system to indicate that a command has been invoked on a particular displayable.
     * @param command the Command that ws invoked
     * @param displayable the Displayable on which the command was invoked
     */
    public void commandAction(Command command, Displayable displayable) {
        // The screen is matched by object identity against the cached fields. A field that has not
        // been built yet is null, so it can never match the non-null screen passed in.
        if (displayable == formAbout) {
            if (command == okAbout) {
                switchDisplayable(null, getCounterCanvas());
            }
        } else if (displayable == alertDelete) {
            if (command == cancelDelete) {
                switchDisplayable(null, getCounterCanvas());
            } else if (command == okDelete) {
                // The model is changed before the repaint, so the canvas draws the updated counter
                // list once it is shown again.
                CounterModel.getInstance().deleteCounter();
                getCounterCanvas().repaint();
                switchDisplayable(null, getCounterCanvas());
            }
        } else if (displayable == alertReset) {
            if (command == cancelResetCounter) {
                switchDisplayable(null, getCounterCanvas());
            } else if (command == confirmReset) {
                // Reset is just a set to zero through the same model call that the Set form uses.
                CounterModel.getInstance().setCurrentValue(0);
                getCounterCanvas().repaint();
                switchDisplayable(null, getCounterCanvas());
            }
        } else if (displayable == counterCanvas) {
            if (command == aboutCommand) {
                switchDisplayable(null, getFormAbout());
            } else if (command == addCounter) {
                // The text field object is reused between visits, so it is cleared here to stop
                // the last entered name from showing again.
                getFormAddCounter();
                getNewCounterName().setString("");
                switchDisplayable(null, getFormAddCounter());
            } else if (command == deleteCommand) {
                // The canvas is passed as the next screen so that closing the alert through either
                // command returns to it.
                switchDisplayable(getAlertDelete(), getCounterCanvas());
            } else if (command == exitCommand) {
                exitMIDlet();
            } else if (command == renameCommand) {
                getFormRename();
                // Prefilled with the current counter's name so a rename starts from the existing
                // text.
                getNewname().setString(CounterModel.getInstance().getCurrentName());
                switchDisplayable(null, getFormRename());
            } else if (command == resetCommand) {
                switchDisplayable(getAlertReset(), getCounterCanvas());
            } else if (command == setValueCommand) {
                getFormSetValue();
                // Prefilled with the current value as decimal text; for example, a value of 15
                // shows as "15".
                getNewvalue().setString(Integer.toString(CounterModel.getInstance().getCurrentValue()));
                switchDisplayable(null, getFormSetValue());
            }
        } else if (displayable == formAddCounter) {
            if (command == cancelAddCounter) {
                switchDisplayable(null, getCounterCanvas());
            } else if (command == okAddCounter) {
                // addCounter ignores an empty name, but the canvas is still repainted and shown
                // either way.
                addCounter();
                getCounterCanvas().repaint();
                switchDisplayable(null, getCounterCanvas());
            }
        } else if (displayable == formRename) {
            if (command == cancelRename) {
                switchDisplayable(null, getCounterCanvas());
            } else if (command == okRename) {
                renameCounter();
                getCounterCanvas().repaint();
                switchDisplayable(null, getCounterCanvas());
            }
        } else if (displayable == formSetValue) {
            if (command == cancelSetValue) {
                switchDisplayable(null, getCounterCanvas());
            } else if (command == okSetValue) {
                setValue();
                getCounterCanvas().repaint();
                switchDisplayable(null, getCounterCanvas());
            }
        }
    }

    /**
     * Returns an initiliazed instance of okCommand component.
     * @return the initialized component instance
     */
    public Command getOkCommand() {
        if (okCommand == null) {
            okCommand = new Command("Ok", Command.OK, 0);
        }
        return okCommand;
    }

    public Command getAddCounter() {
        if (addCounter == null) {
            // Command.SCREEN places this command in the canvas's menu, and priority 1 ranks it
            // first among the screen commands.
            addCounter = new Command("Add Counter", Command.SCREEN, 1);
        }
        return addCounter;
    }

    public Command getResetCommand() {
        if (resetCommand == null) {
            resetCommand = new Command("Reset", Command.SCREEN, 2);
        }
        return resetCommand;
    }

    public Alert getAlertReset() {
        if (alertReset == null) {
            // The alert has no image and uses the WARNING type, which may play the device's
            // warning sound.
            alertReset = new Alert("Confirmation", "Reset Counter. Are you sure?", null, AlertType.WARNING);
            alertReset.addCommand(getCancelResetCounter());
            alertReset.addCommand(getConfirmReset());
            alertReset.setCommandListener(this);
            // The alert stays up until Cancel or Ok is chosen.
            alertReset.setTimeout(Alert.FOREVER);
        }
        return alertReset;
    }

    public Form getFormAddCounter() {
        if (formAddCounter == null) {
            // The form's only item is the shared name field, so the text typed here is what
            // addCounter reads on Ok.
            formAddCounter = new Form("Add Counter", new Item[]{getNewCounterName()});
            formAddCounter.addCommand(getOkAddCounter());
            formAddCounter.addCommand(getCancelAddCounter());
            formAddCounter.setCommandListener(this);
        }
        return formAddCounter;
    }

    public TextField getNewCounterName() {
        if (newCounterName == null) {
            // Free text, at most 32 characters.
            newCounterName = new TextField("Counter Name", null, 32, TextField.ANY);
        }
        return newCounterName;
    }

    public Command getOkAddCounter() {
        if (okAddCounter == null) {
            okAddCounter = new Command("Ok", Command.OK, 0);
        }
        return okAddCounter;
    }

    public Command getCancelAddCounter() {
        if (cancelAddCounter == null) {
            cancelAddCounter = new Command("Cancel", Command.CANCEL, 0);
        }
        return cancelAddCounter;
    }

    public Command getCancelResetCounter() {
        if (cancelResetCounter == null) {
            cancelResetCounter = new Command("Cancel", Command.CANCEL, 0);
        }
        return cancelResetCounter;
    }

    public Command getConfirmReset() {
        if (confirmReset == null) {
            confirmReset = new Command("Ok", Command.OK, 0);
        }
        return confirmReset;
    }

    public Form getFormSetValue() {
        if (formSetValue == null) {
            formSetValue = new Form("Set Value", new Item[]{getNewvalue()});
            formSetValue.addCommand(getOkSetValue());
            formSetValue.addCommand(getCancelSetValue());
            formSetValue.setCommandListener(this);
        }
        return formSetValue;
    }

    public Alert getAlertDelete() {
        if (alertDelete == null) {
            alertDelete = new Alert("Delete Counter", "Delete Counter?", null, AlertType.WARNING);
            alertDelete.addCommand(getOkDelete());
            alertDelete.addCommand(getCancelDelete());
            alertDelete.setCommandListener(this);
            // Shown until dismissed, so deletion needs an explicit Ok.
            alertDelete.setTimeout(Alert.FOREVER);
        }
        return alertDelete;
    }

    public Command getDeleteCommand() {
        if (deleteCommand == null) {
            deleteCommand = new Command("Delete", Command.SCREEN, 10);
        }
        return deleteCommand;
    }

    public Command getSetValueCommand() {
        if (setValueCommand == null) {
            setValueCommand = new Command("Set", Command.SCREEN, 3);
        }
        return setValueCommand;
    }

    public Command getRenameCommand() {
        if (renameCommand == null) {
            renameCommand = new Command("Rename", Command.SCREEN, 4);
        }
        return renameCommand;
    }

    public Form getFormRename() {
        if (formRename == null) {
            formRename = new Form("Rename", new Item[]{getNewname()});
            formRename.addCommand(getOkRename());
            formRename.addCommand(getCancelRename());
            formRename.setCommandListener(this);
        }
        return formRename;
    }

    public Command getOkDelete() {
        if (okDelete == null) {
            okDelete = new Command("Ok", Command.OK, 0);
        }
        return okDelete;
    }

    public Command getCancelDelete() {
        if (cancelDelete == null) {
            cancelDelete = new Command("Cancel", Command.CANCEL, 0);
        }
        return cancelDelete;
    }

    public TextField getNewname() {
        if (newname == null) {
            // Uses the same 32-character, any-text limit as the add field, so a renamed counter
            // accepts the same names as a new one.
            newname = new TextField("New Name", null, 32, TextField.ANY);
        }
        return newname;
    }

    public Command getOkRename() {
        if (okRename == null) {
            okRename = new Command("Ok", Command.OK, 0);
        }
        return okRename;
    }

    public Command getCancelRename() {
        if (cancelRename == null) {
            cancelRename = new Command("Cancel", Command.CANCEL, 0);
        }
        return cancelRename;
    }

    public TextField getNewvalue() {
        if (newvalue == null) {
            // At most 6 characters: digits with an optional leading minus, e.g. -99999 to 999999.
            newvalue = new TextField("Set Value", null, 6, TextField.NUMERIC);
        }
        return newvalue;
    }

    public Command getOkSetValue() {
        if (okSetValue == null) {
            okSetValue = new Command("Ok", Command.OK, 0);
        }
        return okSetValue;
    }

    public Command getCancelSetValue() {
        if (cancelSetValue == null) {
            cancelSetValue = new Command("Cancel", Command.CANCEL, 0);
        }
        return cancelSetValue;
    }

    public Command getAboutCommand() {
        if (aboutCommand == null) {
            aboutCommand = new Command("About", Command.SCREEN, 20);
        }
        return aboutCommand;
    }

    /**
     * Returns an initiliazed instance of formAbout component.
     * @return the initialized component instance
     */
    public Form getFormAbout() {
        if (formAbout == null) {
            formAbout = new Form("About", new Item[]{getCopyrightItem(), getThanksItem()});
            formAbout.addCommand(getOkAbout());
            formAbout.setCommandListener(this);
        }
        return formAbout;
    }

    /**
     * Returns an initiliazed instance of thanksItem component.
     * @return the initialized component instance
     */
    public StringItem getThanksItem() {
        if (thanksItem == null) {
            thanksItem = new StringItem("Special thanks to Jane Doe", "http://multicounter.example");
        }
        return thanksItem;
    }

    /**
     * Returns an initiliazed instance of copyrightItem component.
     * @return the initialized component instance
     */
    public StringItem getCopyrightItem() {
        if (copyrightItem == null) {
            copyrightItem = new StringItem("MultiCounter 1.0", "Copyright (c) 2008 John Doe");
        }
        return copyrightItem;
    }

    /**
     * Returns an initiliazed instance of okAbout component.
     * @return the initialized component instance
     */
    public Command getOkAbout() {
        if (okAbout == null) {
            okAbout = new Command("Ok", Command.OK, 0);
        }
        return okAbout;
    }

    /**
     * Returns an initiliazed instance of exitCommand component.
     * @return the initialized component instance
     */
    public Command getExitCommand() {
        if (exitCommand == null) {
            // The EXIT type lets the device map this command to its own exit key, and priority 99
            // ranks it last in the menu.
            exitCommand = new Command("Exit", Command.EXIT, 99);
        }
        return exitCommand;
    }

    /**
     * Returns an initiliazed instance of screenCommand component.
     * @return the initialized component instance
     */
    public Command getScreenCommand() {
        if (screenCommand == null) {
            screenCommand = new Command("Screen", Command.SCREEN, 0);
        }
        return screenCommand;
    }

    /**
     * Returns a display instance.
     * @return the display instance.
     */
    public Display getDisplay() {
        // The Display is looked up each time instead of stored; the call returns the display
        // belonging to this MIDlet.
        return Display.getDisplay(this);
    }

    /**
     * An empty field adds nothing. The text is not trimmed, so a name made only of spaces is still
     * added.
     */
    public void addCounter() {
        String s = getNewCounterName().getString();
        if (s.length() > 0) {
            CounterModel.getInstance().addCounter(s);
        }
    }

    /**
     * Applies to whichever counter the model treats as current, and, like add, it skips an empty
     * string.
     */
    public void renameCounter() {
        String s = getNewname().getString();
        if (s.length() > 0) {
            CounterModel.getInstance().renameCounter(s);
        }
    }

    /**
     * An empty field leaves the value unchanged. Text that does not parse, such as a lone "-",
     * throws NumberFormatException, which is caught so the value also stays as it was; "42" sets
     * the current counter to 42.
     */
    public void setValue() {
        String s = getNewvalue().getString();
        if (s.length() > 0) {
            try {
                int v = Integer.parseInt(s);
                CounterModel.getInstance().setCurrentValue(v);
            } catch (NumberFormatException ex) {
                //Ignores
            }
        }
    }

    /**
     * Exits MIDlet.
     */
    public void exitMIDlet() {
        // In MIDP, passing null to setCurrent asks for the application to move to the background.
        // destroyApp then runs, and notifyDestroyed tells the platform that the MIDlet has ended.
        switchDisplayable(null, null);
        destroyApp(true);
        notifyDestroyed();
    }

    /**
     * Called when MIDlet is started.
     * Checks whether the MIDlet have been already started and initialize/starts or resumes the MIDlet.
     */
    public void startApp() {
        // The platform calls startApp both at launch and after every pause, so the flag decides
        // whether the screens are built or only the values are reloaded.
        if (midletPaused) {
            resumeMIDlet();
        } else {
            initialize();
            startMIDlet();
        }
        // Cleared here so that a later startApp is only treated as a resume if pauseApp runs again
        // first.
        midletPaused = false;
    }

    /**
     * Called when MIDlet is paused.
     */
    public void pauseApp() {
        // Pausing only sets the flag; the screens and the model are left as they are until
        // startApp resumes.
        midletPaused = true;
    }

    /**
     * Called to signal the MIDlet to terminate.
     * @param unconditional if true, then the MIDlet has to be unconditionally terminate and all resources has to be released.
     */
    public void destroyApp(boolean unconditional) {
    }
}

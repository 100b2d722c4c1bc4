/*
 * Drives the whole MIDlet as a user would, through MicroEmulator's headless mode. Each test starts
 * the MIDlet again, then sends key, pointer and command events through DisplayAccess. After every
 * event the helpers call flush, so the asserts see the model, the current displayable or a painted
 * image only after the emulator has handled the event. The checks read the same CounterModel the
 * MIDlet changes. The reload checks build new CounterModel objects that read the record store.
 */
package com.dorvabex.multicounter;

import static org.junit.Assert.*;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.TextField;

import org.junit.Before;
import org.junit.Test;
import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;
import org.microemu.device.impl.ui.CommandManager;

/**
 * One test a job: the MIDlet runs in MicroEmulator without a display (176x176 touch canvas, empty
 * in-memory record store), and the test presses keys, taps and chooses commands as the device does.
 */
public class MultiCounterTest {
	MultiCounter midlet;
	DisplayAccess da;
	CounterModel cm;

	@Before
	public void startMIDlet() throws Exception {
		// Clears the static singleton left by an earlier test before the MIDlet starts again.
		CounterModel.instance = null;
		Headless.main(new String[]{"--appclassloader", "system", "com.dorvabex.multicounter.MultiCounter"});
		midlet = (MultiCounter) MIDletBridge.getCurrentMIDlet();
		da = MIDletBridge.getMIDletAccess().getDisplayAccess();
		cm = CounterModel.getInstance();
		// Lets the MIDlet's startup events run before the test sends its own.
		flush();
	}

	/** Waits until the emulator's event queue has handled everything posted so far. */
	void flush() throws InterruptedException {
		final Object done = new Object();
		final boolean[] ran = {false};
		// The lock is held while posting, so the runnable can't notify until wait has released the
		// lock, and the wake-up can't be lost.
		synchronized (done) {
			da.getDisplay().callSerially(new Runnable() {
				public void run() {
					synchronized (done) {
						ran[0] = true;
						done.notifyAll();
					}
				}
			});
			// Waits at most 50*100 ms = 5 s. On timeout it returns without failing, and the
			// asserts that follow report the problem.
			for (int i = 0; i < 50 && !ran[0]; i++)
				done.wait(100);
		}
	}

	void press(int gameAction) throws InterruptedException {
		// Turns a game action into this canvas's key code. The current screen must be a Canvas, or
		// the cast fails.
		da.keyPressed(((Canvas) da.getCurrent()).getKeyCode(gameAction));
		flush();
	}

	void tap(int x, int y) throws InterruptedException {
		da.pointerPressed(x, y);
		flush();
	}

	void choose(Command c) throws InterruptedException {
		da.commandAction(c, da.getCurrent());
		flush();
	}

	/** Opens the device's menu and selects the command there, as a user on the emulator does. */
	void chooseFromMenu(Command c) throws InterruptedException {
		// Makes the emulator show its command menu as a List. The command is picked by matching
		// its label. If no label matches, SELECT_COMMAND acts on whatever item was already
		// selected.
		CommandManager.getInstance().commandAction(CommandManager.CMD_MENU);
		flush();
		List menu = (List) da.getCurrent();
		for (int i = 0; i < menu.size(); i++)
			if (menu.getString(i).equals(c.getLabel()))
				menu.setSelectedIndex(i, true);
		da.commandAction(List.SELECT_COMMAND, menu);
		flush();
	}

	/** Chooses the command, types text into the form's field, then chooses ok. */
	void fillForm(Command open, String text, Command ok) throws InterruptedException {
		choose(open);
		((TextField) ((Form) da.getCurrent()).get(0)).setString(text);
		choose(ok);
	}

	Image screen() {
		Image img = Image.createImage(176, 176);
		da.paint(img.getGraphics());
		return img;
	}

	int pixel(Image img, int x, int y) {
		int[] rgb = new int[1];
		img.getRGB(rgb, 0, 1, x, y, 1, 1);
		// Masks off alpha so pixels compare with plain 0xRRGGBB values.
		return rgb[0] & 0xffffff;
	}

	void assertCounter(String name, int value) {
		assertEquals(name, cm.getCurrentName());
		assertEquals(value, cm.getCurrentValue());
		// Also checks that the counter canvas is showing again, so any form or alert has been
		// closed.
		assertSame(midlet.getCounterCanvas(), da.getCurrent());
	}

	@Test
	public void startShowsDefaultCounterAtZero() throws Exception {
		assertEquals(1, cm.getNumberOfCounters());
		assertCounter("default", 0);
		Image img = screen();
		// A "0" on 176x176: top segment lit, middle segment dark, "-" and "+" in the top corners.
		assertEquals(0x00ff00, pixel(img, 75, 40));
		assertEquals(0, pixel(img, 75, 94));
		boolean minus = false, plus = false;
		// Scans the 20x20 corners for the 0x009600 icon colour.
		for (int x = 0; x < 20; x++)
			for (int y = 0; y < 20; y++) {
				minus |= pixel(img, x, y) == 0x009600;
				plus |= pixel(img, 175 - x, y) == 0x009600;
			}
		assertTrue(minus && plus);
	}

	@Test
	public void keysChangeValue() throws Exception {
		press(Canvas.RIGHT);
		press(Canvas.RIGHT);
		press(Canvas.LEFT);
		// RIGHT, RIGHT, LEFT give 1, and FIRE is expected to leave it there.
		press(Canvas.FIRE);
		assertCounter("default", 1);
	}

	@Test
	public void negativeValueShowsMinusBar() throws Exception {
		press(Canvas.LEFT);
		assertEquals(-1, cm.getCurrentValue());
		// "-1" is two slots from x=34; the minus is the middle bar of the first.
		Image img = screen();
		assertEquals(0x00ff00, pixel(img, 59, 94));
		assertEquals(0, pixel(img, 59, 40));
	}

	@Test
	public void tapsChangeValue() throws Exception {
		screen();
		// With one counter, the bottom-right tap that switches counters has only "default" to go
		// to.
		tap(150, 170);
		tap(150, 80);
		tap(20, 80);
		tap(150, 20);
		assertCounter("default", 2);
	}

	@Test
	public void keysAndBottomTapsSwitchCounters() throws Exception {
		fillForm(midlet.getAddCounter(), "a", midlet.getOkAddCounter());
		fillForm(midlet.getAddCounter(), "b", midlet.getOkAddCounter());
		// Order is default, a, b. DOWN wraps from "b" to "default", and UP goes back.
		press(Canvas.DOWN);
		assertCounter("default", 0);
		press(Canvas.UP);
		assertCounter("b", 0);
		screen();
		tap(150, 170);
		assertCounter("default", 0);
		tap(20, 170);
		assertCounter("b", 0);
	}

	@Test
	public void addCounter() throws Exception {
		fillForm(midlet.getAddCounter(), "laps", midlet.getOkAddCounter());
		assertCounter("laps", 0);
		choose(midlet.getAddCounter());
		// The name field is expected to be cleared after an add.
		assertEquals("", midlet.getNewCounterName().getString());
		choose(midlet.getCancelAddCounter());
		// An empty name and an existing name are both rejected, so the count stays 2.
		fillForm(midlet.getAddCounter(), "", midlet.getOkAddCounter());
		fillForm(midlet.getAddCounter(), "default", midlet.getOkAddCounter());
		assertEquals(2, cm.getNumberOfCounters());
		assertCounter("laps", 0);
	}

	@Test
	public void renameCounter() throws Exception {
		press(Canvas.RIGHT);
		choose(midlet.getRenameCommand());
		// The rename field is expected to be filled with the current name.
		assertEquals("default", midlet.getNewname().getString());
		choose(midlet.getCancelRename());
		fillForm(midlet.getRenameCommand(), "", midlet.getOkRename());
		assertCounter("default", 1);
		fillForm(midlet.getRenameCommand(), "steps", midlet.getOkRename());
		assertCounter("steps", 1);
	}

	@Test
	public void setValue() throws Exception {
		press(Canvas.RIGHT);
		choose(midlet.getSetValueCommand());
		assertEquals("1", midlet.getNewvalue().getString());
		choose(midlet.getCancelSetValue());
		// Input that doesn't parse as a number, "-" or empty, must leave the value at 1.
		fillForm(midlet.getSetValueCommand(), "-", midlet.getOkSetValue());
		fillForm(midlet.getSetValueCommand(), "", midlet.getOkSetValue());
		assertCounter("default", 1);
		fillForm(midlet.getSetValueCommand(), "-42", midlet.getOkSetValue());
		assertCounter("default", -42);
	}

	@Test
	public void resetAsksFirst() throws Exception {
		press(Canvas.RIGHT);
		// The menu route must also raise the alert, just as choosing the command directly does.
		chooseFromMenu(midlet.getResetCommand());
		assertSame(midlet.getAlertReset(), da.getCurrent());
		choose(midlet.getCancelResetCounter());
		assertCounter("default", 1);
		choose(midlet.getResetCommand());
		choose(midlet.getConfirmReset());
		assertCounter("default", 0);
	}

	@Test
	public void deleteAsksFirst() throws Exception {
		fillForm(midlet.getAddCounter(), "a", midlet.getOkAddCounter());
		fillForm(midlet.getAddCounter(), "b", midlet.getOkAddCounter());
		press(Canvas.DOWN); // default, a, b: current is default
		chooseFromMenu(midlet.getDeleteCommand());
		assertSame(midlet.getAlertDelete(), da.getCurrent());
		choose(midlet.getCancelDelete());
		assertCounter("default", 0);
		choose(midlet.getDeleteCommand());
		// Deleting "default", which is not last, is expected to move on to the next counter, "a".
		choose(midlet.getOkDelete());
		assertEquals(2, cm.getNumberOfCounters());
		assertCounter("a", 0);
	}

	@Test
	public void aboutAndBack() throws Exception {
		choose(midlet.getAboutCommand());
		assertSame(midlet.getFormAbout(), da.getCurrent());
		choose(midlet.getOkAbout());
		assertCounter("default", 0);
	}

	@Test
	public void exitDestroysMIDlet() throws Exception {
		da.commandAction(midlet.getExitCommand(), da.getCurrent());
		assertNotSame(midlet, MIDletBridge.getCurrentMIDlet());
	}

	@Test
	public void countersAreStoredAndReloadedOnResume() throws Exception {
		fillForm(midlet.getAddCounter(), "laps", midlet.getOkAddCounter());
		press(Canvas.RIGHT);
		// UP leaves "laps" (value 1) for "default", and the stored model is expected to remember
		// that "default" is current.
		press(Canvas.UP);
		CounterModel stored = new CounterModel();
		assertEquals("default", stored.getCurrentName());
		stored.nextCounter();
		assertEquals("laps", stored.getCurrentName());
		assertEquals(1, stored.getCurrentValue());

		// This writes 7 through a second model, straight into the store.
		stored.setCurrentValue(7);
		MIDletBridge.getMIDletAccess().pauseApp();
		MIDletBridge.getMIDletAccess().startApp();
		// Seeing 7 after pause and start shows that resuming reloads from the store rather than
		// keeping the in-memory 1.
		press(Canvas.DOWN);
		assertCounter("laps", 7);
	}
}

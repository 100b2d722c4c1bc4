/*
 * Tests CounterModel's edge cases and the digit geometry of CounterCanvas. The model tests share
 * the singleton, which is reset to defaults before each test, and they check the record store by
 * building a second CounterModel that reads what the first one wrote. The geometry tests override
 * paintDigit to record its arguments, so paintNumber's layout can be compared without looking at
 * pixels.
 */
package com.dorvabex.multicounter;

import static org.junit.Assert.*;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.app.Headless;

/** The rules the jobs rest on: the model's edge cases, its record store and the digit sizes. */
public class CounterRulesTest {
	CounterModel cm;

	@BeforeClass
	public static void startEmulator() {
		Headless.main(new String[]{"--appclassloader", "system", "com.dorvabex.multicounter.MultiCounter"});
	}

	@Before
	public void resetModel() {
		cm = CounterModel.getInstance();
		// Every test starts from the one counter "default" at 0, which the reloads through new
		// CounterModel() also expect.
		cm.makeDefault();
	}

	void assertCounter(CounterModel m, String name, int value, int count) {
		assertEquals(name, m.getCurrentName());
		assertEquals(value, m.getCurrentValue());
		assertEquals(count, m.getNumberOfCounters());
	}

	@Test
	public void deletingLastThenOnlyCounter() {
		cm.addCounter("a");
		cm.incCounter();
		cm.addCounter("b");
		cm.deleteCounter();
		// Deleting the current counter "b", which is last, is expected to land on the counter
		// before it.
		assertCounter(cm, "a", 1, 2);
		cm.deleteCounter();
		cm.incCounter();
		cm.deleteCounter();
		// Deleting the only counter is expected to leave a fresh "default" at 0 rather than an
		// empty list.
		assertCounter(cm, "default", 0, 1);
		assertCounter(new CounterModel(), "default", 0, 1);
	}

	@Test
	public void renameToExistingNameChangesNothing() {
		cm.addCounter("a");
		cm.incCounter();
		// "default" is already taken, so the rename must be ignored.
		cm.renameCounter("default");
		assertCounter(cm, "a", 1, 2);
		cm.prevCounter();
		assertCounter(cm, "default", 0, 2);
	}

	@Test
	public void storeKeepsValuesWithTheirNames() {
		cm.addCounter("a");
		cm.setCurrentValue(2);
		cm.addCounter("b");
		cm.setCurrentValue(3);
		// Counters are default, a=2, b=3. After "a" is deleted the current counter is "b", so "c"
		// must keep b's 3 in the reloaded model.
		cm.prevCounter();
		cm.deleteCounter();
		cm.renameCounter("c");
		CounterModel loaded = new CounterModel();
		assertCounter(loaded, "c", 3, 2);
		loaded.prevCounter();
		assertCounter(loaded, "default", 0, 2);
	}

	/** Records what paintNumber(Graphics, int) hands to the seven-segment painter. */
	static class DigitRecorder extends CounterCanvas {
		/**
		 * Holds one {x, segment length, thickness} array per paintDigit call, in drawing order.
		 */
		Vector calls = new Vector();

		public void paintDigit(Graphics g, int x, int y, int digit, int sz, int d) {
			calls.addElement(new int[]{x, sz, d});
		}
	}

	/** Returns the first digit's x, the segment length, the thickness and the gap between digits. */
	int[] sizes(int screen, int value) {
		DigitRecorder r = new DigitRecorder();
		r.paintNumber(Image.createImage(screen, screen).getGraphics(), value);
		int[] first = (int[]) r.calls.elementAt(0);
		int[] second = (int[]) r.calls.elementAt(1);
		// The gap is the second digit's x minus the first digit's end (x plus segment length).
		return new int[]{first[0], first[1], first[2], second[0] - first[0] - first[1]};
	}

	@Test
	public void digitSizesFollowScreenAndValue() {
		// The expected x values centre n digits of width n*sz+(n-1)*gap. For example, 240 and 42
		// give 2*50+15=115 and (240-115)/2=62, rounded down.
		assertArrayEquals(new int[]{62, 50, 10, 15}, sizes(240, 42));
		assertEquals(10, sizes(190, 42)[3]);
		assertArrayEquals(new int[]{5, 30, 6, 10}, sizes(240, 123456));
		assertArrayEquals(new int[]{34, 50, 8, 8}, sizes(176, 42));
		assertArrayEquals(new int[]{0, 25, 4, 5}, sizes(176, 123456));
		// A minus sign takes a slot, so -100 has four slots: 4*25+3*5=115 and (176-115)/2=30.
		assertArrayEquals(new int[]{30, 25, 4, 5}, sizes(176, -100));
		assertArrayEquals(new int[]{19, 22, 4, 8}, sizes(90, 42));
		assertArrayEquals(new int[]{2, 10, 2, 5}, sizes(90, 123456));
	}
}

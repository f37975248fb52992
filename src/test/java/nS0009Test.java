/*
 * Tests that launch the Processing sketch through its main, find its component among the open AWT
 * frames, and wait until it has drawn more than 20 frames. Input is simulated by calling the
 * sketch's keyPressed and keyReleased directly with synthetic KeyEvents. Checks poll sketch fields
 * from the test thread until they hold, with a ten-second limit. Teardown stops the sketch and
 * disposes its frame.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Frame;
import java.awt.event.KeyEvent;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

// Starts the sketch through its own main and drives it through Processing's key listener.
public class nS0009Test {

	/**
	 * Set by start; if no displayable frame holds an nS0009, it stays null and the first wait
	 * throws a NullPointerException.
	 */
	nS0009 sketch;

	@Before
	public void start() {
		nS0009.main(new String[0]);
		for (Frame frame : Frame.getFrames()) {
			for (Component c : frame.getComponents()) {
				if (frame.isDisplayable() && c instanceof nS0009) sketch = (nS0009) c;
			}
		}
		// Gives the sketch time to run setup and draw before any test reads its fields.
		waitFor(() -> sketch.frameCount > 20);
	}

	@After
	public void stop() {
		sketch.stop();
		sketch.frame.dispose();
	}

	void waitFor(BooleanSupplier condition) {
		// Polls every millisecond; once 10000 ms pass with the condition still false, the
		// assertion fails the test.
		long end = System.currentTimeMillis() + 10000;
		while (!condition.getAsBoolean()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			try { Thread.sleep(1); } catch (InterruptedException e) { throw new RuntimeException(e); }
		}
	}

	// Holds the key until the condition holds, releases it and lets two more frames pass.
	void hold(int keyCode, BooleanSupplier until) {
		sketch.keyPressed(new KeyEvent(sketch, KeyEvent.KEY_PRESSED, 0, 0, keyCode, KeyEvent.CHAR_UNDEFINED));
		waitFor(until);
		sketch.keyReleased(new KeyEvent(sketch, KeyEvent.KEY_RELEASED, 0, 0, keyCode, KeyEvent.CHAR_UNDEFINED));
		frames(2);
	}

	void frames(int n) {
		int frame = sketch.frameCount;
		// The comparison is strict, so frames(2) called at frameCount 50 returns only at 53 or
		// later.
		waitFor(() -> sketch.frameCount > frame + n);
	}

	nS0009.panel panel(String title) {
		for (int i = 0; i < sketch.listData.length; i++) {
			if (sketch.myPanel[i].getTitle().equals(title)) return sketch.myPanel[i];
		}
		// The exception message names the missing title.
		throw new AssertionError(title);
	}

	// Only the panel at the given column is grown to 40 and shown at the top left.
	void assertFront(int column) {
		for (int i = 0; i < sketch.listData.length; i++) {
			nS0009.panel p = sketch.myPanel[i];
			// A delta of 0 demands exact sizes: 40 for the panel whose H equals column, 25 for
			// every other.
			assertEquals(p.H == column ? 40 : 25, p.blockSize, 0);
			// If no panel has that H, selected is not checked at all.
			if (p.H == column) assertEquals(i, sketch.selected);
		}
	}

	@Test
	public void showsTheSongWallWithArtOrBlank() {
		assertEquals("processing.core.PGraphics3D", sketch.g.getClass().getName());
		assertEquals(750, sketch.width);
		assertEquals(5, sketch.listData.length);
		for (int i = 0; i < 5; i++) {
			nS0009.panel p = sketch.myPanel[i];
			assertEquals(i, p.H);
			assertEquals(300, p.getRadius(), 0);
			assertEquals(64, p.img.width);
			assertTrue(p.alphaT >= 255);
		}
		assertEquals("art1.png", panel("Night Ferry").imageSrc);
		assertEquals("blank.png", panel("Open Road").imageSrc);
		assertFront(0);
	}

	@Test
	public void arrowKeysTurnAndMoveTheWall() {
		hold(KeyEvent.VK_LEFT, () -> sketch.navY >= 10);
		assertFront(1);
		hold(KeyEvent.VK_DOWN, () -> sketch.navX < -1);
		assertFront(-1);
	}

	@Test
	public void angleWrapsBelowZero() {
		hold(KeyEvent.VK_RIGHT, () -> sketch.navY < 0);
		// Holding right pushes navY below zero, and it is expected to wrap to a value above 352
		// and at most 360.
		assertTrue(sketch.navY > 352 && sketch.navY <= 360);
		assertFront(0);
	}

	@Test
	public void enterFliesTheOthersOutAndLoadsTheSecondList() {
		nS0009.panel picked = sketch.myPanel[sketch.selected];
		nS0009.panel other = sketch.myPanel[sketch.selected == 0 ? 1 : 0];
		sketch.keyPressed(new KeyEvent(sketch, KeyEvent.KEY_PRESSED, 0, 0, KeyEvent.VK_ENTER, '\n'));
		waitFor(() -> other.getRadius() > 300);
		assertEquals(300, picked.getRadius(), 0);
		assertTrue(other.blockSize < 25);
		// The length dropping from 5 to 4 shows the second list was loaded; one more frame passes
		// before its titles are looked up.
		waitFor(() -> sketch.listData.length == 4);
		frames(1);
		for (String title : new String[] {"Cold Front", "Red Kite", "Last Orchard", "Undertow"}) {
			assertEquals(300, panel(title).getRadius(), 0);
		}
	}
}

/*
 * Tests the Fractal panel in the window that main builds. Each test launches main, takes the panel
 * as the first component of the visible frame's content pane, clicks its controls on the event
 * thread, and then polls until the drawing thread finishes before reading the level：count text
 * field. Some tests call the drawing routines directly onto an off-screen image and compare pixel
 * colours with the overlay check off and on.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.awt.Frame;
import java.awt.Point;
import java.awt.Robot;
import java.awt.image.BufferedImage;

import javax.swing.AbstractButton;
import javax.swing.JFrame;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

// 各機能を main と同じ組み立てで、ボタン操作と N：M 欄で確かめる
public class FractalTest {
	JFrame frame;
	Fractal f;

	@Before
	public void start() throws Exception {
		Fractal.main(new String[0]);
		// The last visible frame found wins, so stop must dispose each test's frame or the next
		// test could pick up a stale one.
		for (Frame fr : Frame.getFrames())
			if (fr.isVisible()) frame = (JFrame) fr;
		f = (Fractal) frame.getContentPane().getComponent(0);
		settle();
	}

	@After
	public void stop() throws Exception {
		SwingUtilities.invokeAndWait(frame::dispose);
	}

	// 描画スレッドの終了待ち
	void settle() throws Exception {
		// Loops until resetF is 1 and a drawing thread exists and has ended. It gives up after 200
		// rounds of 50 ms, about 10 seconds, and each round also flushes events queued on the
		// event thread.
		for (int i = 0; i < 200 && (f.resetF != 1 || f.th == null || f.th.isAlive()); i++) {
			Thread.sleep(50);
			SwingUtilities.invokeAndWait(() -> {});
		}
	}

	// ボタンを押して描画の終了を待ち、N：M 欄を返す
	String press(AbstractButton... buttons) throws Exception {
		// All clicks run in one event-thread task, so the later clicks arrive while the first
		// click's drawing may still be running.
		SwingUtilities.invokeAndWait(() -> { for (AbstractButton b : buttons) b.doClick(); });
		settle();
		return f.field.getText();
	}

	// 描画ルーチンを直接呼ぶための画像 (描画中の状態にする)
	BufferedImage image() {
		// A resetF of 0 is the state that settle treats as not yet finished.
		f.resetF = 0;
		return new BufferedImage(300, 300, BufferedImage.TYPE_INT_RGB);
	}

	static boolean has(BufferedImage img, Color color) {
		for (int x = 0; x < img.getWidth(); x++)
			for (int y = 0; y < img.getHeight(); y++)
				if (img.getRGB(x, y) == color.getRGB()) return true;
		return false;
	}

	@Test
	public void kochCountsFourTimesPerLevel() throws Exception {
		assertEquals("0：1", f.field.getText());
		assertEquals("1：4", press(f.nextButton));
		// 描画後の再描画 (窓の出し入れなど) で図形が消えない
		f.repaint();
		SwingUtilities.invokeAndWait(() -> {});
		settle();
		Point p = f.getLocationOnScreen();
		// Reads the screen pixel one sixth across and nine tenths down the panel after the
		// repaint, expecting it still to be red.
		assertEquals(Color.RED, new Robot().getPixelColor(p.x + f.w / 6, p.y + f.h * 9 / 10));
		assertEquals("2：16", press(f.nextButton));
		// 描画中の再描画で線を重ねて数えない
		press(f.nextButton);
		// Clicks once more and waits for the new thread to start, then repaints mid-drawing. The
		// count must still be 4：256, which is four times level 3's 64.
		SwingUtilities.invokeAndWait(f.nextButton::doClick);
		while (!f.th.isAlive()) Thread.sleep(1);
		f.repaint();
		settle();
		assertEquals("4：256", f.field.getText());
	}

	@Test
	public void kochOverlayDrawsEveryLevelInItsColour() throws Exception {
		BufferedImage plain = image();
		f.drawKoch(plain.getGraphics(), 1, 0, 200, 300, 200);
		SwingUtilities.invokeAndWait(f.overlayCheck::doClick);
		BufferedImage overlay = image();
		f.drawKoch(overlay.getGraphics(), 1, 0, 200, 300, 200);
		// At x=150 the middle third of the base line is black without the overlay. With the
		// overlay it is blue, while x=50 on the first third is red.
		assertEquals(Color.BLACK.getRGB(), plain.getRGB(150, 200));
		assertEquals(Color.BLUE.getRGB(), overlay.getRGB(150, 200));
		assertEquals(Color.RED.getRGB(), overlay.getRGB(50, 200));
	}

	@Test
	public void binaryTreeAndTreeCount() throws Exception {
		assertFalse(f.treeCountCombo.isVisible());
		assertEquals("0：1", press(f.rbBinaryTree));
		assertTrue(f.treeCountCombo.isVisible());
		assertEquals("1：3", press(f.nextButton));
		assertEquals("2：7", press(f.nextButton));
		// Choosing index 3 restarts at level 0 with 5 pieces and gives 15 at level 1.
		SwingUtilities.invokeAndWait(() -> f.treeCountCombo.setSelectedIndex(3));
		settle();
		assertEquals("0：5", f.field.getText());
		assertEquals("1：15", press(f.nextButton));
	}

	@Test
	public void multiColourTreeColoursEachDepth() throws Exception {
		press(f.rbBinaryTree);
		press(f.nextButton);
		press(f.nextButton);
		BufferedImage plain = image();
		f.drawBinaryTree(plain.getGraphics(), 0, 150, 290, 150, 200, 90);
		SwingUtilities.invokeAndWait(f.overlayCheck::doClick);
		BufferedImage multi = image();
		f.drawBinaryTree(multi.getGraphics(), 0, 150, 290, 150, 200, 90);
		assertTrue(has(plain, Color.RED) && !has(plain, Color.BLUE));
		assertTrue(has(multi, Color.RED) && has(multi, Color.BLUE));
	}

	@Test
	public void sierpinskiCounts() throws Exception {
		assertEquals("0：3", press(f.rbSierpinski));
		assertEquals("1：6", press(f.nextButton));
		assertEquals("2：15", press(f.nextButton));
	}

	@Test
	public void cloudTreePyramidCountsAllThree() throws Exception {
		assertEquals("0：5", press(f.rbCloudTreePyramid));
		assertEquals("1：13", press(f.nextButton));
	}

	@Test
	public void resetGoesBackToLevelZero() throws Exception {
		press(f.nextButton);
		assertEquals("0：1", press(f.resetButton));
	}

	@Test
	public void nextWhileDrawingIsIgnored() throws Exception {
		// Three clicks in one event task reach only level 1, because clicks made while drawing are
		// dropped.
		assertEquals("1：4", press(f.nextButton, f.nextButton, f.nextButton));
	}
}

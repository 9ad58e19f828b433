/*
 * Checks a painter that draws onto a 20 by 20 white image through Graphics2D: fills, clip tests,
 * saving and restoring alpha, and wrapped text with an ellipsis in a tiny box. Each test attaches
 * the painter to the image's graphics before drawing, and reads results back with getRGB.
 */
package com.f1j.swing.common;

import static org.junit.Assert.assertEquals;

import com.quavivan.paint.Rect;
import com.quavivan.util.TextBuffer;
import com.quavivan.util.Group;

import java.awt.Graphics2D;
import java.awt.image.BufferedImage;

import org.junit.Test;

/** Painting job: the Painter API draws on a Graphics2D. */
public class GraphicsPainterTest {

    /**
     * The image is filled white so that any pixel left unpainted reads as 0xFFFFFF.
     */
    private static BufferedImage image() {
        BufferedImage img = new BufferedImage(20, 20, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(java.awt.Color.white);
        g.fillRect(0, 0, 20, 20);
        return img;
    }

    @Test
    public void fillsWithFillStyleAndSkipsWhenNone() {
        BufferedImage img = image();
        GraphicsPainter p = new GraphicsPainter();
        p.attach(null, img.createGraphics(), null, false, new Group());
        p.setFillColor(255, 0, 0);
        p.fillRect(2, 2, 5, 5);
        // The mask drops the alpha byte from getRGB, leaving only the RGB value.
        assertEquals(0xFF0000, img.getRGB(3, 3) & 0xFFFFFF);
        p.setFillColor(0, 0, 0);
        p.fillRect(10, 10, 5, 5);
        // The test expects a fill colour of 0,0,0 to draw nothing, so (12,12) stays white.
        assertEquals(0xFFFFFF, img.getRGB(12, 12) & 0xFFFFFF);
    }

    @Test
    public void clipTest() {
        BufferedImage img = image();
        GraphicsPainter p = new GraphicsPainter();
        Graphics2D g = img.createGraphics();
        g.setClip(0, 0, 10, 10);
        p.attach(null, g, null, false, new Group());
        // The clip is 10 by 10. A rectangle wholly inside it gives 3, one crossing its edge gives
        // 1, and one lying past it gives 2.
        assertEquals(3, p.clipTest(new Rect(1, 1, 5, 5)));
        assertEquals(1, p.clipTest(new Rect(5, 5, 15, 15)));
        assertEquals(2, p.clipTest(new Rect(12, 12, 18, 18)));
    }

    @Test
    public void saveRestoreKeepsState() {
        BufferedImage img = image();
        GraphicsPainter p = new GraphicsPainter();
        p.attach(null, img.createGraphics(), null, false, new Group());
        p.save();
        float old = p.setAlpha(0.5F);
        p.restore();
        // setAlpha returns the previous value. It was 1.0 before the change, and after restore it
        // is 1.0 again.
        assertEquals(1.0F, old, 0.0F);
        assertEquals(1.0F, p.setAlpha(1.0F), 0.0F);
    }

    /**
     * This test has no assertion; it passes if drawing into the box does not throw.
     */
    @Test
    public void ellipsisTextDrawsIntoABoxTooSmallForOneCharacter() {
        BufferedImage img = image();
        GraphicsPainter p = new GraphicsPainter();
        p.attach(null, img.createGraphics(), null, false, new Group());
        // wrapped (0x100) with an ellipsis (0x40000000), in a box too small even for "W..."
        p.drawTextAt(new TextBuffer("Wide words here"), new Rect(1, 1, 2, 2), 0x40000100);
    }
}

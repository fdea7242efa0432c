/*
 * Stand-in for the Nokia UI API's DirectGraphics, which no package registry serves. It holds only
 * the members this program calls (drawPixels in the 8888 ARGB format, fillTriangle with an ARGB
 * colour) and draws them through MIDP Graphics: the pixels go into an ARGB image, which
 * drawImage blends over what is there.
 */
package com.nokia.mid.ui;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class DirectGraphics {
    private final Graphics g;

    DirectGraphics(Graphics g) {
        this.g = g;
    }

    /** Draws ARGB pixels (format 8888, no manipulation). */
    public void drawPixels(int[] pixels, boolean transparency, int offset, int scanlength, int x, int y,
            int width, int height, int manipulation, int format) {
        int[] argb = new int[width * height];
        for (int row = 0; row < height; row++) {
            System.arraycopy(pixels, offset + row * scanlength, argb, row * width, width);
        }
        g.drawImage(Image.createRGBImage(argb, width, height, transparency), x, y, Graphics.TOP | Graphics.LEFT);
    }

    /**
     * Fills a triangle with an ARGB colour: a pixel is filled when its centre lies inside, left
     * and top edges included, right and bottom edges left out, so two triangles that share an
     * edge blend it only once.
     */
    public void fillTriangle(int x1, int y1, int x2, int y2, int x3, int y3, int argb) {
        int alpha = argb >>> 24;
        if (alpha == 0) {
            return;
        }
        if (alpha == 255) {
            int old = g.getColor();
            g.setColor(argb & 0xFFFFFF);
            g.fillTriangle(x1, y1, x2, y2, x3, y3);
            g.setColor(old);
            return;
        }
        int left = Math.min(x1, Math.min(x2, x3));
        int top = Math.min(y1, Math.min(y2, y3));
        int width = Math.max(x1, Math.max(x2, x3)) - left;
        int height = Math.max(y1, Math.max(y2, y3)) - top;
        if (width <= 0 || height <= 0) {
            return;
        }
        int[] argbs = new int[width * height];
        int[][] edges = {{x1, y1, x2, y2}, {x2, y2, x3, y3}, {x3, y3, x1, y1}};
        for (int row = 0; row < height; row++) {
            double y = top + row + 0.5;
            double from = Double.MAX_VALUE;
            double to = -Double.MAX_VALUE;
            for (int i = 0; i < 3; i++) {
                int[] e = edges[i];
                if ((e[1] <= y && y < e[3]) || (e[3] <= y && y < e[1])) {
                    double x = e[0] + (y - e[1]) * (e[2] - e[0]) / (e[3] - e[1]);
                    from = Math.min(from, x);
                    to = Math.max(to, x);
                }
            }
            int end = (int) Math.ceil(to - 0.5) - left;
            for (int col = Math.max((int) Math.ceil(from - 0.5) - left, 0); col < end; col++) {
                argbs[row * width + col] = argb;
            }
        }
        g.drawImage(Image.createRGBImage(argbs, width, height, true), left, top, Graphics.TOP | Graphics.LEFT);
    }
}

/*
 * Stand-in for the Nokia UI API's DirectGraphics, which no package registry serves. It holds only
 * the members this program calls (drawPixels in the 8888 ARGB format, fillTriangle with an ARGB
 * colour) and draws them through MIDP Graphics, blending with drawRGB.
 */
package com.nokia.mid.ui;

import javax.microedition.lcdui.Graphics;

public class DirectGraphics {
    private final Graphics g;
    private int[] span = new int[0];

    DirectGraphics(Graphics g) {
        this.g = g;
    }

    /** Draws ARGB pixels (format 8888, no manipulation). */
    public void drawPixels(int[] pixels, boolean transparency, int offset, int scanlength, int x, int y,
            int width, int height, int manipulation, int format) {
        g.drawRGB(pixels, offset, scanlength, x, y, width, height, transparency);
    }

    /**
     * Fills a triangle with an ARGB colour. Each row covers [ceil(left), ceil(right)) and rows run
     * over [ceil(top), ceil(bottom)), so two triangles that share an edge blend it only once.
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
        int top = Math.min(y1, Math.min(y2, y3));
        int bottom = Math.max(y1, Math.max(y2, y3));
        int[][] edges = {{x1, y1, x2, y2}, {x2, y2, x3, y3}, {x3, y3, x1, y1}};
        for (int y = top; y < bottom; y++) {
            double row = y + 0.5;
            double left = Double.MAX_VALUE;
            double right = -Double.MAX_VALUE;
            for (int[] e : edges) {
                if ((e[1] <= row && row < e[3]) || (e[3] <= row && row < e[1])) {
                    double x = e[0] + (row - e[1]) * (e[2] - e[0]) / (double) (e[3] - e[1]);
                    left = Math.min(left, x);
                    right = Math.max(right, x);
                }
            }
            int from = (int) Math.ceil(left - 0.5);
            int to = (int) Math.ceil(right - 0.5);
            if (to > from) {
                if (span.length < to - from) {
                    span = new int[to - from];
                }
                for (int i = 0; i < to - from; i++) {
                    span[i] = argb;
                }
                g.drawRGB(span, 0, to - from, from, y, to - from, 1, true);
            }
        }
    }
}

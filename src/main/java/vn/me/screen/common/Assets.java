/*
 * Shared assets built once at class load: a black default font and a badge animation whose strip
 * is drawn pixel by pixel.
 */
package vn.me.screen.common;

import game.platform.DriverManager;

import vn.me.screen.Font;

public final class Assets {

    public static Font defaultFont = new Font(0x000000);
    public static Animation badge = createBadge();

    // 6 frames of 12x12: six dots round a circle, one of them dark
    private static Animation createBadge() {
        int[] dx = {10, 8, 4, 2, 4, 8};
        int[] dy = {6, 9, 9, 6, 3, 3};
        int[] argb = new int[12 * 72];
        for (int frame = 0; frame < 6; frame++) {
            for (int dot = 0; dot < 6; dot++) {
                int color = dot == frame ? 0xFF316AC5 : 0xFFC3C3C3;
                for (int i = 0; i < 4; i++) {
                    // Each dot is a 2x2 square with its top-left at (dx-1, dy-1) inside its frame,
                    // and frame f starts at row f*12; frame 0, dot 0 fills columns 9-10 of rows
                    // 5-6.
                    argb[(frame * 12 + dy[dot] - 1 + (i >> 1)) * 12 + dx[dot] - 1 + (i & 1)] = color;
                }
            }
        }
        return new Animation(DriverManager.imageFactory.createRGBImage(argb, 12, 72, true), 6);
    }
}

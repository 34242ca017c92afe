/*
 * Drawing-surface interface whose methods match MIDP Graphics: images and image regions, colour by
 * packed RGB or by components, filled and outlined rectangles and round rectangles, lines, filled
 * triangles, font and text, origin translation, and clip set, narrow and query.
 */
package game.platform;

public interface IGraphics {

    void drawImage(IImage img, int x, int y, int anchor);

    void drawRegion(IImage img, int sx, int sy, int w, int h, int transform, int x, int y, int anchor);

    void setColor(int rgb);

    void setColor(int r, int g, int b);

    void fillRect(int x, int y, int w, int h);

    void drawRect(int x, int y, int w, int h);

    void drawLine(int x1, int y1, int x2, int y2);

    void fillRoundRect(int x, int y, int w, int h, int arcW, int arcH);

    void drawRoundRect(int x, int y, int w, int h, int arcW, int arcH);

    void fillTriangle(int x1, int y1, int x2, int y2, int x3, int y3);

    void setFont(javax.microedition.lcdui.Font font);

    void drawString(String s, int x, int y, int anchor);

    void translate(int x, int y);

    int getTranslateX();

    int getTranslateY();

    void setClip(int x, int y, int w, int h);

    void clipRect(int x, int y, int w, int h);

    int getClipX();

    int getClipY();

    int getClipWidth();

    int getClipHeight();
}

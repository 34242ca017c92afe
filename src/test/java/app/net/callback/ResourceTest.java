package app.net.callback;

import static org.junit.Assert.assertEquals;

import java.util.Vector;

import org.junit.BeforeClass;
import org.junit.Test;

import app.Game;
import app.errors.GameProtocol;
import app.event.SceneManager;
import app.sprites.ImageSprite;
import game.platform.IImage;

// Scene images the client lacks come by path on the resource connection (110) and are kept in the record store.
public class ResourceTest {

    @BeforeClass
    public static void start() throws Exception {
        Game.login("demo2"); // the stand-in names demo2's farm background "spring", not a built-in one
    }

    static IImage tile(int i) throws Exception {
        // bgTiles is static and holds nine tiles, indexes 0 to 8.
        java.lang.reflect.Field f = SceneManager.class.getDeclaredField("bgTiles");
        f.setAccessible(true);
        return ((IImage[]) f.get(null))[i];
    }

    static byte[] png(int w, int h) throws Exception {
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        // Type 2 is TYPE_INT_ARGB; the tests compare only the width.
        javax.imageio.ImageIO.write(new java.awt.image.BufferedImage(w, h, 2), "png", out);
        return out.toByteArray();
    }

    @Test
    public void farmTilesComeByPathAreDrawnAndKeptForTheNextVisit() throws Exception {
        Game.tap(155, 250);
        Game.tap(160, 310);
        Game.waitFor("nine tiles drawn and saved", new Game.Check() {
            public boolean ok() throws Exception {
                boolean all = true;
                for (int i = 0; i < 9; i++) {
                    all &= GameProtocol.readRecord("image_farm,bg,spring," + i + ".png") != null && tile(i).getWidth() == 107;
                }
                return all;
            }
        });
        // a stored tile that differs shows the next visit reads the store and asks nothing
        GameProtocol.saveImageRecord("farm,bg,spring,0.png", png(36, 40));
        SceneManager.enterScene((byte) 27, "data,gofarm,bg,spring", new Vector());
        Thread.sleep(500);
        assertEquals(36, tile(0).getWidth());
        assertEquals(107, tile(8).getWidth());
    }

    // the record key is "image_" + the path's last 20 characters: a shorter path is kept whole, a longer one
    // that ends like a stored key loads that image at once
    @Test
    public void recordKeyIsThePathsLastTwentyCharacters() throws Exception {
        // This key is exactly 20 characters, so a longer path ending in it maps to the same
        // record.
        GameProtocol.saveImageRecord(",stub,well_36x40.png", png(107, 1));
        final ImageSprite small = new ImageSprite(0, 0);
        small.path = "q_8x8.png";
        ImageSprite tail = new ImageSprite(0, 0);
        tail.path = "other,dir,stub,well_36x40.png";
        Vector v = new Vector();
        v.addElement(small);
        v.addElement(tail);
        SceneManager.enterScene((byte) 28, "data,gofarm,bg,default", v);
        // Checked with no wait, because a stored image is loaded at once.
        assertEquals(107, tail.image.getWidth());
        Game.waitFor("small image", new Game.Check() {
            public boolean ok() {
                // "q_8x8.png" has 9 characters, so it is kept whole and the record is
                // "image_q_8x8.png".
                return small.image != null && GameProtocol.readRecord("image_q_8x8.png") != null;
            }
        });
        assertEquals(8, small.image.getWidth());
    }
}

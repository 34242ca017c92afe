/*
 * Drives one character's throw. In aiming mode (mode 1), moveCursor steers the end of a Trajectory
 * with the arrow keys, paint draws it as a dotted arc, and the entity under its end becomes the
 * target that sendTarget reports to the server. startThrow, called directly or through
 * focusTarget, which aims at an entity by id, loads the thrown-object frames and switches to mode
 * 2. In that mode paint moves the object along the trail while tick counts frames, shows the
 * message and ends the throw after 15 seconds. tick and paint are expected once per frame;
 * moveCursor only acts in mode 1.
 */
package app.battle;

import app.errors.GameProtocol;
import app.event.NumberFormat;
import app.event.SceneManager;
import app.cache.model.CacheItem;
import app.event.text.FloatingText;
import app.farm.hud.CacheUtil;
import app.farm.hud.Entity;
import app.farm.hud.FarmMenu;

import game.platform.IImage;

import vn.me.screen.Dialog;
import vn.me.screen.Screen;
import vn.me.screen.common.ImageLoader;
import vn.me.core.BaseCanvas;

public final class TargetSelector {
    /**
     * Runs from the owner's hand to the cursor; the mid point is recomputed whenever the start or
     * end moves.
     */
    private Trajectory trail;
    private CacheUtil owner;
    private Entity target;
    /**
     * 1 while aiming, 2 while a throw is shown.
     */
    private int mode = 1;
    private int frame;
    private IImage[] frames = new IImage[4];
    private String message;
    private long startedAt;
    private int variant = 1;
    /**
     * Variant whose frames the array currently holds, so startThrow can tell when it must reload.
     */
    private int loadedVariant = 1;
    /**
     * Id last sent by sendTarget, shared by all selectors.
     */
    public static int lastTargetId;

    public TargetSelector(CacheUtil owner) {
        this.owner = owner;
        // Initial aim: start 10 px ahead of and 25 above the owner, end 70 px ahead and 10 above,
        // both on the facing side.
        trail = new Trajectory(owner.x + 10 * owner.facing, owner.y - 25, 0, 0,
                owner.x + 70 * owner.facing, owner.y - 10);
        frame = 0;
    }

    public final void paint() {
        if (mode == 1) {
            BaseCanvas.graphics.setColor(16777215);
            for (int i = 0; i < 10; i++) {
                // Ten dots at arc parameters 8i plus a phase of (frame / 2) mod 8, so they crawl
                // along the arc; frame 6 gives 3, 11, ..., 75.
                int[] pos = trail.arcPoint((i << 3) + (frame >> 1) % 8);
                BaseCanvas.graphics.fillRect(pos[0] - 1, pos[1] - 1, 2, 2);
            }
            BaseCanvas.graphics.fillRect(trail.endX - 1, trail.endY - 1, 3, 3);
        } else {
            // i runs 0, 3, ..., 39 for frames 0 to 13; frame 14 gives 42, drawn at the end point,
            // and frame 17 wraps to 51 mod 50 = 1, so the flight repeats.
            int i = frame * 3 % 50;
            if (i < 40) {
                int[] pos = trail.linearPoint(i);
                if (variant == 1) {
                    BaseCanvas.graphics.drawImage(frames[0], pos[0], pos[1], 3);
                } else {
                    // Variant 2 steps through frames 0 to 2 by tenths of the path (i 25 gives
                    // index 2) and keeps frames[3] for the end point.
                    BaseCanvas.graphics.drawImage(frames[NumberFormat.clamp(i / 10, 0, 2)], pos[0], pos[1], 3);
                }
            } else if (variant == 1) {
                BaseCanvas.graphics.drawImage(frames[0], trail.endX, trail.endY, 3);
            } else {
                BaseCanvas.graphics.drawImage(frames[3], trail.endX, trail.endY, 3);
            }
        }
    }

    public final void moveCursor() {
        if (mode == 1) {
            // Each call moves the cursor 4 px: vertically from about 220 above to 230 below the
            // hand height (y - 25), horizontally up to 240 px either side of the owner.
            if (FarmMenu.keyState[FarmMenu.KEY_UP]) {
                if (trail.endY > owner.y - 220 - 25)
                    trail.endY -= 4;
            }
            if (FarmMenu.keyState[FarmMenu.KEY_DOWN]) {
                if (trail.endY < owner.y + 230 - 25)
                    trail.endY += 4;
            }
            if (FarmMenu.keyState[FarmMenu.KEY_LEFT]) {
                if (trail.endX > owner.x - 240)
                    trail.endX -= 4;
                // Pulling the cursor within 40 px of the start turns the owner to face left, moves
                // the start to the other side and puts the end 40 px ahead, so the aim never
                // points behind the owner.
                if (owner.facing == 1 && trail.endX < trail.startX + 40) {
                    owner.facing = -1;
                    trail.startX = owner.x - 10;
                    trail.endX = trail.startX - 40;
                }
            }
            if (FarmMenu.keyState[FarmMenu.KEY_RIGHT]) {
                if (trail.endX < owner.x + 240)
                    trail.endX += 4;
                if (owner.facing == -1 && trail.endX > trail.startX - 40) {
                    owner.facing = 1;
                    trail.startX = owner.x + 10;
                    trail.endX = trail.startX + 40;
                }
            }
            trail.midX = trail.startX + trail.endX >> 1;
            // The mid point is raised: start 175 and end 185 give (175 + 185 - 55) >> 1 = 152,
            // about 28 px above their average, which bows the arc upward.
            trail.midY = trail.startY + trail.endY - 55 >> 1;
            if (mode == 1) {
                // search from the end of the list for an entity under the cursor
                int size = SceneManager.entities.size();
                while (true) {
                    if (--size < 0) {
                        // With nothing hit, the target, the pressed entity and the throw button
                        // are all cleared.
                        target = null;
                        SceneManager.pressedEntity = null;
                        FarmMenu.gameScreen.middleCommand = null;
                        return;
                    }
                    try {
                        Entity entity = (Entity) SceneManager.entities.elementAt(size);
                        if (entity.type != 2
                                && entity.type != 1)
                            continue;
                        if (entity.containPt(trail.endX, trail.endY)) {
                            target = entity;
                            SceneManager.pressedEntity = entity;
                            // A hit puts the throw command on the middle soft key.
                            FarmMenu.gameScreen.middleCommand = FarmMenu.btnThrow;
                            return;
                        }
                    } catch (ArrayIndexOutOfBoundsException ex) {
                    }
                }
            }
        }
    }

    public final void tick() {
        frame++;
        if (mode == 2) {
            // Frame 14 is the first frame paint shows the object at the end point (14 * 3 = 42),
            // so a non-empty message appears on arrival.
            if (frame == 14) {
                if (message != null && message.length() > 0) {
                    FloatingText text = new FloatingText(target, message, null, null);
                    text.start();
                    Screen.animations.addElement(text);
                }
            }
            // After 15 s the throw ends: an own owner goes back to aiming and refreshes its battle
            // buttons, while another owner is freed and detached from this selector.
            if (System.currentTimeMillis() - startedAt > 15000) {
                if (owner.isOwn) {
                    reset();
                    FarmMenu.refreshBattleButtons();
                } else {
                    owner.setBusy(false);
                    owner.battle = null;
                }
            }
        }
    }

    public final void reset() {
        mode = 1;
        target = null;
    }

    public final void sendTarget() {
        if (target != null) {
            Dialog.dismiss();
            // Type 1 sends the character id and anything else the item id, with the cursor end
            // position.
            if (target.type == 1) {
                int id = lastTargetId = ((CacheUtil) target).id;
                GameProtocol.sendTarget(id, trail.endX, trail.endY);
            } else {
                int id = lastTargetId = ((CacheItem) target).itemId;
                GameProtocol.sendTarget(id, trail.endX, trail.endY);
            }
        }
    }

    public final void startThrow(int variant, String message) {
        this.variant = variant;
        // The pack has to be open before getImage can fetch by index.
        ImageLoader.openPack("/profile.dat");

        if (variant == 2) {
            // Variant 2 frames are reloaded when absent or when a variant-1 throw has overwritten
            // frames[0].
            if (this.frames[0] == null || variant != this.loadedVariant) {
                this.frames[0] = ImageLoader.getImage(3);
                this.frames[1] = ImageLoader.getImage(4);
                this.frames[2] = ImageLoader.getImage(5);
                this.frames[3] = ImageLoader.getImage(6);
            }
        } else {
            // choose the frame by how steeply the cursor points up or down
            int range = NumberFormat.abs(this.trail.endX - this.owner.x);
            int dy = this.trail.endY - (this.owner.y - 25);
            if (dy > 0) {
                if (dy > range >> 2) {
                    this.frames[0] = ImageLoader.getImage(2);
                } else {
                    this.frames[0] = ImageLoader.getImage(0);
                }
            } else if (-dy > range >> 2) {
                this.frames[0] = ImageLoader.getImage(1);
            } else {
                this.frames[0] = ImageLoader.getImage(0);
            }
            if (this.trail.endX < this.owner.x) {
                this.frames[0] = NumberFormat.mirrorImage(this.frames[0]);
            }
        }

        this.loadedVariant = variant;
        this.message = message;
        // Restarting frame resets paint's path and tick's frame-14 message; startedAt starts the
        // 15 s timeout.
        mode = 2;
        frame = 0;
        this.startedAt = System.currentTimeMillis();
    }

    public final void focusTarget(int id, int variant, String message) {
        // Looks for a type-2 entity with this itemId or a type-1 entity with this id, checking the
        // last entity first; no match detaches the selector from its owner.
        int size = SceneManager.entities.size();
        while (true) {
            if (--size < 0) {
                owner.battle = null;
                return;
            }
            try {
                Entity entity = (Entity) SceneManager.entities.elementAt(size);
                if (entity.type != 2
                        || ((CacheItem) entity).itemId != id) {
                    if (entity.type != 1 || ((CacheUtil) entity).id != id)
                        continue;
                }
                target = entity;
                trail.endX = entity.x;
                trail.endY = entity.y;
                owner.setMoveTarget(trail.endX);
                // The start and mid point are recomputed from the owner's current position and
                // facing, with the same mid formula as moveCursor, before the owner is marked
                // busy.
                trail.startX = owner.x + 10 * owner.facing;
                trail.midX = trail.startX + trail.endX >> 1;
                trail.midY = trail.startY + trail.endY - 55 >> 1;
                owner.setBusy(true);
                startThrow(variant, message);
                return;
            } catch (ArrayIndexOutOfBoundsException ex) {
            }
        }
    }
}

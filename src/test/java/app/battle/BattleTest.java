package app.battle;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import app.Bot;
import app.Game;
import app.cache.ui.AreaSelectScreen;
import app.command.GameState;
import app.event.SceneManager;
import app.event.text.FloatingText;
import app.farm.hud.CacheUtil;
import app.farm.hud.Entity;
import app.farm.hud.FarmMenu;
import app.farm.ui.FarmSprite;
import vn.me.core.BaseCanvas;
import vn.me.net.Packet;
import vn.me.screen.InputScreen;
import vn.me.screen.Label;
import vn.me.screen.MessageBox;
import vn.me.screen.Screen;

// One MIDlet for the class: the jobs run in name order, each from where the one before left the player.
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class BattleTest {

    /**
     * demo2, shared by every test in the class and never closed.
     */
    static Bot bot;
    static int me;
    static int other;

    @BeforeClass
    public static void start() throws Exception {
        Game.login("demo1");
        bot = new Bot("demo2");
        me = GameState.localPlayer.id;
        // Assumes the other account's id follows the own one.
        other = me + 1;
    }

    static void until(String what, Game.Check check) throws Exception {
        Game.waitFor(what, check);
    }

    /**
     * Pass a Class to read a static field and an object to read an instance field. Only fields
     * declared on that exact class are found.
     */
    static Object field(Object o, String name) throws Exception {
        Class c = o instanceof Class ? (Class) o : o.getClass();
        java.lang.reflect.Field f = c.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o instanceof Class ? null : o);
    }

    // waits for a text in the floating texts playing on the screen or in the open message box
    static void shown(String text) throws Exception {
        // Floating texts are joined with "|" after each one and the box lines with spaces, so "
        // hp|" matches a floating text that ends in " hp".
        until(text, () -> {
            StringBuffer s = new StringBuffer();
            for (int i = Screen.animations.size(); --i >= 0;) {
                Object a = Screen.animations.elementAt(i);
                s.append(a instanceof FloatingText ? field(a, "text") + "|" : "");
            }
            if (Screen.currentOverlay instanceof MessageBox) {
                s.append(String.join(" ", (String[]) field(Screen.currentOverlay, "lines")));
            }
            return s.indexOf(text) >= 0;
        });
    }

    // the bot's request: group, action, then ints, bytes and strings
    static Packet packet(int group, int action, Object... fields) {
        Packet p = Bot.game(group, action);
        for (Object f : fields) {
            // Integer writes 4 bytes and Byte writes 1; anything else is cast to String and fails
            // for other types.
            if (f instanceof Integer) {
                p.writeInt((Integer) f);
            } else if (f instanceof Byte) {
                p.writeByte((Byte) f);
            } else {
                p.writeUTF((String) f);
            }
        }
        return p;
    }

    static void send(int group, int action, Object... fields) throws Exception {
        bot.send(packet(group, action, fields));
    }

    // the public map of kind -2: the other player goes first, then the own client joins it from the area "Khu phố"
    // (off a map first: "Khác" > "Thoát" > "Đồng ý")
    static CacheUtil street() throws Exception {
        // The 9/2 reply is awaited first, so the other player is already on the map when the own
        // client joins.
        send(9, 17, -2);
        bot.await(108, 9, 2);
        if (!(Game.screen() instanceof AreaSelectScreen)) {
            Game.key(-7);
            // Same walk down the popup as Game.arena; the two OK presses that follow confirm the
            // exit.
            for (int i = 0; !((Label) Game.screen().popupMenu.children[i]).text.equals(FarmSprite.getText(15)); i++) {
                Game.screen().popupMenu.children[i + 1].requestFocus();
            }
            Game.key(-5);
            Game.key(-5);
            until("area select", () -> Game.screen() instanceof AreaSelectScreen);
        }
        Game.tap(260, 50);
        Game.key(-5);
        // Integer division truncates toward zero, so map ids -20000 to -29999 all give -2.
        until("street", () -> GameState.mapId / 10000 == -2 && SceneManager.findCharacterById(other) != null);
        return SceneManager.findCharacterById(other);
    }

    // a touch on the ground: the own avatar walks there
    static void walk(int x, int y) throws Exception {
        Game.tap(x + SceneManager.cameraX, y + SceneManager.cameraY);
        // Waits until the avatar stands exactly on the point.
        until("walk", () -> CacheUtil.ownAvatar.x == x && CacheUtil.ownAvatar.y == y);
    }

    // stands 70 to the right facing left, so that the aim's first point is on what stands at (x, y); throws
    static void throwAt(int x, int y) throws Exception {
        // Going to x + 120 first makes the last step a move to the left, so the avatar ends facing
        // left.
        walk(x + 120, y);
        walk(x + 70, y);
        Game.key(-5);                                       // "Hành động" > "Ném"
        Game.key(-5);
        // The middle soft key turns into the throw button only while a target is under the aim.
        until("target under the aim", () -> FarmMenu.gameScreen.middleCommand == FarmMenu.btnThrow);
        Game.key(-5);
    }

    static void started15sAgo(TargetSelector t) throws Exception {
        java.lang.reflect.Field f = TargetSelector.class.getDeclaredField("startedAt");
        f.setAccessible(true);
        // Dated 15001 ms back, just past 15 s, so the next update sees the time as over.
        f.setLong(t, System.currentTimeMillis() - 15001);
    }

    @Test
    public void arenaFromCityMenuStakeTurnsResultAndLeave() throws Exception {
        Game.arena(null);                                   // area "Khu vui chơi", its entry "Lôi đài", room P.1
        // The bot enters room -90000 as well and waits to be placed there.
        send(9, 1, -90000);
        bot.await(108, 9, 2);
        Game.key(-6);                                       // "Menu" > "Đặt cược"; a refused stake keeps the box
        Game.key(-2);
        Game.key(-2);
        Game.key(-5);
        String[] stakes = {"", "99999999999", "-5", "5000", "200"};    // one it can't read keeps the box
        // Indexed by stake. Only entries 2 and 3 are read; "200" at index 4 is accepted.
        String[] refused = {null, null, "Số tiền cược không được âm", "Bạn không đủ tiền để cược"};
        for (int i = 0; i < 5; i++) {
            InputScreen box = (InputScreen) Screen.currentOverlay;
            box.items[0].setText(stakes[i]);
            if (i < 2) {
                synchronized (BaseCanvas.lock) {            // its OK as the key fires it, but nothing drops a throw
                    // The command gets itself and the text field, as when the key fires it.
                    box.middleCommand.perform(new Object[] {box.middleCommand, box.items[0]});
                }
                assertSame(box, Screen.currentOverlay);
                continue;
            }
            Game.key(-5);
            if (i == 2 || i == 3) {
                shown(refused[i]);
                Game.key(-5);
            }
        }
        until("stake", () -> field(SceneManager.findCharacterById(other), "stake").equals(200));
        send(19, 1, -90000, (byte) 1);
        until("ready", () -> SceneManager.findCharacterById(other).ready);
        Game.key(-5);                                       // "Bắt đầu"
        long money = GameState.localPlayer.money;
        // Loops until the balance changes, which ends the match. Only the first own attack checks
        // the hp text.
        for (boolean first = true; GameState.localPlayer.money == money; first = false) {
            until("own turn", () -> BattleManager.isLocalTurn || GameState.localPlayer.money != money);
            if (GameState.localPlayer.money == money) {
                Game.key(-5);                               // "Chọn", then the first attack
                Game.key(-5);
                if (first) {
                    shown(" hp|");
                }
                until("other's turn", () -> !BattleManager.isLocalTurn || GameState.localPlayer.money != money);
                // On each of its turns the bot answers with an attack of 10.
                send(19, 10, -90000, 10);
            }
        }
        // Won or lost, the balance moves by exactly the stake of 200.
        assertEquals(200, Math.abs(GameState.localPlayer.money - money));
        Game.key(-7);                                       // "Khác" > "Thoát" > "Đồng ý"
        Game.key(-2);
        Game.key(-5);
        Game.key(-5);
        until("area select", () -> Game.screen() instanceof AreaSelectScreen);
        // The bot is told of the leave: the room id, then the id of the player who left.
        Packet left = bot.await(108, 9, 4);
        assertEquals(-90000, left.input().readInt());
        assertEquals(me, left.input().readInt());
    }

    @Test
    public void duelAtPlayerShowsTheShotAndEndsAfter15s() throws Exception {
        CacheUtil them = street();
        Packet step = packet(9, 5, GameState.mapId, other, (byte) 1, 1);   // the other walks to (100, 200)
        // The point is packed as x << 16 | y: 100 << 16 | 200 = 6553800.
        step.output().writeInt(100 << 16 | 200);
        bot.send(step);
        until("other there", () -> them.x == 100 && them.y == 200);
        throwAt(100, 200);
        // The bot gets the thrower's id, then the target's.
        Packet shot = bot.await(108, 9, 33);
        assertEquals(me, shot.input().readInt());
        assertEquals(other, shot.input().readInt());
        shown("Nông dân Một ném Nông dân Hai");
        TargetSelector mine = CacheUtil.ownAvatar.battle;
        started15sAgo(mine);                                // the own aim starts again
        until("own aim again", () -> field(mine, "mode").equals(1));
        Game.key(-6);                                       // "Thôi"
        // The bot throws back at the own player.
        send(9, 33, me, 0, 0);
        until("other's shot", () -> them.battle != null && field(them.battle, "mode").equals(2));
        started15sAgo(them.battle);                         // the other's shot is dropped
        until("other's shot over", () -> them.battle == null && field(them, "busy").equals(false));
    }

    @Test
    public void floatingTextSlotsTakeTheFirstFreeElseTheFirst() throws Exception {
        // The cull runs with effectsRunning set to true; the flag is restored afterwards so later
        // tests see it unchanged.
        boolean running = BattleManager.effectsRunning;
        BattleManager.load();
        FloatingText[] slots = (FloatingText[]) field(BattleManager.class, "floatingTexts");
        // All three slots start empty.
        java.util.Arrays.fill(slots, null);
        FloatingText[] t = new FloatingText[5];
        for (int i = 0; i < 5; i++) {
            t[i] = new FloatingText(0, 0, null);
        }
        for (int i = 0; i < 4; i++) {
            BattleManager.addFloatingText(t[i]);
        }
        // The first three take slots 0, 1 and 2. The fourth finds none free and replaces slot 0.
        assertArrayEquals(new FloatingText[] {t[3], t[1], t[2]}, slots);
        for (int i = 0; i < 39; i++) {
            t[1].update(0L);                                // its life runs out at the next cull
        }
        BattleManager.effectsRunning = true;
        BattleManager.cullFloatingTexts();
        BattleManager.effectsRunning = running;
        assertNull(slots[1]);
        BattleManager.addFloatingText(t[4]);
        // t[4] goes into slot 1, the first free slot, and not into slot 0.
        assertArrayEquals(new FloatingText[] {t[3], t[4], t[2]}, slots);
    }

    // an attack (19/10) whose attacker is no avatar here: the focus stays where it is
    @Test
    public void unplacedAttackerLeavesTheFocus() throws Exception {
        BattleManager.load();
        // The focus is put on a known point so that any move shows.
        Entity focus = (Entity) field(BattleManager.class, "trackedSprite");
        focus.x = 12;
        focus.y = 34;
        synchronized (BaseCanvas.lock) {
            // Held under the canvas lock so the game thread cannot run in between. Attacker -1 is
            // on no avatar.
            BattleManager.placeAttacker(-1, 0, 0);
            BattleManager.startAttackAnimation(10, 1);
        }
        assertEquals(12, focus.x);
        assertEquals(34, focus.y);
    }
}

/*
 * Runs farm scenarios for demo1 on one shared login, in name order because state carries over. a_
 * leaves seven plots and 800 money, which b_ checks, and d_ and e_ use the farm screen that the
 * last enterFarm stored. Helpers turn plot slots and bar cells into screen taps, and read
 * FarmScreen's private fields by reflection through field. field also keeps the last Field in the
 * static f, which act and b_theFarm... reuse. marks has a bot send packets that put marks on the
 * own crops, which a_ then removes.
 */
package app.errors;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import app.Bot;
import app.Game;
import app.cache.model.ShopItem;
import app.cache.ui.AreaSelectScreen;
import app.command.GameState;
import farm.game.client.ui.effect.Banner;
import vn.me.net.Packet;
import vn.me.screen.Component;
import vn.me.screen.Screen;
import vn.me.screen.command.Command;

// The own farm, a friend's farm, and the farm's rules, as demo1 against the stand-in (tests run in name order).
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class FarmTest {

    /**
     * This is set as a side effect inside enterFarm's wait, so it is the FarmScreen instance seen
     * when the farm last met that condition.
     */
    static FarmScreen farm;

    @BeforeClass
    public static void start() throws Exception {
        Game.login("demo1");
    }

    static Object get(String name) throws Exception {
        return field(farm, name);
    }

    static Crop crop(int slot) {
        return Farmland.getInstance().getPlot(slot);
    }

    static void enterFarm(final boolean own) throws Exception {
        // The assignment to farm sits in the middle of the && chain, so it only runs once the
        // screen is a FarmScreen of the wanted owner. The tool menu holds 6 cells on the own farm
        // and 5 on a friend's, so that count also tells the two apart.
        Game.waitFor("farm", () -> Game.screen() instanceof FarmScreen && Farmland.getInstance().ownFarm == own
                && (farm = FarmScreen.getInstance()).mode == 101 && get("toolMenu") != null
                && ((app.ui.Menu) get("toolMenu")).getChildCount() == (own ? 6 : 5));
    }

    // a tap on cell i of a bar at the bottom (the tool menu or the seed menu) once it has arrived
    static void cell(final Component bar, int i) throws Exception {
        // A bar counts as arrived when its y has reached targetY, or when targetY is 0. The tap
        // point is the bar's origin plus the cell's offset plus half its size.
        Game.waitFor("bar", () -> bar.y == bar.targetY || bar.targetY == 0);
        Component c = ((app.ui.Menu) bar).getItem(i);
        Game.tap(bar.x + c.x + c.width / 2, bar.y + c.y + c.height / 2);
    }

    // a player's taps on a plot: the first selects it, a tap on the selected plot acts
    static void plot(int slot) throws Exception {
        // Plots form a grid 4 columns wide from (79, 109), with cells 48x40, and the tap goes to
        // the cell's centre. Example: slot 6 is column 2, row 1, so x = 79 + 96 + 24 = 199 and y =
        // 109 + 40 + 20 = 169.
        int x = 79 + slot % 4 * 48 + 24;
        int y = 109 + slot / 4 * 40 + 20;
        // A plot that is already selected gets a single tap, which acts at once.
        if (((Integer) get("selectedSlot")).intValue() != slot) {
            Game.tap(x, y);
        }
        Game.tap(x, y);
    }

    static void tool(int i) throws Exception {
        cell((Component) get("toolMenu"), i);
    }

    static void marks(String nick, int... slots) throws Exception {
        Bot bot = new Bot(nick);
        // For each slot, the crop's id is written three times. a_ then waits for an xpCount of 3
        // on those plots.
        Packet p = Bot.game(2, 90);
        for (int s : slots) {
            for (int k = 0; k < 3; k++) {
                p.output().writeLong(crop(s).id);
            }
        }
        bot.send(p);
        // The connection is only closed after the server's reply arrives, so the marks are applied
        // before the client is checked.
        bot.await(108, 1, 88);
        bot.close();
    }

    @Test
    public void a_ownFarmPlantsFertilisesOnlyWithoutPestsLevelsUpBuysAPlotAndLeaves() throws Exception {
        Game.key(-2);
        Game.key(-5);
        enterFarm(true);
        assertEquals("N\u00f4ng d\u00e2n M\u1ed9t", GameState.localPlayer.name);
        assertEquals(6, Farmland.getInstance().plotCount);
        assertEquals("C\u00e0 r\u1ed1t", crop(0).label);
        tool(1);
        Game.waitFor("seed menu", () -> farm.menu != null && farm.menu.getItem(0) != null);
        Vector seeds = (Vector) field(farm.menu, "items");
        // The key presses count up to the index of item id 1. This needs that item to be in the
        // bar.
        for (int i = 0; ((ShopItem) seeds.elementAt(i)).id != 1; i++) {
            Game.key(-4);                           // keys pick: the bar opens on its first seed, Right to the carrots
        }
        Game.key(-5);
        // Mode 9 is the planting mode that the tests use with a chosen item.
        assertEquals(9, farm.mode);
        plot(1);
        Game.key(-4);                               // slot 2, then a tap on the soft key "Chọn": the cursor stays there
        Game.tap(20, 310);
        // Both plantings still wait in one batch before they are sent.
        assertEquals(2, ((Vector) get("pendingActions")).size());
        Game.waitFor("planted", () -> crop(1).typeId == 1 && crop(2).typeId == 1 && GameState.localPlayer.experience == 2);
        Game.key(-7);
        for (String visitor : new String[] {"demo2", "helper"}) {
            // For each of the two visitors: fertiliser on a marked plot adds no action, then tool
            // 3 clears the marks on both plots.
            marks(visitor, 1, 2);
            Game.waitFor("pests shown", () -> crop(1).xpCount == 3 && crop(2).xpCount == 3);
            seed(21);                               // fertiliser is refused until the pests are removed
            plot(1);
            assertTrue(((Vector) get("pendingActions")).isEmpty());
            Game.key(-7);
            tool(3);
            plot(1);
            plot(2);
            Game.waitFor("pests removed", () -> crop(1).xpCount == 0 && crop(2).xpCount == 0);
            Game.key(-7);
        }
        // Clearing two rounds of marks ends at level 2 with 62 experience, and the level-up shows
        // as a Banner animation.
        Game.waitFor("level-up banner", () -> GameState.localPlayer.level == 2 && hasBanner());
        assertEquals(62, GameState.localPlayer.experience);
        seed(21);
        plot(1);
        // Once the plot is clean, fertiliser is accepted and queued as action type 84.
        assertEquals(84, ((FarmAction) ((Vector) get("pendingActions")).elementAt(0)).type);
        tool(3);
        // Slot 6 lies past the six owned plots (0 to 5), so tapping it opens the purchase overlay.
        // Buying it brings plotCount to 7 and money to 800.
        plot(6);
        Game.waitFor("plot price", () -> Screen.currentOverlay != null && Screen.currentOverlay.middleCommand != null);
        Game.key(-5);
        Game.waitFor("plot bought", () -> Farmland.getInstance().plotCount == 7 && GameState.localPlayer.money == 800);
        Game.key(-7);
        tool(0);
        // Tool 0 on a planted plot asks first. Confirming empties the plot to typeId 0.
        plot(1);
        Game.waitFor("dig-up question", () -> Screen.currentOverlay != null);
        Game.key(-5);
        Game.waitFor("cleared", () -> crop(1).typeId == 0);
        Game.key(-7);
        Game.key(-7);
        Game.key(-5);
        Game.waitFor("area select", () -> Game.screen() instanceof AreaSelectScreen);
    }

    @Test
    public void b_friendsFarmOpensFromTheBuddyListWithTheVisitMenuAndGoesHome() throws Exception {
        Game.key(-5);
        enterFarm(true);
        // Tool cell 5 opens the buddy list. Two taps at the soft key choose the entry and confirm,
        // and the friend's farm is recognised by its 5-cell tool menu.
        tool(5);
        Game.waitFor("buddy list", () -> Screen.currentOverlay instanceof app.cache.ui.CacheListScreen);
        Game.tap(160, 310);
        Game.tap(160, 310);
        enterFarm(false);
        assertEquals("N\u00f4ng d\u00e2n Hai", GameState.visitedPlayer.name);
        Game.key(-6);
        Game.waitFor("visit menu", () -> Game.screen().popupMenu != null);
        assertEquals(2, Game.screen().popupMenu.getChildCount());
        Game.key(-7);
        tool(1);
        plot(0);
        // A visitor's action on plot 0 counts both in xpCount and in ownXpMarks.
        Game.waitFor("a visitor's mark", () -> crop(0).xpCount == 1 && crop(0).ownXpMarks == 1);
        Game.key(-7);
        Game.key(-7);
        Game.key(-5);
        // The home check relies on the plot bought in a_.
        Game.waitFor("home", () -> Farmland.getInstance().ownFarm && Farmland.getInstance().plotCount == 7);
    }

    // the farm stays once under a screen opened over it, though its refresh brought it back on top meanwhile
    @Test
    public void b_theFarmIsStackedOnceUnderTheCommunityScreen() throws Exception {
        enterFarm(true);
        // Reading the private static stack by reflection also sets f. The depth before the
        // community screen is the baseline that must hold at the end.
        f = Screen.class.getDeclaredField("screenStack");
        f.setAccessible(true);
        java.util.Stack stack = (java.util.Stack) f.get(null);
        int depth = stack.size();
        community();
        // The server's answer brings the farm back on top while the community screen is open.
        // Opening the community screen again must not stack the farm a second time.
        GameProtocol.sendEnterFarm(GameState.localPlayer.id);   // the farm's timed refresh, answered over the screen
        enterFarm(true);
        community();
        Game.key(-7);                               // Trở về
        enterFarm(true);
        assertEquals(depth, stack.size());
    }

    // the farm's Menu, its entry Cộng đồng
    static void community() throws Exception {
        Game.key(-6);
        // Down moves the focus until the focused label shows text 277. There is no bound, so a
        // menu without that entry never ends the loop.
        while (!app.farm.ui.FarmSprite.getText(277).equals(((vn.me.screen.Label) farm.popupMenu.getFocused(true)).text)) {
            Game.key(-2);
        }
        Game.key(-5);
        Game.waitFor("community", () -> Game.screen() instanceof app.hatchery.HatcheryScreen);
    }

    // a tap on the seed menu's cell of item id
    static void seed(int id) throws Exception {
        tool(1);
        Game.waitFor("seed menu", () -> farm.menu != null && farm.menu.getItem(0) != null);
        Vector items = (Vector) field(farm.menu, "items");
        // The loop does not stop at a match, and nothing is tapped when no item has the id.
        for (int i = 0; i < items.size(); i++) {
            if (((ShopItem) items.elementAt(i)).id == id) {
                cell(farm.menu, i);
            }
        }
    }

    @Test
    public void c_cropGrowsByItsTimerAndIsReadyWhenItRunsOut() throws Exception {
        // A crop built without the server: a timer of 120 whose last update lies 60 s back. One
        // tick gives level 2 and progress 50, so it is halfway and not yet available.
        Crop c = new Crop();
        c.typeId = 1;
        c.xpMax = 120;
        c.duration = 120;
        c.lastUpdate = System.currentTimeMillis() - 60000L;
        c.refresh();
        c.tick();
        assertEquals(2, c.level);
        assertEquals(50, c.progress);
        assertTrue(!FarmScreen.isAvailable(c));
        // The update now lies 121 s back, past the 120 timer, so the crop reaches level 5 with xp
        // at its xpMax of 120 and becomes available.
        c.lastUpdate -= 61000L;
        c.tick();
        assertEquals(5, c.level);
        assertEquals(120, c.xp);
        assertTrue(FarmScreen.isAvailable(c));
    }

    // which tool acts on which plot, and the batch: actions of one type wait together, another type sends them
    @Test
    public void d_toolsActOnlyOnPlotsInTheirStateAndBatchByType() throws Exception {
        // sent is the live pendingActions vector, so it keeps showing the batch as act adds to it.
        Vector sent = (Vector) get("pendingActions");
        Game.waitFor("no batch", () -> sent.isEmpty());
        assertEquals(0, act(5, 2).size());          // harvest: not ripe
        assertEquals(0, act(4, 3).size());          // remove pests: none on an empty plot
        farm.selectedItem = new ShopItem();
        farm.selectedItem.kind = 1;
        assertEquals(0, act(9, 2).size());          // plant: the plot has a crop
        farm.selectedItem.kind = 3;
        assertEquals(0, act(9, 3).size());          // fertilise: nothing grows there
        assertEquals(1, act(2, 3).size());          // water an empty plot
        // A second water action of the same type joins the waiting batch instead of sending the
        // first.
        assertEquals(2, act(2, 4).size());
        // An action of another type sends the waiting pair, leaving only its own type 93 in the
        // vector.
        new PlotAction(farm, 5, crop(5)).onCommand(null);
        assertEquals(93, ((FarmAction) sent.elementAt(0)).type);
        assertEquals(1, sent.size());
    }

    static Vector act(int mode, int slot) throws Exception {
        // This sets the mode and the selection directly, then invokes the private
        // activateSelectedPlot, skipping the taps.
        farm.mode = mode;
        get("selectedSlot");
        // get("selectedSlot") above is called only to leave that field in f, and its value is not
        // used. Without that call, setInt would write whatever field f held before.
        f.setInt(farm, slot);
        java.lang.reflect.Method m = FarmScreen.class.getDeclaredMethod("activateSelectedPlot");
        m.setAccessible(true);
        m.invoke(farm);
        return (Vector) get("pendingActions");
    }

    @Test
    public void e_aPlotIsNotOfferedWhenMoneyOrLevelFallShort() throws Exception {
        CacheEntry me = GameState.localPlayer;
        // Each row falls short by exactly one. The first asks for one more than the money held,
        // the second for one level above the player's.
        int[][] cases = {{(int) me.money + 1, 1}, {1, me.level + 1}};   // enough of both: a_ buys a plot
        for (int i = 0; i < cases.length; i++) {
            farm.showPlotRequirements(cases[i][0], cases[i][1]);
            Command buy = Screen.currentOverlay.middleCommand;
            // A purchase offer would be a middle command with id 10, so either no command or a
            // different id counts as refused.
            assertTrue(buy == null || buy.id != 10);
            // The overlay is closed so the next case reads a freshly shown one.
            Screen.currentOverlay.close();
        }
    }

    static boolean hasBanner() {
        // The list is scanned from its end. Any Banner counts, whatever its text.
        for (int i = Screen.animations.size(); --i >= 0;) {
            if (Screen.animations.elementAt(i) instanceof Banner) {
                return true;
            }
        }
        return false;
    }

    /**
     * This is the last Field found by field or by b_theFarm...'s own lookup. act depends on it
     * still pointing to selectedSlot.
     */
    static java.lang.reflect.Field f;

    static Object field(Object o, String name) throws Exception {
        f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }
}

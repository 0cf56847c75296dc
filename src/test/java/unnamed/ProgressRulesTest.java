/*
 * Exercises RmsStore, GameState and InGameMenu as plain objects, without driving any scene. The
 * host is started once and its loop stopped, so the game does not touch the state or the record
 * stores during these tests. RmsStore works as a typed buffer: values are added in order and saved
 * under a store name and record id. Before a load, the test adds placeholder slots of the same
 * types, and the loaded values are read back by slot index.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.rms.RecordStore;

import org.junit.BeforeClass;
import org.junit.Test;

/** RmsStore's records, GameState's progress rules and the menu's key sequences. */
public class ProgressRulesTest {

    @BeforeClass
    public static void startTheHost() throws Exception {
        Emulator.start();
        Emulator.stopLoop();
    }

    @Test
    public void rmsStoreSavesLoadsAndDeletesTypedRecords() throws Exception {
        RmsStore store = new RmsStore();
        assertFalse(store.hasStore("values"));
        // Saving with no values added fails, and it creates no store.
        assertFalse(store.save("values", 1));
        store.addShort((short) -300);
        store.addByte((byte) 7);
        assertTrue(store.save("values", 1));
        assertTrue(store.hasStore("values"));
        // Placeholders of the same types, short then byte, are added so that load has slots to
        // fill.
        store.clear();
        store.addShort((short) 0);
        store.addByte((byte) 0);
        assertTrue(store.load("values", 1));
        assertEquals(-300, store.getShort(0));
        assertEquals(7, store.getByte(1));
        // A new store with no slots reports the load as failed.
        assertFalse(new RmsStore().load("values", 1));
        assertTrue(RmsStore.deleteStore("values"));
        assertFalse(store.hasStore("values"));
        // MIDP record store names are at most 32 characters, so this delete fails.
        assertFalse(RmsStore.deleteStore("a name longer than thirty-two characters"));
    }

    @Test
    public void anEmptyStoreCountsAsNoneAndIsDeleted() throws Exception {
        // Creates a store that holds no records.
        RecordStore.openRecordStore("empty", true).closeRecordStore();
        assertFalse(new RmsStore().hasStore("empty"));
        String[] left = RecordStore.listRecordStores();
        // After hasStore reports the empty store as missing, it is also gone from the store list.
        assertFalse(left != null && java.util.Arrays.asList(left).contains("empty"));
    }

    @Test
    public void progressIsSavedOnlyWhenHigherAndABadRecordIsDropped() throws Exception {
        RmsStore.deleteStore("openBomber_RMS");
        GameState game = new GameState();
        // setMaxLevel clamps to the range 0 to 11: 15 gives 11 and -2 gives 0.
        game.setMaxLevel(15);
        assertEquals(11, game.maxLevel);
        game.setMaxLevel(-2);
        assertEquals(0, game.maxLevel);
        game.setMaxLevel(3);
        assertFalse(game.selectLevel(4));
        assertTrue(game.selectLevel(3));
        game.saveProgress();
        // Saving level 1 after level 3 leaves the saved 3 in place, because only a higher level is
        // written.
        game.setMaxLevel(1);
        game.saveProgress();
        game.lives = 1;
        // Loading restores the saved maximum, resets lives to 5 and sets hasSave.
        game.initProgress();
        assertEquals(3, game.maxLevel);
        assertEquals(5, game.lives);
        assertTrue(game.hasSave);

        RmsStore bad = new RmsStore();
        // A record with these values is one initProgress rejects: the maximum falls back to 0 and
        // the store is deleted.
        bad.addShort((short) 1234);
        bad.addByte((byte) 9);
        bad.save("openBomber_RMS", 1);
        game.initProgress();
        assertEquals(0, game.maxLevel);
        assertFalse(new RmsStore().hasStore("openBomber_RMS"));
    }

    @Test
    public void aWrongKeyRestartsAKeySequence() throws Exception {
        GameState game = new GameState();
        InGameMenu menu = new InGameMenu(javax.microedition.lcdui.Image.createImage(176, 200).getGraphics(), game);
        menu.show((short) 1, (short) 0, -1, -1, 0, 0, 176, 200);
        // The full sequence, as key bits. Each key is passed to handleKeys twice, both here and in
        // the wrong-key loop.
        int[] sequence = {1 << 1, 1 << 1, 1 << 6, 1 << 6, 1 << 2, 1 << 5, 1 << 2, 1 << 5, 1 << 6, 1 << 1};
        Role player = new Role();
        // five right keys, then left where right is due
        for (int i = 0; i < 6; i++) {
            int key = i < 5 ? sequence[i] : 1 << 2;
            menu.handleKeys(key, 0);
            menu.handleKeys(key, 0);
        }
        menu.applyCheats(player);
        // After the sixth key breaks the sequence, applyCheats grants nothing.
        assertEquals(0, player.lives);
        for (int key : sequence) {
            menu.handleKeys(key, 0);
            menu.handleKeys(key, 0);
        }
        menu.applyCheats(player);
        assertEquals(2, player.lives);
        // A second apply after one full entry adds nothing more, so each completed sequence pays
        // out once.
        menu.applyCheats(player);
        assertEquals(2, player.lives);
    }
}

/*
 * Starts a headless phone with an in-memory record store and checks RecordStoreManager. A new
 * store holds four default names and an all-zero four-byte slot. Names and a slot saved by one
 * manager are read back by a second manager.
 */
import static org.junit.Assert.assertArrayEquals;

import org.junit.BeforeClass;
import org.junit.Test;

public class RecordStoreManagerTest {
	@BeforeClass
	public static void phone() throws Exception {
		Phone.start();
	}

	@Test
	public void aNewStoreHoldsFourDefaultNamesAndAnEmptySlotThenKeepsWhatIsSaved() {
		RecordStoreManager store = new RecordStoreManager();
		byte[][] names = store.loadAll();
		assertArrayEquals(new byte[][] {{45, 33, 46, 42, 53}, {42, 47, 40, 46}, {51, 33, 45}, {45, 33, 50, 51}}, names);
		assertArrayEquals(new byte[4], store.loadSlot());

		names[2] = new byte[] {17, 18};
		store.saveAll(names);
		store.saveSlot(new byte[] {1, 2, 3, 4});
		// A second manager must show what the first one wrote.
		RecordStoreManager again = new RecordStoreManager();
		assertArrayEquals(names, again.loadAll());
		assertArrayEquals(new byte[] {1, 2, 3, 4}, again.loadSlot());
	}
}

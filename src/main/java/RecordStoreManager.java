import javax.microedition.rms.RecordStore;

/**
 * Record 1 to 4 hold the player names and record 5 holds the 4-byte slot. The record store ids
 * begin at 1.
 */
public final class RecordStoreManager {
	private RecordStore store = null;
	
	public RecordStoreManager() {
		try {
			store = RecordStore.openRecordStore("myStore", true);
			
			// Fills in the defaults only on the first run, while the store is still empty.
			if (store.getNumRecords() == 0) {
				byte[][] names = {{45, 33, 46, 42, 53},
								{42, 47, 40, 46},
								{51, 33, 45},
								{45, 33, 50, 51}};
								
				for (int i=0; i<4; i++) {
					store.addRecord(names[i], 0, names[i].length);
				}
				
				// fifth record: four zero bytes, read by loadSlot
				byte[] data = new byte[4];
				store.addRecord(data, 0, data.length);
			}
			store.closeRecordStore();
		} catch (Exception e) {
		}
	}
	
	public final void saveAll(byte[][] data) {
		try {
			store = RecordStore.openRecordStore("myStore", true);
			
			for (int i=0; i<data.length; i++) {
				// Record ids are i+1, so data[0] goes to record 1, and the record with that id
				// must already exist.
				store.setRecord(i+1, data[i], 0, data[i].length);
			}
			
			store.closeRecordStore();
		} catch (Exception e) {
		}
	}
	public final void saveSlot(byte[] data) {
		try {
			store = RecordStore.openRecordStore("myStore", false);
			// Uses record 5 directly, which the constructor creates as the slot.
			store.setRecord(5, data, 0, data.length);
			store.closeRecordStore();
		} catch (Exception e) {
		}
	}

	public final byte[][] loadAll() {
		byte[][] names = null;
		
		try {
			store = RecordStore.openRecordStore("myStore", false);
			store.closeRecordStore();
		} catch (Exception e) {
		}
		
		try {
			store = RecordStore.openRecordStore("myStore", false);
			
			if (store.getNumRecords() > 0) {
				// The last record is the slot and is left out, so five records give four name
				// arrays.
				names = new byte[store.getNumRecords()-1][];
				for (int i=store.getNumRecords()-2; i>=0; i--) {
					names[i] = new byte[store.getRecordSize(i+1)];
					store.getRecord(i+1, names[i], 0);
				}
			}
			store.closeRecordStore();
		} catch (Exception e) {
		}
		return names;
	}
	public final byte[] loadSlot() {
		byte[] slot = new byte[4];
		try {
			store = RecordStore.openRecordStore("myStore", false);
			if (store.getNumRecords() > 0) {
				// Reads up to 4 bytes into slot, and the array stays all zeros if the store is
				// empty or an error happens.
				store.getRecord(5, slot, 0);
			}
			store.closeRecordStore();
		} catch (Exception e) {
		}
		return slot;
	}
}

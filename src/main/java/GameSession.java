/*
 * Keeps a game's progress between runs as the index of each cached scene. capture turns
 * ResourceLoader.scenes into four-byte big-endian rows. save packs those rows behind a count byte
 * into one record of the save store. load unpacks that record back into rows, and
 * ScenarioLoader.restore turns the rows into indexes again.
 */
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

public final class GameSession {
    /**
     * save opens this store with creation on and load opens it with creation off, so load finds
     * nothing until a first save.
     */
    private static final String STORE = "save";

    public static byte[][] capture()
    {
        // A row for each cached scene, its index as four big-endian bytes
        byte rows[][] = new byte[ResourceLoader.scenes.length][4];
        // Each shift keeps only its low eight bits after the cast, so index 300 gives {0, 0, 1,
        // 44} and -2 gives {-1, -1, -1, -2}.
        for(int row = 0; row < rows.length; row++)
            for(int column = 0; column < 4; column++)
                rows[row][column] = (byte)(ResourceLoader.scenes[row].index >> (24 - column * 8));

        return rows;
    }

    public static void save(byte rows[][])
    {
        // One record laid out like runonce.bin: a count byte, then the rows
        byte record[] = new byte[1 + rows.length * 4];
        // load reads this byte back as the row count, and 28 rows make a 113-byte record.
        record[0] = (byte)rows.length;
        for(int row = 0; row < rows.length; row++)
            System.arraycopy(rows[row], 0, record, 1 + row * 4, 4);

        try
        {
            // The record takes the place of an earlier save
            RecordStore store = RecordStore.openRecordStore(STORE, true);
            // Later saves overwrite record 1, which is the record load reads.
            if(store.getNumRecords() == 0)
                store.addRecord(record, 0, record.length);
            else
                store.setRecord(1, record, 0, record.length);
            store.closeRecordStore();
        }
        catch(RecordStoreException ex)
        {
            // save returns normally even when the write fails, and only the trace is printed.
            ex.printStackTrace();
        }
    }

    public static byte[][] load()
    {
        byte record[];
        try
        {
            // With creation off, a store that was never made throws, and so does a missing record
            // 1; both are RecordStoreExceptions, so load returns null.
            RecordStore store = RecordStore.openRecordStore(STORE, false);
            record = store.getRecord(1);
            store.closeRecordStore();
        }
        catch(RecordStoreException ex)
        {
            // No save
            return null;
        }
        // Row n comes from bytes 1 + 4n to 4 + 4n of the record, so row 2 comes from bytes 9 to
        // 12.
        byte rows[][] = new byte[record[0]][4];
        for(int row = 0; row < rows.length; row++)
            System.arraycopy(record, 1 + row * 4, rows[row], 0, 4);

        return rows;
    }
}

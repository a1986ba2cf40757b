/*
 * Stores GameState.level and GameState.score as one comma-separated text record in the record
 * store MagicPaoPao5. saveGame writes that record, loadGame reads it back into GameState, and
 * hasSaveData reports whether it holds any text. Each method opens and closes the store within a
 * single call.
 */
import javax.microedition.rms.RecordStore;

public class SaveData {
    private static String buildSaveString() {
        // Example: level 3 and score 1200 give the string "3,1200".
        StringBuffer sb = new StringBuffer();
        sb.append(GameState.level);
        sb.append(',');
        sb.append(GameState.score);
        return sb.toString();
    }

    public static boolean hasSaveData() {
        boolean exists = false;
        String gameData = "";
        RecordStore rs = null;
        try {
            rs = RecordStore.openRecordStore("MagicPaoPao5", false);
            // A record is read only when the store holds exactly one. Otherwise, or when opening
            // fails, gameData stays empty and the method returns false.
            if (rs.getNumRecords() == 1) {
                byte[] record = rs.getRecord(1);
                gameData = new String(record);
            }
            rs.closeRecordStore();
        } catch (Exception e) {
            e.printStackTrace();
        }
        System.out.println("LOAD -> gameData = " + gameData);
        if (!gameData.equals("")) {
            exists = true;
        }
        return exists;
    }

    public static void loadGame() {
        String gameData = "";
        RecordStore rs = null;
        try {
            rs = RecordStore.openRecordStore("MagicPaoPao5", false);
            if (rs.getNumRecords() == 1) {
                byte[] record = rs.getRecord(1);
                gameData = new String(record);
            }
            rs.closeRecordStore();
        } catch (Exception e) {
            e.printStackTrace();
        }
        System.out.println("LOAD -> gameData = " + gameData);
        parseSaveData(gameData);
    }

    public static void saveGame() {
        String gameData = buildSaveString();
        System.out.println("SAVE -> gameData = " + gameData);
        RecordStore rs = null;
        try {
            rs = RecordStore.openRecordStore("MagicPaoPao5", true);
            byte[] data = gameData.getBytes();
            // The first save adds the record, which takes ID 1 in a new store. Later saves
            // overwrite ID 1, so only one record is ever kept.
            if (rs.getNumRecords() == 0) {
                rs.addRecord(data, 0, data.length);
            } else {
                rs.setRecord(1, data, 0, data.length);
            }
            data = null;
            rs.closeRecordStore();
            rs = null;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static void applySavedValue(String value, int index) {
        switch (index) {
            case 0:
                GameState.level = Integer.parseInt(value);
                break;
            case 1:
                GameState.score = Integer.parseInt(value);
                break;
        }
    }

    private static void parseSaveData(String data) {
        int start = 0;
        int end = 0;

        // The first pass reads up to the first comma as the level, and the second reads the rest
        // as the score. For "3,1200", end is 1, so start becomes 2 and the second pass reads
        // "1200".
        for (int i = 0; i < 2; i++) {
            end = data.indexOf(",", end);
            String str;

            if (i == 1) {
                str = data.substring(start, data.length());
            } else {
                str = data.substring(start, end);
            }

            applySavedValue(str, i);
            end++;
            start = end;
        }
    }
}

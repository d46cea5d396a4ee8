/*
 * Stores per-server settings in a local SQLite database, with one table per setting and each row
 * keyed by the current account and a server UUID, plus one table of added address/port pairs keyed
 * by account alone. open must be called first, because it sets the account used in every query and
 * insert and creates the open helper that the getters and setters read. Getters find the first
 * matching row through querySingleRecordByUuid and return a fallback when there is none. Setters
 * insert or update that row, and the OS setters also delete it when given an empty value. The
 * nested open helper creates, rebuilds and migrates the schema.
 */
package com.galsario.remote.serverlist;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import com.galsario.remote.bean.ServerAddress;
import com.galsario.remote.crypto.StringCipher;
import com.galsario.remote.player.SessionEventHandler;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DatabaseHelper {
    private static final Logger logger = LoggerFactory.getLogger("ST-Main");

    /**
     * Always returns true. Any exception from closing is swallowed, including the
     * NullPointerException raised when open was never called.
     */
    public boolean close() {
        logger.trace("DatabaseHelper::close");
        try {
            dbHelper.close();
        } catch (Exception ignored) {
        }
        return true;
    }

    /**
     * Returns the stored TouchMode column for this account and uuid. When uuid is null or no row
     * exists it returns the ordinal of UNDEFINED_MODE, so callers must compare the result against
     * enum ordinals.
     */
    public int getTouchMode(String uuid) {
        int result;
        SQLiteDatabase db;
        Cursor c;

        if (uuid == null) {
            logger.warn("getTouchMode, Skip null pointer uuid");
            return SessionEventHandler.TouchMode.UNDEFINED_MODE.ordinal();
        }

        db = dbHelper.getReadableDatabase();
        c = querySingleRecordByUuid(db, touchmodeTableName, uuid);

        if (c == null) {
            return SessionEventHandler.TouchMode.UNDEFINED_MODE.ordinal();
        }

        result = c.getInt(c.getColumnIndex("TouchMode"));

        c.close();

        return result;
    }

    /**
     * acct goes into the static account field, so it applies to every instance. Building the
     * helper does not open the file; that happens on the first getReadableDatabase or
     * getWritableDatabase call, which is also when onCreate or onUpgrade runs. The account must
     * therefore be set before that first call, because the v3 migration step reads it.
     */
    public boolean open(Context con, String acct) {
        logger.trace("DatabaseHelper::open account:" + acct);
        account = acct;
        dbHelper = new DatabaseOpenHelper(con);
        return true;
    }

    /**
     * Returns the OsDomain text for this account and uuid, or null when uuid is null or no row
     * exists.
     */
    public String getOsDomain(String uuid) {
        String result;
        SQLiteDatabase db;
        Cursor c;

        if (uuid == null) {
            logger.warn("getOsDomain, Skip null pointer uuid");
            return null;
        }

        db = dbHelper.getReadableDatabase();
        c = querySingleRecordByUuid(db, osDomainTableName, uuid);

        if (c == null) {
            return null;
        }

        result = c.getString(c.getColumnIndex("OsDomain"));
        c.close();

        return result;
    }

    public String getResolution(String uuid) {
        String result;
        SQLiteDatabase db;
        Cursor c;

        if (uuid == null) {
            logger.warn("getResolution, Skip null pointer uuid");
            return null;
        }

        db = dbHelper.getReadableDatabase();
        c = querySingleRecordByUuid(db, resolutionTableName, uuid);

        if (c == null) {
            return null;
        }

        result = c.getString(c.getColumnIndex("Resolution"));
        c.close();
        return result;
    }

    /**
     * Returns a cursor already positioned on the lowest-_id row that matches the current account
     * and uuid, or null when nothing matches. The caller owns any non-null cursor and must close
     * it. Both values are quoted with sqlEscapeString because they are concatenated into the WHERE
     * clause. If duplicate rows exist, only the first is ever read or written.
     */
    private Cursor querySingleRecordByUuid(SQLiteDatabase db, String tab, String uuid) {
        if (uuid == null) {
            logger.warn("getSingleRecordByUUID, Skip null pointer uuid");
            return null;
        }

        Cursor c = db.query(tab, null,
                keyAccount + "=" + DatabaseUtils.sqlEscapeString(account) + " AND " +
                        keyUUID + "=" + DatabaseUtils.sqlEscapeString(uuid),
                null, null, null, "_id");
        if (c == null) {
            return null;
        }
        // An empty cursor is closed here, so callers only ever close cursors that hold a row.
        if (!c.moveToFirst()) {
            c.close();
            return null;
        }
        return c;
    }

    /**
     * The rules are as follows. With no row and an empty sd, nothing is written and false is
     * returned. With no row and a non-empty sd, a row is inserted. With an existing row and a
     * non-empty sd, that row is updated. With an existing row and an empty sd, the row is deleted
     * and true is returned.
     */
    public Boolean setOsDomain(String uuid, String sd) {
        Boolean result = false;
        SQLiteDatabase db;
        Cursor c;

        if (uuid == null) {
            logger.warn("setOsDomain, Skip null pointer uuid");
            return result;
        }

        db = dbHelper.getWritableDatabase();
        c = querySingleRecordByUuid(db, osDomainTableName, uuid);

        if (c == null) {
            if (TextUtils.isEmpty(sd)) {
                return result;
            }
            ContentValues cv = new ContentValues();
            cv.put(keyAccount, account);
            cv.put(keyUUID, uuid);
            cv.put(keyOsDomain, sd);
            // insert returns the new row id, or -1 on failure, so any id of zero or more counts as
            // success.
            result = db.insert(osDomainTableName, null, cv) > -1;
            return result;
        }

        // The first matching row's _id is kept so that the update or delete below targets exactly
        // that row and no other duplicates.
        int id = c.getInt(c.getColumnIndex("_id"));
        c.close();

        if (!TextUtils.isEmpty(sd)) {
            ContentValues cv = new ContentValues();
            cv.put(keyOsDomain, sd);
            result = db.update(osDomainTableName, cv, "_id=" + id, null) > 0;
            return result;
        }

        // An empty value clears the setting. True is returned however many rows the delete
        // removed.
        db.delete(osDomainTableName, "_id=" + id, null);

        result = true;

        return result;
    }

    /**
     * Unlike setOsDomain, an empty or null res is stored as given and never deleted. The first
     * call inserts a row and later calls update that same row.
     */
    public Boolean setResolution(String uuid, String res) {
        Boolean result = false;
        SQLiteDatabase db;
        Cursor c;

        if (uuid == null) {
            logger.warn("setResolution, Skip null pointer uuid");
            return false;
        }

        db = dbHelper.getWritableDatabase();
        c = querySingleRecordByUuid(db, resolutionTableName, uuid);

        if (c == null) {

            ContentValues cv = new ContentValues();
            cv.put(keyAccount, account);
            cv.put(keyUUID, uuid);
            cv.put(keyResolution, res);
            result = db.insert(resolutionTableName, null, cv) > -1;
            return result;
        }

        int id = c.getInt(c.getColumnIndex("_id"));
        c.close();

        ContentValues cv = new ContentValues();
        cv.put(keyResolution, res);
        result = db.update(resolutionTableName, cv, "_id=" + id, null) > 0;

        return result;
    }

    /**
     * Returns every added address for the current account, ordered by _id, with each ServerAddress
     * built from the cursor's current row. When there are no rows it returns null rather than an
     * empty list, so callers must check for null.
     */
    public List<ServerAddress> getAddedIps() {
        Cursor c = dbHelper.getReadableDatabase().query(addedipTableName, null,
                keyAccount + "=" + DatabaseUtils.sqlEscapeString(account),
                null, null, null, "_id");

        if (c == null) {
            return null;
        }
        if (!c.moveToFirst()) {
            c.close();
            return null;
        }

        List<ServerAddress> list = new ArrayList<ServerAddress>();
        // moveToFirst has already positioned the cursor, so the do-while reads that first row
        // before advancing.
        do {
            list.add(new ServerAddress(c));
        } while (c.moveToNext());
        c.close();
        return list;
    }

    /**
     * Returns the OsAcct text for this account and uuid, or null when uuid is null or no row
     * exists.
     */
    public String getOsAcct(String uuid) {
        String result;
        SQLiteDatabase db;
        Cursor c;

        if (uuid == null) {
            logger.warn("getOsAcct, Skip null pointer uuid");
            return null;
        }

        db = dbHelper.getReadableDatabase();
        c = querySingleRecordByUuid(db, osAcctTableName, uuid);
        if (c == null) {
            return null;
        }

        result = c.getString(c.getColumnIndex("OsAcct"));
        c.close();

        return result;
    }

    /**
     * Follows the same insert, update and delete-on-empty rules as setOsDomain, applied to the
     * os_acct table.
     */
    public Boolean setOsAcct(String uuid, String sd) {
        Boolean result = false;
        SQLiteDatabase db;
        Cursor c;

        if (uuid == null) {
            logger.warn("setOsAcct, Skip null pointer uuid");
            return result;
        }

        db = dbHelper.getWritableDatabase();
        c = querySingleRecordByUuid(db, osAcctTableName, uuid);

        if (c == null) {
            if (TextUtils.isEmpty(sd)) {
                return result;
            }
            ContentValues cv = new ContentValues();
            cv.put(keyAccount, account);
            cv.put(keyUUID, uuid);
            cv.put(keyOsAcct, sd);
            result = db.insert(osAcctTableName, null, cv) > -1;
            return result;
        }

        int id = c.getInt(c.getColumnIndex("_id"));
        c.close();

        if (!TextUtils.isEmpty(sd)) {
            ContentValues cv = new ContentValues();
            cv.put(keyOsAcct, sd);
            result = db.update(osAcctTableName, cv, "_id=" + id, null) > 0;
            return result;
        }

        db.delete(osAcctTableName, "_id=" + id, null);

        result = true;

        return result;
    }

    /**
     * Has no delete path: the row is always inserted or updated, so any int, including an
     * UNDEFINED_MODE ordinal, is stored.
     */
    public Boolean setTouchMode(String uuid, int res) {
        Boolean result = false;
        SQLiteDatabase db;
        Cursor c;

        if (uuid == null) {
            logger.warn("setTouchMode, Skip null pointer uuid");
            return false;
        }

        db = dbHelper.getWritableDatabase();
        c = querySingleRecordByUuid(db, touchmodeTableName, uuid);

        if (c == null) {

            ContentValues cv = new ContentValues();
            cv.put(keyAccount, account);
            cv.put(keyUUID, uuid);
            cv.put(keyTouchMode, res);
            result = db.insert(touchmodeTableName, null, cv) > -1;
            return result;
        }

        int id = c.getInt(c.getColumnIndex("_id"));
        c.close();

        ContentValues cv = new ContentValues();
        cv.put(keyTouchMode, res);
        result = db.update(touchmodeTableName, cv, "_id=" + id, null) > 0;

        return result;
    }


    /**
     * Deletes the first row matching the account, address and port. Returns true even when no row
     * matched.
     */
    public Boolean removeAddedIp(String addr, int port) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        int id = findAddedIpId(db, addr, port);
        if (id != -1) {
            db.delete(addedipTableName, "_id=" + id, null);
        }
        return true;
    }

    /**
     * Reads the stored text and decrypts it with the StringCipher for ctx. If decryption throws,
     * the failure is logged and the stored text is returned as it was, not null.
     */
    public String getOsPwd(String uuid, Context ctx) {
        String result;
        SQLiteDatabase db;
        Cursor c;

        if (uuid == null) {
            logger.warn("getOsPwd, Skip null pointer uuid");
            return null;
        }

        db = dbHelper.getReadableDatabase();
        c = querySingleRecordByUuid(db, osPwdTableName, uuid);
        if (c == null) {
            return null;
        }

        result = c.getString(c.getColumnIndex("OsPwd"));
        c.close();
        try {
            result = StringCipher.getInstance(ctx).decrypt(result);
        } catch (Exception e) {
            e.printStackTrace();
            logger.warn("getOsPwd, decrypt failed:" + e.toString());
        }

        return result;
    }

    /**
     * Follows the same insert, update and delete-on-empty rules as setOsDomain, but encrypts sd
     * before storing it. If encryption throws, nothing is written and false is returned. The
     * empty-value delete path needs no encryption.
     */
    public Boolean setOsPwd(String uuid, String sd, Context ctx) {
        Boolean result = false;
        SQLiteDatabase db;
        Cursor c;

        if (uuid == null) {
            logger.warn("setOsPwd, Skip null pointer uuid");
            return result;
        }

        db = dbHelper.getWritableDatabase();
        c = querySingleRecordByUuid(db, osPwdTableName, uuid);

        if (c == null) {
            if (TextUtils.isEmpty(sd)) {
                return result;
            }
            ContentValues cv = new ContentValues();
            cv.put(keyAccount, account);
            cv.put(keyUUID, uuid);
            try {
                cv.put(keyOsPwd, StringCipher.getInstance(ctx).encrypt(sd));
                result = db.insert(osPwdTableName, null, cv) > -1;
                return result;
            } catch (Exception e) {
                e.printStackTrace();
                logger.warn("setOsPwd, encrypt failed:" + e.toString());
                return result;
            }
        }

        int id = c.getInt(c.getColumnIndex("_id"));
        c.close();

        if (!TextUtils.isEmpty(sd)) {
            ContentValues cv = new ContentValues();
            try {
                cv.put(keyOsPwd, StringCipher.getInstance(ctx).encrypt(sd));
                result = db.update(osPwdTableName, cv, "_id=" + id, null) > 0;
                return result;
            } catch (Exception e) {
                e.printStackTrace();
                logger.warn("setOsPwd, encrypt failed:" + e.toString());
                return result;
            }
        }

        db.delete(osPwdTableName, "_id=" + id, null);

        result = true;

        return result;
    }

    /**
     * 登録済みIPアドレスのteｂｌｅ _idを取得する.
     *
     * @param db   SQLite
     * @param addr IPアドレス
     * @param port ポート番号
     * @return ID, 該当なし＝ -1
     */
    private int findAddedIpId(SQLiteDatabase db, String addr, int port) {
        // The port is an int, so it is concatenated directly; only the two strings need escaping.
        Cursor c = db.query(addedipTableName, null,
                keyAccount + "=" + DatabaseUtils.sqlEscapeString(account) + " AND " +
                        keyIpAddress + "=" + DatabaseUtils.sqlEscapeString(addr) + " AND " +
                        keyPort + "=" + port,
                null, null, null, "_id");
        // A non-null but empty cursor is closed before -1 is returned, so no cursor leaks on the
        // no-match path.
        if ((c == null) || (!c.moveToFirst())) {
            if (c != null) {
                c.close();
            }
            return -1;
        }
        int id = c.getInt(c.getColumnIndex("_id"));
        c.close();
        return id;
    }

    /**
     * Inserts only when no row with the same account, address and port exists, so repeated calls
     * do not add duplicates. An existing entry counts as success. The insert's long row id is cast
     * to int before it is compared with -1.
     */
    public Boolean addAddedIp(String addr, int port) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();

        if (findAddedIpId(db, addr, port) == -1) {
            ContentValues cv = new ContentValues();
            cv.put(keyAccount, account);
            cv.put(keyIpAddress, addr);
            cv.put(keyPort, port);
            int res = (int) db.insert(addedipTableName, null, cv);
            return res > -1;
        }
        return true;
    }

    /**
     * Raising this number triggers onUpgrade or onDowngrade on the next database access. onUpgrade
     * then needs a case for the previous number, because any oldVersion without a case falls to
     * default, which rebuilds every table empty.
     */
    private static final int DATABASE_VERSION = 7;
    private static final String databaseName = "remote2.db";
    private static final String macaddrTableName = "macaddr";
    private static final String resolutionTableName = "resolution";
    private static final String touchmodeTableName = "touchmode";
    private static final String addedipTableName = "addedip";


    private static final String osDomainTableName = "os_domain";
    private static final String osAcctTableName = "os_acct";
    private static final String osPwdTableName = "os_pwd";

    private static final String keyAccount = "STAccount";
    private static final String keyUUID = "UUID";
    private static final String keyMACAddress = "MACAddress";
    private static final String keyIpAddress = "Address";
    private static final String keyPort = "Port";
    private static final String keyResolution = "Resolution";
    private static final String keyTouchMode = "TouchMode";

    private static final String keyOsDomain = "OsDomain";
    private static final String keyOsAcct = "OsAcct";
    private static final String keyOsPwd = "OsPwd";


    /**
     * Static, so the account from the most recent open is shared by all instances and by the
     * migration in onUpgrade.
     */
    private static String account = "";
    protected DatabaseOpenHelper dbHelper;

    /**
     * Manages the schema of remote2.db at DATABASE_VERSION: creating it on first use, rebuilding
     * it on a downgrade, and stepping it forward on an upgrade.
     */
    protected static class DatabaseOpenHelper extends SQLiteOpenHelper {
        DatabaseOpenHelper(Context con) {
            super(con, DatabaseHelper.databaseName, null, DATABASE_VERSION);
        }

        /**
         * Drops and recreates the four non-OS tables, so any rows in them are lost. Each table has
         * an integer _id primary key and an STAccount column that every query filters on.
         */
        public void createTables(SQLiteDatabase db) {
            logger.trace("DatabaseHelper::onCreate ver:" + DATABASE_VERSION);
            String sql[] =
                    {
                            "DROP TABLE IF EXISTS " + macaddrTableName,
                            "DROP TABLE IF EXISTS " + resolutionTableName,
                            "DROP TABLE IF EXISTS " + touchmodeTableName,
                            "DROP TABLE IF EXISTS " + addedipTableName
                            ,
                            "CREATE TABLE " + macaddrTableName + " (_id INTEGER PRIMARY KEY, STAccount TEXT, UUID TEXT, MACAddress BLOB, Address TEXT, Port INTEGER)"
                            ,
                            "CREATE TABLE " + resolutionTableName + " (_id INTEGER PRIMARY KEY, STAccount TEXT, UUID TEXT, Resolution TEXT)"
                            ,
                            "CREATE TABLE " + touchmodeTableName + " (_id INTEGER PRIMARY KEY, STAccount TEXT, UUID TEXT, TouchMode INTEGER)"
                            ,
                            "CREATE TABLE " + addedipTableName + " (_id INTEGER PRIMARY KEY, STAccount TEXT, Address TEXT, Port INTEGER)",
                    };
            for (String aSql : sql) {
                db.execSQL(aSql);
            }
        }

        /**
         * Drops and recreates the three OS tables in the same way. Their rows, including the
         * encrypted passwords, are lost.
         */
        public void createOsTables(SQLiteDatabase db) {
            logger.trace("DatabaseHelper::onCreate ver:" + DATABASE_VERSION);
            String sql[] =
                    {
                            "DROP TABLE IF EXISTS " + osDomainTableName,
                            "DROP TABLE IF EXISTS " + osAcctTableName,
                            "DROP TABLE IF EXISTS " + osPwdTableName
                            ,
                            "CREATE TABLE " + osDomainTableName + " (_id INTEGER PRIMARY KEY, STAccount TEXT, UUID TEXT, OsDomain TEXT)"
                            ,
                            "CREATE TABLE " + osAcctTableName + " (_id INTEGER PRIMARY KEY, STAccount TEXT, UUID TEXT, OsAcct TEXT)"
                            ,
                            "CREATE TABLE " + osPwdTableName + " (_id INTEGER PRIMARY KEY, STAccount TEXT, UUID TEXT, OsPwd TEXT)",
                    };
            for (String aSql : sql) {
                db.execSQL(aSql);
            }
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            createTables(db);
            createOsTables(db);
        }

        /**
         * Any downgrade is handled like a fresh install: onCreate rebuilds every new table empty
         * and discards all stored settings.
         */
        @Override
        public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            onCreate(db);
        }

        /**
         * No case before case 6 ends in a break, so an old version runs every later step in order.
         * For example, starting from v4 it adds and zeroes TouchMode in servers, then at case 5
         * builds the new tables, copies rows across and drops servers, then at case 6 creates the
         * OS tables. An oldVersion with no case, such as 0 or 7 and above, goes to default, which
         * drops servers and rebuilds every table empty.
         */
        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            logger.info("------------- Update DatabaseHelper from v" + oldVersion + " -> v" + newVersion + " ---------------");
            switch (oldVersion) {
                case 1:
                    db.execSQL("ALTER TABLE servers ADD COLUMN Address TEXT");
                case 2:
                    db.execSQL("ALTER TABLE servers ADD COLUMN MACAddress BLOB");
                    db.execSQL("UPDATE servers SET KindType=0");
                    db.execSQL("UPDATE servers SET KindType=1 where Address != ''");
                    db.execSQL("DROP TABLE IF EXISTS contacts");
                case 3:
                    // Legacy rows are stamped with the account that is current at upgrade time,
                    // which comes from the open call that preceded the first database access.
                    String eacct = DatabaseUtils.sqlEscapeString(account);
                    db.execSQL("ALTER TABLE servers ADD COLUMN STAccount TEXT");
                    db.execSQL("UPDATE servers SET STAccount=" + eacct);
                case 4:
                    db.execSQL("ALTER TABLE servers ADD COLUMN TouchMode INTEGER");
                    db.execSQL("UPDATE servers SET TouchMode=0");
                case 5:
                    // createTables must run before migrateServerData because the INSERT ... SELECT
                    // statements write into the new tables. servers is dropped only after the copy
                    // has finished.
                    createTables(db);
                    migrateServerData(db);
                    db.execSQL("DROP TABLE IF EXISTS servers");

                case 6:
                    createOsTables(db);
                    break;
                default: {
                        db.execSQL("DROP TABLE IF EXISTS servers");
                        onCreate(db);
                    }
                    break;
            }
        }

        /**
         * Copies legacy servers rows into the split tables with INSERT ... SELECT: KindType 0 rows
         * go to macaddr, resolution and touchmode, and KindType 1 rows go to addedip. Rows are
         * skipped when the copied value is empty or filtered. For example, a resolution of
         * 'server_native' or a touch mode of 0 or 1 is not copied, so the getters later return
         * their no-row fallbacks for those servers.
         */
        private void migrateServerData(SQLiteDatabase db) {
            final String[] migrateSql = {
                    "INSERT INTO " + macaddrTableName + " (" + keyAccount + ", " + keyUUID + ", " + keyMACAddress + ", " + keyIpAddress + ", " + keyPort + ")"
                            + " SELECT " + keyAccount + ", " + keyUUID + ", " + keyMACAddress + ", " + keyIpAddress + ", " + keyPort + " FROM servers"
                            + " WHERE KindType = 0 AND " + keyIpAddress + " != '' AND " + keyMACAddress + " != '' AND " + keyMACAddress + " != X'000000000000'",

                    "INSERT INTO " + resolutionTableName + " (" + keyAccount + ", " + keyUUID + ", " + keyResolution + ")"
                            + " SELECT " + keyAccount + ", " + keyUUID + ", " + keyResolution + " FROM servers"
                            + " WHERE KindType = 0 AND " + keyResolution + " != '' AND " + keyResolution + " != 'server_native'",

                    "INSERT INTO " + touchmodeTableName + " (" + keyAccount + ", " + keyUUID + ", " + keyTouchMode + ")"
                            + " SELECT " + keyAccount + ", " + keyUUID + ", " + keyTouchMode + " FROM servers"
                            + " WHERE KindType = 0 AND " + keyTouchMode + " != '0' AND " + keyTouchMode + " != '1'",

                    "INSERT INTO " + addedipTableName + " (" + keyAccount + ", " + keyIpAddress + ", " + keyPort + ")"
                            + " SELECT " + keyAccount + ", " + keyIpAddress + ", " + keyPort + " FROM servers"
                            + " WHERE KindType = 1 AND " + keyIpAddress + " != '' AND " + keyPort + " != ''"
            };
            for (String sql : migrateSql) {
                db.execSQL(sql);
            }
        }
    }
}

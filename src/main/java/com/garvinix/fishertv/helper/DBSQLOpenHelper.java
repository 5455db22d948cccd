/*
 * Creates and upgrades the app's SQLite schema through the SQLiteOpenHelper callbacks. onCreate
 * always creates the channel table TVSet. It creates the favourites, custom-channel, YouKu
 * program/video and download tables only when IsTableExist finds no entry for them in
 * sqlite_master. onUpgrade drops TVSet and tv_addrversion and then reruns onCreate. The guarded
 * tables are never dropped, so their rows survive a version change while the channel list starts
 * empty.
 */
package com.garvinix.fishertv.helper;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 数据库创建辅助类
 */
public class DBSQLOpenHelper extends SQLiteOpenHelper {
    /**
     * 上下文对象
     */
    Context context = null;
    /**
     * 数据库版本
     */
    private int version;

    /**
     * 构造方法
     *
     * @param context 上下文对象
     */
    public DBSQLOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory,
                           int version) {
        // The superclass opens the database lazily, so onCreate or onUpgrade runs on the first
        // getReadableDatabase or getWritableDatabase call, not here.
        super(context, name, factory, version);
        this.context = context;
        this.version = version;
    }

    /**
     * count(*) always yields exactly one row, so moveToNext lands on it and column 0 holds the
     * match count. The name comparison is case-sensitive, so tableName must be spelled with the
     * same case as in its CREATE statement.
     */
    private Boolean IsTableExist(SQLiteDatabase db, String tableName) {
        String sqlTableExist = "SELECT count(*) FROM sqlite_master WHERE type='table' AND name=?";
        Cursor cursor = db.rawQuery(sqlTableExist, new String[]{tableName});
        cursor.moveToNext();
        int ret = cursor.getInt(0);
        cursor.close();
        return ret > 0 ? true : false;//判断表是否存在
    }

    /**
     * 数据库创建方法 在第一次需要创建某个数据库时才会执行
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        // The composite key (tv_name, tv_url) lets one channel name hold several stream URLs.
        // COLLATE NOCASE makes the name and pinyin columns compare without regard to ASCII letter
        // case.
        String sqlTVSet = "CREATE TABLE [TVSet] ([tv_name] " +
                "nvARCHAR(100)  " +
                "NULL  COLLATE NOCASE ," +
                "[icon] nvARCHAR(100)  " +
                "NULL  COLLATE NOCASE,[tv_url] " +
                "nvarCHAR(5012)  NULL,[shengfen] nvarCHAR(256)  NULL,[tv_valid] inTEGER  NULL,[tv_key] nvarCHAR(256)  NULL,[pinyin] nvarCHAR(256)  NULL  COLLATE NOCASE ,[pinyinfirst] nvarCHAR(256)  NULL  COLLATE NOCASE ,PRIMARY KEY ([tv_name],[tv_url]))";
        String sqlTVCollect = "CREATE TABLE  TV_COLLECT(TV_NAME VARCHAR(100)  NULL  COLLATE NOCASE)";
        String SELFDEF_COLLECT = "CREATE TABLE  SELFDEF_COLLECT(uuid VARCHAR(100)  NULL  COLLATE NOCASE,TV_NAME VARCHAR(100)  NULL  COLLATE NOCASE,[tv_url] " +
                "nvarCHAR(5012)  NULL,PRIMARY KEY ([uuid]))";
        String sqlYouKuProgramCOLLECT = "CREATE TABLE  sqlYouKuProgramCOLLECT([id] VARCHAR(100)  NULL  COLLATE NOCASE," +
                "name VARCHAR(100)  NULL  COLLATE NOCASE,poster VARCHAR(100)  NULL  COLLATE NOCASE,showcategory " +
                "VARCHAR(100)  NULL  COLLATE NOCASE,area " +
                "VARCHAR(100)  NULL  COLLATE NOCASE,published " +
                "VARCHAR(100)  NULL  COLLATE NOCASE,[completed] inTEGER  NULL,[episode_count] inTEGER  NULL,[episode_updated] inTEGER  NULL,[score] REAL    NULL,PRIMARY KEY ([id]))";
        String sqlYouKuVideoCOLLECT = "CREATE TABLE  sqlYouKuVideoCOLLECT(id VARCHAR(100)  NULL  COLLATE NOCASE," +
                "title VARCHAR(100)  NULL  COLLATE NOCASE,thumbnail VARCHAR(100)  NULL  COLLATE NOCASE,published " +
                "VARCHAR(100)  NULL  COLLATE NOCASE,[duration] float    NULL,PRIMARY KEY ([id]))";

        // TVSet is created without a check. This relies on it being absent, either because the
        // database is new or because onUpgrade has just dropped it; an existing TVSet would make
        // execSQL throw.
        db.execSQL(sqlTVSet);
        // These checks matter on the upgrade path, where these tables still exist and a plain
        // CREATE TABLE would throw.
        if (!IsTableExist(db, "TV_COLLECT")) {
            db.execSQL(sqlTVCollect);
        }
        if (!IsTableExist(db, "sqlYouKuProgramCOLLECT")) {
            db.execSQL(sqlYouKuProgramCOLLECT);
        }
        if (!IsTableExist(db, "sqlYouKuVideoCOLLECT")) {
            db.execSQL(sqlYouKuVideoCOLLECT);
        }
        if (!IsTableExist(db, "SELFDEF_COLLECT")) {
            db.execSQL(SELFDEF_COLLECT);
        }
        // The video key (id, type) keeps the same id under different types as separate rows.
        // videofile adds fileindex so that each file of one video gets its own row.
        String videoSQL = "CREATE TABLE [video] ([id] NVARCHAR(50)  NULL,[name] NVARCHAR(100)  NOT NULL,[savepath] NVARCHAR(100)  NOT NULL,[PublishDate] NVARCHAR(100)  NOT NULL,[imageurl] NVARCHAR(512)  NOT NULL,[statue] INTEGER,[type] INTEGER,[TotalSize] INTEGER ,totalseconds INTEGER,PRIMARY KEY ([id],[type]))";
        String videoFileSQL = "CREATE TABLE [videofile] ([id] NVARCHAR(50)  NULL,[type] INTEGER ,[fileindex] INTEGER,[statue] INTEGER,[size] INTEGER,[seconds] INTEGER,PRIMARY KEY ([id],[fileindex],[type]))";

        if (!IsTableExist(db, "video")) {
            db.execSQL(videoSQL);
        }
        if (!IsTableExist(db, "videofile")) {
            db.execSQL(videoFileSQL);
        }
    }

    /**
     * 数据库更新方法 删除TVSet等表后再创建一遍
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // onCreate does not recreate tv_addrversion, so after an upgrade that table no longer
        // exists.
        db.execSQL("DROP TABLE IF EXISTS TVSet");
        db.execSQL("DROP TABLE IF EXISTS tv_addrversion");
        onCreate(db);
    }

}

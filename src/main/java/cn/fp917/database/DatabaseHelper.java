/*
 * Opens the local SQLite database through ORMLite and keeps one helper for the whole app.
 * getInstance hands out that helper, and getDao returns one DAO per entity class from a cache.
 * onCreate and onUpgrade manage the MessageEntity table. On any version change the table is
 * dropped and rebuilt, so stored messages are lost on upgrade.
 */
package cn.fp917.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import cn.fp917.entitys.MessageEntity;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;

/**
 * Databases Helper
 */

public class DatabaseHelper extends OrmLiteSqliteOpenHelper {

    private static DatabaseHelper instance;

    //数据库名
    private static final String DATABASE_NAME = "alipushdemo.db";

    //数据库版本号
    private static final int DATABASE_VERSION = 4;

    /**
     * Keyed by the class's simple name and filled lazily by getDao.
     */
    private Map<String, Dao> daoCache = new HashMap<String, Dao>();

    private DatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    /**
     * Switches to the application context before first use, so the long-lived instance holds no
     * Activity. Later calls return the same instance whatever context they pass.
     */
    public static synchronized DatabaseHelper getInstance(Context context) {

        context = context.getApplicationContext();
        if (instance == null) {
            synchronized (DatabaseHelper.class){
                if (instance == null){
                    instance = new DatabaseHelper(context);
                }
            }
        }
        return instance;
    }

    @Override
    public synchronized Dao getDao(Class clazz) throws SQLException {
        Dao dao = null;
        String className = clazz.getSimpleName();
        if (daoCache.containsKey(className)){
            dao = daoCache.get(className);
        }
        if (dao == null){
            dao = super.getDao(clazz);
            daoCache.put(className, dao);
        }
        return dao;
    }

    @Override
    public void onCreate(SQLiteDatabase db, ConnectionSource connectionSource) {
        //创建数据库表
        try {
            // Errors are only printed, so a failed create leaves the database without the table.
            TableUtils.createTable(connectionSource, MessageEntity.class);
        } catch (SQLException e1) {
            e1.printStackTrace();
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, ConnectionSource connectionSource, int oldVersion, int newVersion) {
        //更新数据库版本
        try {
            // 删除数据库表
            TableUtils.dropTable(connectionSource, MessageEntity.class, true);

            // 创建新的数据库表
            onCreate(db, connectionSource);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void close() {
        // Closes the underlying helper first; the cached DAOs stay in the map.
        super.close();
        for (String key: daoCache.keySet()) {
            Dao dao = daoCache.get(key);
        }
    }
}

/*
 * Reads and stores MessageEntity rows through the DAO cached by the shared DatabaseHelper.
 * Database errors are logged under the "database" tag rather than thrown.
 */
package cn.fp917.database;

import android.content.Context;
import android.util.Log;

import cn.fp917.entitys.MessageEntity;

import com.j256.ormlite.dao.Dao;

import java.sql.SQLException;
import java.util.ArrayList;

public class MessageDao {

    private Dao<MessageEntity, Integer> dao;

    private DatabaseHelper helper;

    private Context context;

    public MessageDao(Context context) {

        this.context = context;
        try {
            helper = DatabaseHelper.getInstance(context);
            // If this throws, the error is logged and dao stays null.
            dao = helper.getDao(MessageEntity.class);
        }catch (SQLException e) {
            Log.d("database", e.toString());
        }
    }

    public ArrayList<MessageEntity> getAll() {

        ArrayList<MessageEntity> arrayList = null;
        try {
            Log.d("database", "Query : All");
            // Copies every row into a new list; if the query throws SQLException, the method
            // returns null rather than an empty list.
            arrayList = new ArrayList<MessageEntity>() {{
                addAll(dao.queryForAll());
            }};
        }catch (SQLException e) {
            Log.d("database", e.toString());
        }
        return arrayList;
    }

    public void insert(MessageEntity entity) {

        try {
            // A failed insert is logged and not rethrown, so callers cannot tell it failed.
            dao.create(entity);
            Log.d("database", "Insert : " + entity.toString());
        }catch (SQLException e) {
            Log.d("database", e.toString());
        }
    }
}

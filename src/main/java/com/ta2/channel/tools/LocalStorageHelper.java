/*
 * Keeps the SDK's local data: string key-values in a private SharedPreferences file, and account
 * and password pairs in an SQLite users table through MyDBHelper. The single instance must get
 * init with a Context first; init opens both stores and loads the saved accounts into an in-memory
 * list. UpdateUser writes a row and rebuilds that list with the updated account first, and the
 * user getters read only the list.
 */
package com.ta2.channel.tools;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class LocalStorageHelper {
    private static LocalStorageHelper mIns = new LocalStorageHelper();
    private Context mContext = null;
    private SharedPreferences mSharedPreferences = null;
    private String defaultModule = "localdata";
    private MyDBHelper dbHelper;
    /**
     * Cached accounts, the given top account first and then newest first; initUsers rebuilds it,
     * and getAllUsers returns this same list, so callers see later rebuilds.
     */
    private ArrayList<MiniUser> users = new ArrayList<>();

    private LocalStorageHelper() {

    }

    public static LocalStorageHelper getInstance() {
        return mIns;
    }

    public void init(Context context) {
        this.mContext = context;
        this.mSharedPreferences = context.getSharedPreferences(defaultModule, Context.MODE_PRIVATE);
        // The database file lives in a .Ta2SDK folder under the app's files directory.
        String dbPath = context.getFilesDir().toString() + File.separator + ".Ta2SDK" + File.separator + "ta2sdk.db";
        dbHelper = new MyDBHelper(context, dbPath, null, 1);
        this.initUsers(null, null);
    }

    public boolean isInit() {
        return this.mContext != null && this.mSharedPreferences != null;
    }

    public String getValue(String key) {
        // Before init, reads return "" and writes are dropped.
        if (this.mSharedPreferences == null) return "";
        return this.mSharedPreferences.getString(key, "");
    }

    public void setValue(String key, String value) {
        if (this.mSharedPreferences == null) return;
        // apply() writes to disk asynchronously, but later reads from the same preferences see the
        // value at once.
        this.mSharedPreferences.edit().putString(key, value).apply();
    }

    /**
     * Requires init first, since dbHelper is set only there. replace() keys on the account primary
     * key, so saving an existing account overwrites its password and time instead of adding a row.
     */
    public void UpdateUser(String account, String password) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("account", account);
        values.put("password", password);
        values.put("updatetime", new Date().getTime());
        db.replace("users", null, values);// replace()插入更新
        this.initUsers(account, password);
    }

    public void initUsers(String topAccount, String topPassword) {
        users.clear();
        // The given account is added before the query runs, so it leads the list whatever its
        // stored time.
        if (topAccount != null) {
            users.add(new MiniUser(topAccount, topPassword));
        }
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        // 查询users表中所有的数据
        Cursor cursor = db.query("users", null, null, null, null, null, "updatetime desc");

        // Rows come newest updatetime first, and the row matching topAccount is skipped so it is
        // not listed twice. Example: stored A(300) and B(200) with initUsers("B", "x") give [B/x,
        // A]; with a null topAccount every row is kept.
        if (cursor.moveToFirst()) {
            do {
                // 遍历Cursor对象，取出数据
                String account = cursor.getString(cursor.getColumnIndex("account"));
                String password = cursor.getString(cursor.getColumnIndex("password"));
                if (account.equals(topAccount)) {
                    continue;
                }
                users.add(new MiniUser(account, password));
            } while (cursor.moveToNext());
        }
        cursor.close();
    }

    public String getFirstUserAccount() {
        // An empty list gives "" here and in getFirstUserPassword, and null from getFirstUser.
        return users.size() > 0 ? users.get(0).account : "";
    }
    public String getFirstUserPassword() {
        return users.size() > 0 ? users.get(0).password : "";
    }
    public MiniUser getFirstUser() {
        if(users.size() > 0)
        {
            return users.get(0);
        }
        return null;
    }
    public List<MiniUser> getAllUsers() {
        return users;
    }
    public class MiniUser {
        public String account;
        public String password;
        public MiniUser(String ac, String pw) {
            account = ac;
            password = pw;
        }
    }
}

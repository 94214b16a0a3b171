/*
 * Holds the logged-in user's profile and moves it between three places: the response payload, the
 * SharedPreferences file "userInfo", and the USERLIST table opened through LetterSqLite.
 * SaveToPerference and LoadFromPerference use the same keys, and GetMyUserInfo wraps the load.
 * insertUserToDB records a login, refreshing the timestamp of a stored user or inserting a new row
 * while keeping at most five rows, dropping the oldest logintime first. selectUser returns the
 * rows newest login first, and updateUserToDB and deleteUser change single users by userid.
 */
package com.belvitro.assistant.model;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.belvitro.assistant.db.LetterSqLite;

import java.util.ArrayList;
import java.util.List;

public class MyUserInfo extends ProtocolBase {
	/**
	 * Stays null on a new instance until LoadFromPerference or parsing fills it; every method that
	 * reads data.* needs it set.
	 */
	public DATA data;

	public static class DATA {
		public long id;// 用户ID
		public String account;// 用户名
		public String password;// 密码
		public String nickname;// 用户昵称
		public int lv;// 等级
		public long life;// 生命值
		public String ico;// 头像
		public String bigIco;// 大头像
		public String clearPwd;
		public int sex;
		public String email;
		public int fans;
		public int state;
		public long phone;
		public int redName;
		public int pwdState;// 密码状态
	}

	/**
	 * Writes each field under a key equal to its field name, and these keys must match
	 * LoadFromPerference. Nothing is saved until the caller calls commit or apply on the editor.
	 */
	public void SaveToPerference(SharedPreferences.Editor editor) {
		editor.putLong("id", data.id);
		editor.putString("account", data.account);
		editor.putString("nickname", data.nickname);
		editor.putInt("lv", data.lv);
		editor.putLong("life", data.life);
		editor.putString("ico", data.ico);
		editor.putString("bigIco", data.bigIco);
		editor.putInt("sex", data.sex);
		editor.putString("password", data.password);
		editor.putString("clearPwd", data.clearPwd);
		editor.putString("email", data.email);
		editor.putInt("fans", data.fans);
		editor.putLong("phone", data.phone);
		editor.putInt("state", data.state);
		editor.putInt("pwdState", data.pwdState);
		editor.putInt("redName", data.redName);
	}
	 /**
	  * Always replaces data with a new DATA, so earlier values are dropped. Missing keys fall back
	  * to defaults: id 0, account "未登录", null strings and zero numbers.
	  */
	 public void LoadFromPerference(SharedPreferences sp)
	 {
	  data = new DATA();
	  data.id = sp.getLong("id", 0);	//用户ID
	  data.account=sp.getString( "account", "未登录");	//用户名
	  data.nickname=sp.getString( "nickname", null);	//用户昵称
	  data.lv=sp.getInt("lv",0);			//等级
	  data.life=sp.getLong("life", 0);			//生命值
	  data.ico=sp.getString("ico", null);		//头像
	  data.bigIco=sp.getString("bigIco", null);    //大头像
	  data.sex=sp.getInt("sex", 0);			//性别
	  data.password=sp.getString("password", null);  		//密码
	  data.clearPwd=sp.getString("clearPwd", null);
	  data.email=sp.getString("email", null);		//邮箱
	  data.fans=sp.getInt("fans", 0);			//粉丝个数
	  data.phone=sp.getLong("phone", 0);			//手机号
	  data.state=sp.getInt("state", 0);			//用户状态
	  data.pwdState=sp.getInt( "pwdState", 0);		//密码状态
	  data.redName=sp.getInt("redName", 0);			//是否红名
	 }

    /**
     * Never returns null, and data is always set. With nothing stored, the id is 0 and the other
     * fields hold the defaults.
     */
    public static MyUserInfo GetMyUserInfo(Context ctx) {
        SharedPreferences sp = ctx.getSharedPreferences("userInfo", Context.MODE_PRIVATE);
        MyUserInfo userInfo = new MyUserInfo();
        userInfo.LoadFromPerference(sp);
        return userInfo;
    }

    /**
     * Counts the rows in USERLIST; the ORDER BY does not change the count.
     */
    public static int getUserNum(Context context) {
        LetterSqLite mLetterSqLite = new LetterSqLite(context,1);
        SQLiteDatabase mDatabase = mLetterSqLite.getReadableDatabase();
        String sql = "SELECT * FROM USERLIST  ORDER BY logintime  DESC";
        Cursor cursor = mDatabase.rawQuery(sql, new String[]{});
        return cursor.getCount();
    }
    //修改数据库中用户的信息
    public static void updateUserToDB(Context context,MyUserInfo info) {
        // Finds the row by info.data.id and rewrites every column, setting userid to the same id
        // and logintime to now. If no row has that id, no row changes.
        LetterSqLite mLetterSqLite = new LetterSqLite(context,1);
        SQLiteDatabase mDatabase = mLetterSqLite.getReadableDatabase();
        // Seventeen SET placeholders plus the WHERE id; the argument array must follow this exact
        // order.
        String sql="UPDATE  USERLIST  SET userid=?,account=?,nickname=?,lv=?,life=?,ico=?,bigIco=?,sex=?,clearPwd=?,pwdState=?,password=?,email=?,fans=?,phone=?,state=?,logintime=?,redName=? where userid=?";
       mDatabase.execSQL(sql, new Object[]{info.data.id,info.data.account,info.data.nickname,info.data.lv,info.data.life,info.data.ico,
                info.data.bigIco,info.data.sex,info.data.clearPwd,info.data.pwdState,info.data.password,info.data.email,info.data.fans,info.data.phone,
                info.data.state,System.currentTimeMillis(),info.data.redName,info.data.id});
   }
    //将当前登录用户插入到数据库
    public static void insertUserToDB(Context context,MyUserInfo info) {
        // Only runs for a nonzero id; id 0 is the default that LoadFromPerference gives when no
        // user is stored.
        if(info.data.id != 0&& !(info.data.id+"").equals("")){
        LetterSqLite mLetterSqLite = new LetterSqLite(context,1);
        SQLiteDatabase mDatabase = mLetterSqLite.getReadableDatabase();
        String sql = "SELECT * FROM USERLIST  ORDER BY logintime  DESC";
        Cursor cursor = mDatabase.rawQuery(sql, new String[]{});
        if(cursor.getCount()>0){
            boolean nextFlag = cursor.moveToFirst();
            while (nextFlag) {
                long userid = cursor.getLong(cursor.getColumnIndex("userid"));
                // Compares each row to the id stored in preferences, not to info.data.id, so info
                // is expected to be saved to preferences first. On a match, only logintime is
                // refreshed, and the method returns without inserting.
                if(GetMyUserInfo(context).data.id == userid){
                    String strsql="UPDATE  USERLIST SET logintime = ? where userid=?";
                    mDatabase.execSQL(strsql,
                            new Object[]{System.currentTimeMillis(),userid});
                    return;
                }
                nextFlag = cursor.moveToNext();
            }
        }
        // The rows are sorted newest first, so the last row holds the oldest logintime. Every row
        // with that time is deleted before inserting, so a table of five rows returns to five
        // after the insert.
        if(cursor.getCount()>=5){
            if (cursor.moveToLast()) {
                long time = cursor.getLong(cursor.getColumnIndex("logintime"));
                String strsql = "DELETE  FROM USERLIST where logintime = ?";
                mDatabase.execSQL(strsql, new String[]{time+""});
            }
        }
        // Seventeen columns and seventeen placeholders, with logintime set to the current time.
        String strsql = "INSERT INTO USERLIST (userid,account,nickname,lv,life,ico,bigIco,sex,clearPwd,pwdState,password,email,fans,phone,state,logintime,redName)" +
                " VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
        mDatabase.execSQL(strsql, new Object[]{info.data.id,info.data.account,info.data.nickname,info.data.lv,info.data.life,info.data.ico,
                info.data.bigIco,info.data.sex,info.data.clearPwd,info.data.pwdState,info.data.password,info.data.email,info.data.fans,info.data.phone,
                info.data.state,System.currentTimeMillis(),info.data.redName});
        }
    }
    //查找用户数据库下的所有登录用户
    public static List<MyUserInfo.DATA>  selectUser(Context context){
        // Reads every row into a DATA, newest login first. It returns an empty list, never null,
        // when the table has no rows.
        LetterSqLite mLetterSqLite = new LetterSqLite(context,1);
        SQLiteDatabase mDatabase = mLetterSqLite.getReadableDatabase();
        String sql = "SELECT * FROM USERLIST  ORDER BY logintime  DESC";
        Cursor cursor = mDatabase.rawQuery(sql, new String[]{});
        List<DATA> userlist = new ArrayList<DATA>();
        if(cursor.getCount()>0){
            boolean nextFlag = cursor.moveToFirst();
            while (nextFlag) {
                long id = cursor.getLong(cursor.getColumnIndex("userid"));
                String account = cursor.getString(cursor.getColumnIndex("account"));
                String nickname = cursor.getString(cursor.getColumnIndex("nickname"));
                int lv =  cursor.getInt(cursor.getColumnIndex("lv"));
                long life = cursor.getLong(cursor.getColumnIndex("life"));
                String ico = cursor.getString(cursor.getColumnIndex("ico"));
                String bigIco = cursor.getString(cursor.getColumnIndex("bigIco"));
                int sex =  cursor.getInt(cursor.getColumnIndex("sex"));
                String clearPwd = cursor.getString(cursor.getColumnIndex("clearPwd"));
                int pwdState = cursor.getInt(cursor.getColumnIndex("pwdState"));
                String password = cursor.getString(cursor.getColumnIndex("password"));
                String email = cursor.getString(cursor.getColumnIndex("email"));
                int fans = cursor.getInt(cursor.getColumnIndex("fans"));
                long phone = cursor.getLong(cursor.getColumnIndex("phone"));
                int state = cursor.getInt(cursor.getColumnIndex("state"));
                int redName = cursor.getInt(cursor.getColumnIndex("redName"));
                DATA info = new DATA();
                info.id = id;
                info.account=account;
                info.nickname=nickname;
                info.lv=lv;
                info.life=life;
                info.ico=ico;
                info.bigIco=bigIco;
                info.sex=sex;
                info.clearPwd=clearPwd;
                info.pwdState=pwdState;
                info.password=password;
                info.email=email;
                info.fans=fans;
                info.phone=phone;
                info.state=state;
                info.redName=redName;
                userlist.add(info);
                nextFlag = cursor.moveToNext();
            }
            return userlist;
        }
        return userlist;
    }


    //删除数据库中的单条记录
    public static void deleteUser(Context context,long userid) {
        // Removes every row with this userid; an unknown id leaves the table unchanged.
        LetterSqLite mLetterSqLite = new LetterSqLite(context,1);
        SQLiteDatabase mDatabase = mLetterSqLite.getReadableDatabase();
                    String strsql = "DELETE  FROM USERLIST where userid = ?";
                    mDatabase.execSQL(strsql, new String[]{userid+""});
    }
}

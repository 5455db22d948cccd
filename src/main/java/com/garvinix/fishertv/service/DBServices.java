/*
 * Wraps one SQLite database, opened through DBSQLOpenHelper, with query and update methods for
 * several groups of tables: the TVSet channel table and its TV_COLLECT favorites, a download list
 * made of video rows each owning videofile rows under the same id and type, YouKu program and
 * video favorites, and the SELFDEF_COLLECT user entries. Each method fetches its own handle from
 * the helper, runs SQL with bound arguments, and maps cursor rows onto model objects. Channel key
 * and URL columns pass through DesEncrypt.decrypt when read, while UpdatePrograme stores them as
 * given. The favorite add and delete methods update both the table and the matching list held in
 * Global.
 */
package com.garvinix.fishertv.service;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.garvinix.fishertv.helper.DBSQLOpenHelper;
import com.garvinix.fishertv.helper.DesEncrypt;
import com.garvinix.fishertv.helper.Global;
import com.garvinix.fishertv.model.SelfDefModel;
import com.garvinix.fishertv.model.TVModel;
import com.garvinix.fishertv.model.YouKuProgramModel;
import com.garvinix.fishertv.model.YouKuVideoModel;
import com.garvinix.fishertv.model.download.YouKuVideoDownloadFileModel;
import com.garvinix.fishertv.model.download.YouKuVideoDownloadModel;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class DBServices {
	/**
	 * Shared by every method; each call asks it for a readable or writable handle instead of
	 * keeping one open across calls.
	 */
	private DBSQLOpenHelper dbHelper;
	/**
	 * File name and schema version handed to the helper; changing either makes the helper open a
	 * different file or treat the schema as another version.
	 */
	private static String dbname="duoduo.db";
	private static int version=1;
	public DBServices(Context context) {
		dbHelper=new DBSQLOpenHelper(context, dbname, null, version);
	}
	
	
	/**
	 * Returns each distinct channel name whose tv_valid equals the argument, sorted descending,
	 * whereas the other name queries here sort ascending.
	 */
	public List<String> GetTVNames(int tv_valid)
	{
		String sql="select distinct(tv_name) from TVSet  where tv_valid=? order by tv_name DESC";
		SQLiteDatabase sdb=dbHelper.getReadableDatabase();
		Cursor cursor=sdb.rawQuery(sql, new String[]{String.valueOf(tv_valid)});
		List<String> tvNameList=new ArrayList<String>();
		while (cursor.moveToNext()) {
			tvNameList.add(cursor.getString(cursor.getColumnIndex("tv_name")));
		}
		cursor.close();
		sdb.close();
		return tvNameList;
	}
	
	/**
	 * Builds one query from three filters joined by AND, then returns one TVModel per distinct
	 * channel name. The placeholders are appended in the same order as args, so the bound values
	 * line up with them.
	 */
	public List<TVModel> GetTVNames(int tv_valid,List<String> typesearchkeys,String contentKey,String shengfen){
		// A null province becomes the empty string; the province clause below then binds tv_name
		// like '%%', which matches any non-null name, so no province filter applies.
		if(shengfen==null)
			shengfen="";
		// Single quotes are stripped from the search text before it is wrapped in % wildcards; a
		// null contentKey is not guarded here.
		contentKey=contentKey.replace("'", "");
		List<String> args=new ArrayList<String>();
		args.add(String.valueOf(tv_valid));
		String sql="select * from TVSet  where tv_valid=? ";
		// With keys ["news","sport"] the loop appends " and ( tv_name like ? or  tv_name like ?) "
		// and adds "%news%" and "%sport%", so a row passes if its name contains any one key. An
		// empty key list adds no clause at all.
		if(typesearchkeys.size()>0){
			sql+=" and (";
			for(int i=0;i<typesearchkeys.size();i++){
				String key=typesearchkeys.get(i);
				if(i==typesearchkeys.size()-1)
				{
					sql+=" tv_name like ?";
				}
				else
				{
					sql+=" tv_name like ? or ";	
				}
				args.add("%"+key+"%");
			}
			sql+=") ";
		}
		// The search text must occur in at least one of tv_name, pinyin or pinyinfirst.
		sql+=" and (tv_name like ?";
		sql+=" or pinyin like ?";
		sql+=" or pinyinfirst like ?";
		sql+=") ";
		args.add("%"+contentKey+"%");
		args.add("%"+contentKey+"%");
		args.add("%"+contentKey+"%");
		// A row passes if its province equals shengfen exactly or its name contains shengfen; for
		// shengfen "X", a channel named "X Sports" passes even when its province column differs.
		sql+="and (shengfen=? or tv_name like ?)";
		args.add(shengfen);
		args.add("%"+shengfen+"%");
		sql+="  order by tv_name ASC";
		SQLiteDatabase sdb=dbHelper.getReadableDatabase();
		Cursor cursor=sdb.rawQuery(sql, args.toArray(new String[args.size()]));
		List<String> tvNameList=new ArrayList<String>();
		List<TVModel> retList=new ArrayList<TVModel>();
		// Rows arrive sorted by name, and only the first row for each name becomes a model. Later
		// rows with that name, for example other sources of the same channel, are skipped, so the
		// key, icon and province come from the first row.
		while (cursor.moveToNext()) {
			String tvname=cursor.getString(cursor.getColumnIndex("tv_name"));
			if(!tvNameList.contains(tvname))
			{
				TVModel model=new TVModel();
				model.name=tvname;
				model.chanelKey=DesEncrypt.decrypt(cursor.getString(cursor.getColumnIndex("tv_key")));
				model.icon=cursor.getString(cursor.getColumnIndex("icon"));
				model.shengfen=cursor.getString(cursor.getColumnIndex("shengfen"));
				retList.add(model);
				tvNameList.add(tvname);
			}
		}
		cursor.close();
		sdb.close();
		return retList;	
	}
	
	
	/**
	 * Counts the distinct names that match the key filter and search text, built the same way as
	 * GetTVNames. Unlike the four-argument GetTVNames, no province clause is added, so the count
	 * covers every province. A null contentKey is bound as "%null%".
	 */
	public int GetTVNamesCount(int tv_valid,List<String> typesearchkeys,String contentKey){
		if(contentKey!=null)
			contentKey=contentKey.replace("'", "");
		List<String> args=new ArrayList<String>();
		args.add(String.valueOf(tv_valid));
		String sql="select count(distinct(tv_name)) as tvCount from TVSet  where tv_valid=? ";
		if(typesearchkeys.size()>0){
			sql+=" and (";
			for(int i=0;i<typesearchkeys.size();i++){
				String key=typesearchkeys.get(i);
				if(i==typesearchkeys.size()-1)
				{
					sql+=" tv_name like ?";
				}
				else
				{
					sql+=" tv_name like ? or ";	
				}
				args.add("%"+key+"%");
			}
			sql+=") ";
		}
		sql+=" and (tv_name like ?";
		sql+=" or pinyin like ?";
		sql+=" or pinyinfirst like ?";
		sql+=")";
		args.add("%"+contentKey+"%");
		args.add("%"+contentKey+"%");
		args.add("%"+contentKey+"%");
		
		SQLiteDatabase sdb=dbHelper.getReadableDatabase();
		Cursor cursor=sdb.rawQuery(sql, args.toArray(new String[args.size()]));
		// An aggregate count gives one row, so the loop returns on its first pass; -1 is returned
		// only when the cursor has no row.
		while (cursor.moveToNext()) {
			int tvCount=cursor.getInt(cursor.getColumnIndex("tvCount"));
			cursor.close();
			sdb.close();
			return tvCount;
		}
		cursor.close();
		sdb.close();
		return -1;
	}
	
	
	
	
	/**
	 * Collects the source URLs of a channel: each matching row's tv_url is split on commas and
	 * each piece is decrypted separately. A row holding "a,b" adds two entries, and rows from
	 * several matches are appended in cursor order.
	 */
	public List<String> GetTVSources(int tv_valid,String tv_name)
	{
		List<String> tvsourceList=new ArrayList<String>();
		String sql="select * from TVSet  where tv_valid=? and tv_name=?";
		SQLiteDatabase sdb=dbHelper.getReadableDatabase();
		Cursor cursor=sdb.rawQuery(sql, new String[]{String.valueOf(tv_valid),tv_name});
		while (cursor.moveToNext()) {
			String[] tvs=cursor.getString(cursor.getColumnIndex("tv_url")).split(",");
			for(String str:tvs){
				tvsourceList.add(DesEncrypt.decrypt(str));
		    }
		}
		cursor.close();
		sdb.close();
		return tvsourceList;
	}
	
	
	/**
	 * Sets tv_valid on the rows whose name and stored tv_url both match; url has to equal the raw
	 * column text exactly. If nothing matches, nothing changes.
	 */
	public void SetTVValid(int tv_valid,String tv_name,String url){
		String sql="update TVSet  set tv_valid=? where tv_name=? and tv_url=?";
		SQLiteDatabase sdb=dbHelper.getWritableDatabase();
		sdb.execSQL(sql, new String[]{String.valueOf(tv_valid),tv_name,url});
		sdb.close();
	}
	
	
	/**
	 * 获取收藏台所有
	 * @return
	 */
	public List<TVModel> GetCollectTVModels()
	{
		// Joins favorites to channels through tv_name, so a favorite whose name is no longer in
		// TVSet yields nothing. Duplicate names are collapsed below in the same way as in
		// GetTVNames.
		String sql="select * from TVSet  where tv_name in (select tv_name from TV_COLLECT) order by tv_name asc";
		SQLiteDatabase sdb=dbHelper.getReadableDatabase();
		Cursor cursor=sdb.rawQuery(sql, null);
		List<String> tvNameList=new ArrayList<String>();
		List<TVModel> retList=new ArrayList<TVModel>();
		while (cursor.moveToNext()) {
			String tvname=cursor.getString(cursor.getColumnIndex("tv_name"));
			if(!tvNameList.contains(tvname))
			{
				TVModel model=new TVModel();
				model.name=tvname;
				model.chanelKey=DesEncrypt.decrypt(cursor.getString(cursor.getColumnIndex("tv_key")));
				model.icon=cursor.getString(cursor.getColumnIndex("icon"));
				model.shengfen=cursor.getString(cursor.getColumnIndex("shengfen"));
				retList.add(model);
				tvNameList.add(tvname);
			}
		}
		cursor.close();
		sdb.close();
		return retList;
	}
	
	
	
	/**
	 * 条件查找收藏列表
	 * @param contentKey
	 * @return
	 */
	public List<TVModel> GetCollectTVNames(String contentKey){
		// Same search over tv_name, pinyin and pinyinfirst as GetTVNames, limited to favorites,
		// with no key or province filters. A null contentKey becomes the pattern "%null%".
		if(contentKey!=null)
			contentKey=contentKey.replace("'", "");
		String sql="select * from TVSet  where tv_name in (select tv_name from TV_COLLECT) ";
		sql+=" and (tv_name like ?";
		sql+=" or pinyin like ?";
		sql+=" or pinyinfirst like ?";
		sql+=")";
		String likeKey="%"+contentKey+"%";
		
		sql+="  order by tv_name ASC";
		SQLiteDatabase sdb=dbHelper.getReadableDatabase();
		Cursor cursor=sdb.rawQuery(sql, new String[]{likeKey,likeKey,likeKey});
		List<String> tvNameList=new ArrayList<String>();
		List<TVModel> retList=new ArrayList<TVModel>();
		while (cursor.moveToNext()) {
			String tvname=cursor.getString(cursor.getColumnIndex("tv_name"));
			if(!tvNameList.contains(tvname))
			{
				TVModel model=new TVModel();
				model.name=tvname;
				model.chanelKey=DesEncrypt.decrypt(cursor.getString(cursor.getColumnIndex("tv_key")));
				model.icon=cursor.getString(cursor.getColumnIndex("icon"));
				model.shengfen=cursor.getString(cursor.getColumnIndex("shengfen"));
				retList.add(model);
				tvNameList.add(tvname);
			}
		}
		cursor.close();
		sdb.close();
		return retList;	
	}
	
	
	/**
	 * 获取资金状态
	 * @param id
	 * @return
	 */
	public int GetFanacialStatues(String id)
	{
		SQLiteDatabase sdb=dbHelper.getReadableDatabase();
		String sql="select statues from fanacialrecord where id=?";
		Cursor cursor=sdb.rawQuery(sql, new String[]{id});
		// Returns the statues column of the first matching row, or -1 when the id has no row.
		while (cursor.moveToNext()) {
			int statues=cursor.getInt(cursor.getColumnIndex("statues"));
			cursor.close();
			sdb.close();
			return statues;
		}
		cursor.close();
		sdb.close();
		return -1;
	}
	
	
	/**
	 * 收藏栏目
	 * @param tv_name
	 */
	public void AddCollectTV(String tv_name){
		// The existence check opens and closes its own handle before the insert, so a name is
		// stored at most once through this method. The Global list is updated only when a row is
		// actually inserted.
		if(!IsTVExistCollect(tv_name))
		{
			String sql="insert into TV_COLLECT(TV_NAME) values(?)";
			SQLiteDatabase sdb=dbHelper.getWritableDatabase();
			sdb.execSQL(sql, new String[]{tv_name});
			sdb.close();
			if(!Global.collectionTVNames.contains(tv_name))
				Global.collectionTVNames.add(tv_name);
		}
	}
	
	/**
	 * 是否自己收藏里
	 * @param tv_name
	 * @return
	 */
	public Boolean IsTVExistCollect(String tv_name)
	{
		SQLiteDatabase sdb=dbHelper.getReadableDatabase();
		String sql="select * from TV_COLLECT where TV_NAME=?";
		Cursor cursor=sdb.rawQuery(sql, new String[]{tv_name});
		// Any row with this name counts as present; moveToFirst is false on an empty result.
		if(cursor.moveToFirst()){
			cursor.close();
			sdb.close();
			return true;
		}
		else{
			cursor.close();
			sdb.close();
			return false;
		}	
	}
	
	/**
	 * 从收藏里删除
	 * @param tv_name
	 */
	public void DeleteCollectTV(String tv_name)
	{
		String sql="delete from TV_COLLECT where TV_NAME=?";
		SQLiteDatabase sdb=dbHelper.getWritableDatabase();
		sdb.execSQL(sql, new String[]{tv_name});
		sdb.close();
		// The Global list is updated after the delete runs, even if no row matched.
		if(Global.collectionTVNames.contains(tv_name))
			Global.collectionTVNames.remove(tv_name);
	}
	
	
	/**
	 * 判断是否表存在
	 * @param tableName
	 * @return
	 */
	public  Boolean IsTableExist(String tableName){
       // Counts sqlite_master entries of type table with the given name; the result is true for a
       // count of 1 or more.
       SQLiteDatabase db = dbHelper.getWritableDatabase();  
	    String sqlTableExist = "SELECT count(*) FROM sqlite_master WHERE type='table' AND name=?";   	    
	    Cursor cursor = db.rawQuery(sqlTableExist, new String[]{tableName});   
	    cursor.moveToNext();
	    int ret=cursor.getInt(0);
	    cursor.close();	  	    
	    return ret>0?true:false;
	}
	
	/**
	 * 更新电视台
	 * @param tvmodelList
	 * @return
	 */
	public Boolean UpdatePrograme(List<TVModel> tvmodelList)
	{
		// Replaces the entire TVSet table with the given list, and every inserted row gets
		// tv_valid 0. Returns true only if at least one row was inserted and no exception
		// occurred. An empty list leaves the table empty and returns false. On an exception the
		// transaction is rolled back, so the table keeps its old rows.
		boolean flag=false;
		// Because both the delete and the inserts run inside one transaction, readers never see
		// the table half replaced after a commit.
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		String sql="";
        db.beginTransaction();  // 开始事务
        try {
    	   db.execSQL("delete from TVSet");
    	   for (int i = 0; i < tvmodelList.size(); i++) {
    		     sql="insert into TVSet(tv_name,tv_url,tv_valid,tv_key,pinyin,pinyinfirst,shengfen,icon) values(?,?,0,?,?,?,?,?)";
				 // String.valueOf turns a null field into the text "null", so missing fields are
				 // stored as that word, not as SQL NULL.
				 db.execSQL(sql, new String[]{String.valueOf(tvmodelList.get(i).name),String.valueOf(tvmodelList.get(i).addr),String.valueOf(tvmodelList.get(i).chanelKey),String.valueOf(tvmodelList.get(i).pinyin),String.valueOf(tvmodelList.get(i).pinyinFirst),String.valueOf(tvmodelList.get(i).shengfen),String.valueOf(tvmodelList.get(i).icon)});
				 flag=true;
    	   }
    	   // Runs only if every insert succeeded; endTransaction then commits, and otherwise it
    	   // rolls back the delete together with the inserts.
    	   db.setTransactionSuccessful();  //设置事务处理成功，不设置会自动回滚不提交
        } catch (Exception e) {
        	e.printStackTrace();
        	flag=false;
        }
       db.endTransaction();
       db.close();
       return flag;
	}
	
	
	/**
	 * 判断视频是否存在
	 * @return
	 */
	public Boolean ISVideoExist(String id,int type)
	{
		// A video is identified by the pair of id and type; the same id under another type counts
		// as a different video.
		SQLiteDatabase db = dbHelper.getWritableDatabase();  
		String sqlTableExist = "SELECT count(*) FROM video WHERE id=? AND type=?";   	    
		Cursor cursor = db.rawQuery(sqlTableExist, new String[]{id,String.valueOf(type)});   
		cursor.moveToNext();
		int ret=cursor.getInt(0);
		cursor.close();
		return ret>0?true:false;
	}
	
	
	/**
	 * 获取视频下载列表
	 * 
	 */
	public List<YouKuVideoDownloadFileModel> GetKuVideoDownloadFileList(String id,int type)
	{
		List<YouKuVideoDownloadFileModel> fileList=new ArrayList<YouKuVideoDownloadFileModel>();
		// Joins each file row to its parent video on both id and type, and orders the files by
		// fileindex so the list follows the file order. savepath is not stored per file and comes
		// from the parent video row.
		String sql="select videofile.*,video.savepath from videofile,video  WHERE video.id=? AND video.type=? and  video.id=videofile.id AND video.type=videofile.type order by videofile.fileindex asc";
		SQLiteDatabase sdb=dbHelper.getReadableDatabase();
		Cursor cursor=sdb.rawQuery(sql, new String[]{id,String.valueOf(type)});
		while (cursor.moveToNext()) {
			YouKuVideoDownloadFileModel source=new YouKuVideoDownloadFileModel();
			// youkuid and type are copied from the arguments because the query matched them
			// exactly.
			source.youkuid=id;
			source.type=type;
			source.statue=cursor.getInt(cursor.getColumnIndex("statue"));
			source.index=cursor.getInt(cursor.getColumnIndex("fileindex"));
			source.seconds=cursor.getInt(cursor.getColumnIndex("seconds"));
			source.size=cursor.getLong(cursor.getColumnIndex("size"));
			source.savepath=cursor.getString(cursor.getColumnIndex("savepath"));
			fileList.add(source);
		}
		cursor.close();
		sdb.close();
		return fileList;
	}
	
	
	
	
	/**
	 * Returns at most the rows for one id and type, each with its file list loaded by a separate
	 * query through GetKuVideoDownloadFileList.
	 */
	public List<YouKuVideoDownloadModel> GetKuVideoDownloadList(String id,int type)
	{
		List<YouKuVideoDownloadModel> downloadList=new ArrayList<YouKuVideoDownloadModel>();
		String sql="select * from video  WHERE id=? AND type=?";
		SQLiteDatabase sdb=dbHelper.getReadableDatabase();
		Cursor cursor=sdb.rawQuery(sql, new String[]{id,String.valueOf(type)});
		while (cursor.moveToNext()) {
			YouKuVideoDownloadModel source=new YouKuVideoDownloadModel();
			source.id=id;
			source.type=type;
			source.name=cursor.getString(cursor.getColumnIndex("name"));
			source.statue=cursor.getInt(cursor.getColumnIndex("statue"));
			source.PublishDate=cursor.getString(cursor.getColumnIndex("PublishDate"));
			source.totalseconds=cursor.getInt(cursor.getColumnIndex("totalseconds"));
			source.imageurl=cursor.getString(cursor.getColumnIndex("imageurl"));
			source.TotalSize=cursor.getLong(cursor.getColumnIndex("TotalSize"));
			source.savepath=cursor.getString(cursor.getColumnIndex("savepath"));
			source.videoFileList=GetKuVideoDownloadFileList(id,type);
			downloadList.add(source);
		}
		cursor.close();
		sdb.close();
		return downloadList;
	}
	
	
	/**
	 * Reads all video rows first. File lists are loaded only after this cursor and handle are
	 * closed, each through its own query.
	 */
	public List<YouKuVideoDownloadModel> GetKuVideoDownloadList()
	{
		List<YouKuVideoDownloadModel> downloadList=new ArrayList<YouKuVideoDownloadModel>();
		String sql="select * from video";
		SQLiteDatabase sdb=dbHelper.getReadableDatabase();
		Cursor cursor=sdb.rawQuery(sql, null);
		while (cursor.moveToNext()) {
			YouKuVideoDownloadModel source=new YouKuVideoDownloadModel();
			source.id=cursor.getString(cursor.getColumnIndex("id"));
			source.type=cursor.getInt(cursor.getColumnIndex("type"));
			source.name=cursor.getString(cursor.getColumnIndex("name"));
			source.statue=cursor.getInt(cursor.getColumnIndex("statue"));
			source.PublishDate=cursor.getString(cursor.getColumnIndex("PublishDate"));
			source.totalseconds=cursor.getInt(cursor.getColumnIndex("totalseconds"));
			source.imageurl=cursor.getString(cursor.getColumnIndex("imageurl"));
			source.TotalSize=cursor.getLong(cursor.getColumnIndex("TotalSize"));
			source.savepath=cursor.getString(cursor.getColumnIndex("savepath"));
			downloadList.add(source);
		}
		cursor.close();
		sdb.close();
		for(YouKuVideoDownloadModel source:downloadList)
		{
			source.videoFileList=GetKuVideoDownloadFileList(source.id,source.type);
		}
		return downloadList;
	}
	
	
	/**
	 * Writes one file row. savepath is not written here, since readers take it from the parent
	 * video. Errors are printed and not rethrown, so the caller's loop carries on with the next
	 * file.
	 */
	private void AddYouKuVideoDownloadFileModel(YouKuVideoDownloadFileModel model)
	{
		String sql="insert into videofile(id,statue,fileindex,type,size,seconds) values(?,?,?,?,?,?)";
		try {
			SQLiteDatabase sdb=dbHelper.getWritableDatabase();
			sdb.execSQL(sql, new String[]{model.youkuid,String.valueOf(model.statue),String.valueOf(model.index),String.valueOf(model.type),String.valueOf(model.size),String.valueOf(model.seconds)});
			sdb.close();
		} catch (Exception ex) {
			System.out.println("\u5bee\u509a\u7236:"+ex.toString());
		}
	}
	
	public void AddYouKuVideoDownloadModel(YouKuVideoDownloadModel model)
	{
		// An existing id and type pair is left untouched: neither the video row nor its files are
		// updated. The inserts run without a transaction, so the video row stays even if some file
		// inserts fail and are only logged.
		if(!ISVideoExist(model.id,model.type))
		{
			String sql="insert into video(id,name,PublishDate,imageurl,statue,type,TotalSize,totalseconds,savepath) values(?,?,?,?,?,?,?,?,?)";
			SQLiteDatabase sdb=dbHelper.getWritableDatabase();
			sdb.execSQL(sql, new String[]{model.id,model.name,model.PublishDate,model.imageurl,String.valueOf(model.statue),String.valueOf(model.type),String.valueOf(model.TotalSize),String.valueOf(model.totalseconds),model.savepath});
			sdb.close();
			for(YouKuVideoDownloadFileModel file:model.videoFileList)
			{
				AddYouKuVideoDownloadFileModel(file);
			}
		}
	}
	
	
	public void SetYouKuVideoDownloadFileModelStatue(String id,int type,int index,int statue){
		// Updates the one file picked out by id, type and fileindex; a key with no row changes
		// nothing.
		String sql="update videofile  set statue=? where id=? and type=? and fileindex=?";
		SQLiteDatabase sdb=dbHelper.getWritableDatabase();
		sdb.execSQL(sql, new String[]{String.valueOf(statue),id,String.valueOf(type),String.valueOf(index)});
		sdb.close();
	}
	
	
	public void SetYouKuVideoDownloadModelStatue(String id,int type,int statue){
		// Changes only the video row's status; its file rows keep their own statue values.
		String sql="update video  set statue=? where id=? and type=?";
		SQLiteDatabase sdb=dbHelper.getWritableDatabase();
		sdb.execSQL(sql, new String[]{String.valueOf(statue),id,String.valueOf(type)});
		sdb.close();
	}
	
	
	public void DeleteYouKuVideoDownloadModel(String id,int type){
		String sqlvideo="delete from video where id=? and type=?";
		String sqlfile="delete from videofile where id=? and type=?";
		SQLiteDatabase sdb=dbHelper.getWritableDatabase();
		// Removes the video row and then every file row with the same id and type, so no file rows
		// stay behind without a parent.
		sdb.execSQL(sqlvideo, new String[]{id,String.valueOf(type)});
		sdb.execSQL(sqlfile, new String[]{id,String.valueOf(type)});
		sdb.close();
	}
	
	
	public List<String> GetShengfenList(){
		// Lists each distinct non-empty province; rows whose shengfen is NULL are also left out,
		// because NULL <> '' is not true in SQL.
		String sql="select distinct(shengfen) from TVSet where shengfen <>''";
		SQLiteDatabase sdb=dbHelper.getReadableDatabase();
		Cursor cursor=sdb.rawQuery(sql, new String[]{});
		List<String> shengfenList=new ArrayList<String>();
		while (cursor.moveToNext()) {
			shengfenList.add(cursor.getString(cursor.getColumnIndex("shengfen")));
		}
		cursor.close();
		sdb.close();
		return shengfenList;	
	}
	
	
	/**
	 * Applies the same key, search and province filters as the four-argument GetTVNames but lets
	 * SQL return the distinct names directly, without building models. A null shengfen is bound as
	 * the text "null" in both the equality and the LIKE argument.
	 */
	public List<String> GetTVNamesByShengfen(int tv_valid,List<String> typesearchkeys,String contentKey,String shengfen)
	{
		if(contentKey!=null)
			contentKey=contentKey.replace("'", "");
		List<String> args=new ArrayList<String>();
		args.add(String.valueOf(tv_valid));
		String sql="select distinct(tv_name) from TVSet  where tv_valid=? ";
		if(typesearchkeys.size()>0){
			sql+=" and (";
			for(int i=0;i<typesearchkeys.size();i++){
				String key=typesearchkeys.get(i);
				if(i==typesearchkeys.size()-1)
				{
					sql+=" tv_name like ?";
				}
				else
				{
					sql+=" tv_name like ? or ";	
				}
				args.add("%"+key+"%");
			}
			sql+=") ";
		}
		sql+=" and (tv_name like ?";
		sql+=" or pinyin like ?";
		sql+=" or pinyinfirst like ?";
		sql+=") ";
		args.add("%"+contentKey+"%");
		args.add("%"+contentKey+"%");
		args.add("%"+contentKey+"%");
		sql+="and (shengfen=? or tv_name like ?)";
		args.add(String.valueOf(shengfen));
		args.add("%"+shengfen+"%");
		sql+="  order by tv_name ASC";
		SQLiteDatabase sdb=dbHelper.getReadableDatabase();
		Cursor cursor=sdb.rawQuery(sql, args.toArray(new String[args.size()]));
		List<String> tvNameList=new ArrayList<String>();
		while (cursor.moveToNext()) {
			tvNameList.add(cursor.getString(cursor.getColumnIndex("tv_name")));			
		}
		cursor.close();
		sdb.close();
		return tvNameList;		
	}
	
	
	/**
	 * Returns every stored program favorite in table order, mapping each column onto the model
	 * field of the same meaning.
	 */
	public List<YouKuProgramModel> GetCollectYouKuProgramModelList()
	{
		List<YouKuProgramModel> programList=new ArrayList<YouKuProgramModel>();
		String sql="select * from sqlYouKuProgramCOLLECT";
		SQLiteDatabase sdb=dbHelper.getReadableDatabase();
		Cursor cursor=sdb.rawQuery(sql, new String[]{});
		while (cursor.moveToNext()) {
			YouKuProgramModel source=new YouKuProgramModel();
			source.id=cursor.getString(cursor.getColumnIndex("id"));
			source.name=cursor.getString(cursor.getColumnIndex("name"));
			source.poster=cursor.getString(cursor.getColumnIndex("poster"));
			source.showcategory=cursor.getString(cursor.getColumnIndex("showcategory"));	
			source.area=cursor.getString(cursor.getColumnIndex("area"));
			source.published=cursor.getString(cursor.getColumnIndex("published"));
			source.completed=cursor.getInt(cursor.getColumnIndex("completed"));
			source.episode_count=cursor.getInt(cursor.getColumnIndex("episode_count"));
			source.episode_updated=cursor.getInt(cursor.getColumnIndex("episode_updated"));
			source.score=cursor.getFloat(cursor.getColumnIndex("score"));
			programList.add(source);
		}
		cursor.close();
		sdb.close();
		return programList;
	}
	
	/**
	 * Returns every stored video favorite in table order; duration is read back as a float.
	 */
	public List<YouKuVideoModel> GetCollectYouKuVideoModelList()
	{
		List<YouKuVideoModel> videoList=new ArrayList<YouKuVideoModel>();
		String sql="select * from sqlYouKuVideoCOLLECT";
		SQLiteDatabase sdb=dbHelper.getReadableDatabase();
		Cursor cursor=sdb.rawQuery(sql, new String[]{});
		while (cursor.moveToNext()) {
			YouKuVideoModel source=new YouKuVideoModel();
			source.id=cursor.getString(cursor.getColumnIndex("id"));
			source.title=cursor.getString(cursor.getColumnIndex("title"));
			source.thumbnail=cursor.getString(cursor.getColumnIndex("thumbnail"));
			source.published=cursor.getString(cursor.getColumnIndex("published"));
			source.duration=cursor.getFloat(cursor.getColumnIndex("duration"));		
			videoList.add(source);
		}
		cursor.close();
		sdb.close();
		return videoList;
	}
	
	
	public Boolean ISYouKuVideoExist(String id)
	{
		SQLiteDatabase db = dbHelper.getWritableDatabase();  
		// Video favorites are keyed by id alone, with no type, unlike the download tables.
		String sqlTableExist = "SELECT count(*) FROM sqlYouKuVideoCOLLECT WHERE id=?";   	    
		Cursor cursor = db.rawQuery(sqlTableExist, new String[]{id});   
		cursor.moveToNext();
		int ret=cursor.getInt(0);
		cursor.close();
		return ret>0?true:false;
	}
	
	public Boolean ISYouKuProgramExist(String id)
	{
		SQLiteDatabase db = dbHelper.getWritableDatabase();  
		String sqlTableExist = "SELECT count(*) FROM sqlYouKuProgramCOLLECT WHERE id=?";   	    
		Cursor cursor = db.rawQuery(sqlTableExist, new String[]{id});   
		cursor.moveToNext();
		int ret=cursor.getInt(0);
		cursor.close();
		return ret>0?true:false;
	}
	
	
	/**
	 * 收藏
	 * @param model
	 */
	public void AddCollectYouKuVideo(YouKuVideoModel model){
		// Inserts only when the id is not yet stored; square brackets quote the duration column
		// name, which SQLite accepts. The Global id list gains the id only after an insert.
		if(!ISYouKuVideoExist(model.id))
		{
			String sql="insert into sqlYouKuVideoCOLLECT(id,title ,thumbnail,published,[duration]) values(?,?,?,?,?)";
			SQLiteDatabase sdb=dbHelper.getWritableDatabase();
			sdb.execSQL(sql, new String[]{model.id,model.title,model.thumbnail,model.published,String.valueOf(model.duration)});
			sdb.close();
			if(!Global.collectionYouKuVideoidlist.contains(model.id))
				Global.collectionYouKuVideoidlist.add(model.id);
		}
	}
	
	
	public void AddCollectYouKuProgram(YouKuProgramModel model){
		// Same pattern as AddCollectYouKuVideo: check the id, insert all ten columns, then add the
		// id to the Global program list if it is missing.
		if(!ISYouKuProgramExist(model.id))
		{
			String sql="insert into  sqlYouKuProgramCOLLECT(id ,name,poster,showcategory,area ,published,[completed],[episode_count],[episode_updated],[score]) values(?,?,?,?,?,?,?,?,?,?)";
			SQLiteDatabase sdb=dbHelper.getWritableDatabase();
			sdb.execSQL(sql, new String[]{model.id,model.name,model.poster,model.showcategory,model.area,model.published,String.valueOf(model.completed),String.valueOf(model.episode_count),String.valueOf(model.episode_updated),String.valueOf(model.score)});
			sdb.close();
			if(!Global.collectionYouKuProgramidlist.contains(model.id))
				Global.collectionYouKuProgramidlist.add(model.id);
		}
	}
	
	/**
	 * 取消收藏
	 * @param id
	 */
	public void DeleteCollectYouKuProgram(String id)
	{
		String sql="delete from sqlYouKuProgramCOLLECT where id=?";
		SQLiteDatabase sdb=dbHelper.getWritableDatabase();
		sdb.execSQL(sql, new String[]{id});
		sdb.close();
		// The Global list entry is dropped whether or not a row was deleted.
		if(Global.collectionYouKuProgramidlist.contains(id))
			Global.collectionYouKuProgramidlist.remove(id);
	}
	
	
	public void DeleteCollectYouKuVideo(String id)
	{
		String sql="delete from sqlYouKuVideoCOLLECT where id=?";
		SQLiteDatabase sdb=dbHelper.getWritableDatabase();
		sdb.execSQL(sql, new String[]{id});
		sdb.close();
		// Keeps the Global video id list in step with the table after the delete.
		if(Global.collectionYouKuVideoidlist.contains(id))
			Global.collectionYouKuVideoidlist.remove(id);
	}
	
	
	public List<SelfDefModel> GetSelfDefModelList(){
		List<SelfDefModel> selfDefList=new ArrayList<SelfDefModel>();
		String sql="select * from SELFDEF_COLLECT";
		SQLiteDatabase sdb=dbHelper.getReadableDatabase();
		Cursor cursor=sdb.rawQuery(sql, new String[]{});
		while (cursor.moveToNext()) {
			SelfDefModel source=new SelfDefModel();
			// The name is read from the TV_NAME column, the same name AddSelfDefModel writes.
			source.uuid=cursor.getString(cursor.getColumnIndex("uuid"));
			source.tv_name=cursor.getString(cursor.getColumnIndex("TV_NAME"));
			source.tv_url=cursor.getString(cursor.getColumnIndex("tv_url"));	
			selfDefList.add(source);
		}
		cursor.close();
		sdb.close();
		return selfDefList;
	}
	
	
	public void DeleteSelfDefModel(String id)
	{
		// Deletes by uuid, so only the entry with that exact uuid text goes.
		String sql="delete from SELFDEF_COLLECT where uuid=?";
		SQLiteDatabase sdb=dbHelper.getWritableDatabase();
		sdb.execSQL(sql, new String[]{id});
		sdb.close();
	}
	public void DeleteAllSelfDefModel()
	{
		// Empties the table; no Global list is involved for these entries.
		String sql="delete from SELFDEF_COLLECT";
		SQLiteDatabase sdb=dbHelper.getWritableDatabase();
		sdb.execSQL(sql,new String[]{});
		sdb.close();
		
	}
	
	public void AddSelfDefModel(SelfDefModel model){
		String sql="insert into  SELFDEF_COLLECT(uuid ,TV_NAME,tv_url) values(?,?,?)";
		SQLiteDatabase sdb=dbHelper.getWritableDatabase();
		// The uuid here is the caller's (the save time in milliseconds as text), while
		// AddSelfDefModels uses random UUIDs. DeleteSelfDefModel matches either form.
		sdb.execSQL(sql, new String[]{model.uuid,model.tv_name,model.tv_url});
		sdb.close();
	}
	
	/**
	 * Inserts all entries in one transaction so they are committed together. Each row gets a fresh
	 * random UUID, ignoring any uuid already set on the model.
	 */
	public void AddSelfDefModels(List<SelfDefModel> models){
		SQLiteDatabase sdb=dbHelper.getWritableDatabase();
		sdb.beginTransaction();
		for(SelfDefModel model:models){
			String sql="insert into  SELFDEF_COLLECT(uuid ,TV_NAME,tv_url) values(?,?,?)";
			sdb.execSQL(sql, new String[]{UUID.randomUUID().toString(),model.tv_name,model.tv_url});
		}
		// Marks the batch successful so that endTransaction commits it; if this line is not
		// reached, the inserts are rolled back.
		sdb.setTransactionSuccessful();
		sdb.endTransaction();
		sdb.close();
	}
	
	
	
	
}

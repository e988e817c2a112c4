/*
 * Runs SQLite commands named by string actions. Open databases and open cursors are kept in static
 * maps keyed by their hashCode, and that number is returned as a string so later calls can name
 * them. A typical sequence is openOrCreateDatabase, then execSQL or rawQuery, then next or field
 * with the returned cursor code, then close. The most recently opened database's code is also kept
 * in dCode and used when execSQL or rawQuery receives "{}". After each rawQuery, cursors beyond 30
 * are closed oldest first, and onDestroy closes everything.
 */
package com.runner;

import android.annotation.SuppressLint;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

@SuppressLint({ "UseSparseArrays", "DefaultLocale" , "NewApi"})
public class Database
{
	// A code missing from this map gives null, and the statement that follows throws
	// NullPointerException, which execute passes on to the caller.
	private static Map<Integer, SQLiteDatabase> databases = new HashMap<Integer, SQLiteDatabase>();
	
	@SuppressLint("UseSparseArrays")
	private static Map<Integer, CursorEx> cursors = new HashMap<Integer, CursorEx> ();
	private static final int MAX_OPEN_CURSOR = 30;
	// Static and only incremented, so it orders cursors across every Database instance.
	private static int _cursorCounter = 0;
	
	// Code of the last database opened. It stays 0 until openOrCreateDatabase succeeds.
	private static int dCode;
	
	// True only when str parses as an int, e.g. "3" or "-1". It is false for "3.0" or a column
	// name.
	private boolean isNumeric(String str)
	{
	  boolean isNumeric = false;
		try 
		{
			Integer.parseInt(str);
			isNumeric = true;
		}
		catch(Exception e) 
		{
		}
		return isNumeric;
	}
	
	@SuppressLint("NewApi")
	public String execute(String action, JSONArray args) throws Exception {
		String result = null;
		try {
			if (action.equals("openOrCreateDatabase")) {
				File filesDir = app.contexto.getFilesDir();
				String dbname = filesDir.getAbsolutePath() + "/" + args.get(0).toString();
				
				File dbfile = new File(dbname);
				// This rejects names that resolve outside filesDir, e.g. "../other.db".
				if (!isInsideFolder(filesDir, dbfile))
					throw new IllegalArgumentException("Invalid database name");
				// A new file is seeded from the asset "db/EMPTY". On an IOException the partial
				// copy is deleted, and CREATE_IF_NECESSARY below creates the file.
				if(!dbfile.exists())
				{
						// Seed a new database file from the bundled empty template
						try
						{
							final int FILE_BUFFER_SIZE = 512;
							InputStream in = app.contexto.getAssets().open("db/EMPTY");
							FileOutputStream out = new FileOutputStream(dbfile);
							byte[] buf = new byte[FILE_BUFFER_SIZE];
							int len;
							// read returns -1 at end of stream, which ends the loop.
							while((len = in.read(buf, 0, buf.length)) >0)
							{
								out.write(buf, 0, len);
							}
							out.close();
							in.close();
						}
						catch(IOException e)
						{
							dbfile.delete();
						}

				}
				
				int databaseCode;
				SQLiteDatabase database = app.contexto.openOrCreateDatabase(dbname, SQLiteDatabase.CREATE_IF_NECESSARY, null);
				
				// SQLite leaves foreign key enforcement off on each new connection, so it is
				// switched on right after opening.
				database.execSQL("PRAGMA foreign_keys=ON");
				
				databaseCode = database.hashCode();
				databases.put(databaseCode, database);
				dCode = databaseCode;
				result = String.valueOf(databaseCode);
			}
			else if (action.equals("execSQL")) {
			
				int databaseCode;
				
				// A caller that passes an empty JSON object gets "{}" here, which selects dCode,
				// the last database opened.
				if(args.get(0).toString().equals("{}"))
					databaseCode = dCode ;
				else
					databaseCode = Integer.parseInt(args.get(0).toString());
				
				SQLiteDatabase database = databases.get(databaseCode);
				String query = args.get(1).toString();
				// The upper-cased text is only for detection. The statements run with the
				// original query text.
				String upperQuery = query.trim()	.toUpperCase()
																 .replace("\n", "");
				// Batched INSERT OR REPLACE statements are split and run one by one
				String[] listSQL;
				// Splitting on the marker, in any case, leaves an empty first piece, which is
				// skipped. For example, "insert or replace into t values(1,,2)" becomes
				// "t values(1,null,2)" before it is prefixed and run; ",," inside a quoted text
				// stays. A statement with bind arguments runs whole on the path below.
				if (upperQuery.indexOf("INSERT OR REPLACE INTO ") > -1)
					listSQL = query.trim().split("(?i)INSERT OR REPLACE INTO ");
				else {
					listSQL = new String[1];
					// This upper-cased copy is never run. With a single element the code takes the
					// else branch below, which runs the original query.
					listSQL[0] = upperQuery;
				}
			
				if (listSQL.length > 1 && !(args.length() > 2 && args.get(2) instanceof JSONArray)) {
					for (int i = 0; i < listSQL.length; i++ ){
						if (listSQL[i].trim().equals(""))
							continue;
						// The lookahead matches only if an even number of single quotes follow up
						// to the end of the text, i.e. the ",," lies outside quotes. Matches do
						// not overlap, so ",,," becomes ",null,,".
						listSQL[i] = listSQL[i].replaceAll(",,(?=([^']*'[^']*')*[^']*$)", ",null,");
						// Each piece runs on its own. If one throws, the loop stops and earlier
						// pieces stay applied unless a transaction is open.
						database.execSQL("INSERT OR REPLACE INTO " + listSQL[i]);
					}
				} else {
					if(args.length() > 2 && args.get(2) instanceof JSONArray)
					{
						JSONArray ar = (JSONArray) args.get(2);
						Object[] bindArgs = new Object[ar.length() ];

						for(int i=0; i< ar.length() ; i++)
							bindArgs[i] = ar.get(i);

						database.execSQL(query, bindArgs);
					}
					else
					{
						database.execSQL(query);
					}
				}
				// "1" means every statement ran without an exception.
				result = "1";

			} else if (action.equals("rawQuery")) {
				
				int databaseCode;
				
				if(args.get(0).toString().equals("{}"))
					databaseCode = dCode;
				else
					databaseCode = Integer.parseInt(args.get(0).toString());
				
				SQLiteDatabase database = databases.get(databaseCode);
				String query = args.get(1).toString();
				String[] selectionArgs = null;
				if(args.length() > 2 && args.get(2) instanceof JSONArray)
				{
					JSONArray ar = (JSONArray) args.get(2);
					selectionArgs = new String[ar.length() ];
					
					for(int i=0; i< ar.length() ; i++)
						selectionArgs[i] = ar.get(i).toString();
				}
				Cursor cursor = database.rawQuery(query, selectionArgs);
				// storeCursor may close older cursors here, before this cursor's code is returned.
				storeCursor(cursor);

				result = String.valueOf(cursor.hashCode()) ;
			}
			else if (action.equals("field")) {

				int cursorCode= Integer.parseInt(args.get(0).toString());
				String colIndex = args.get(1).toString();
				String colType= args.get(2).toString();

				Cursor cursor = retrieveCursor(cursorCode);
				// A numeric colIndex is 1-based, so "1" reads column 0. Otherwise the name is
				// upper-cased and looked up, and getColumnIndex returns -1 when it is not found.
				int i = isNumeric(colIndex)? Integer.parseInt(colIndex) - 1 :
					cursor.getColumnIndex(colIndex.toUpperCase());
				if (cursor.isNull(i)) {
					// SQL NULL comes back as the text "null". "integer" and "float" give decimal
					// strings, and any other colType uses getString.
					result = "null";
				} else {
					if (colType.equals("integer")) {
						result = String.valueOf(cursor.getInt(i));
					} else if (colType.equals("float")) {
						result = String.valueOf(cursor.getFloat(i));
					} else {
						result = cursor.getString(i);
					}
				}
			} else if (action.equals("next")) {
				int cursorCode= Integer.parseInt(args.get(0).toString());
				Cursor cursor = retrieveCursor(cursorCode);
				// The row is returned as a JSON object mapping column name to value, with
				// "_metadata" listing the names in column order. "false" means the cursor moved
				// past the last row.
				if (cursor.moveToNext()) {
					JSONObject json = new JSONObject();
					JSONArray jsonarray = new JSONArray();
					for (int i = 0; i < cursor.getColumnCount(); i++) {
						jsonarray.put(cursor.getColumnName(i));
						if (!cursor.isNull(i))
						{
	                        if(cursor.getType(i) == Cursor.FIELD_TYPE_INTEGER)
	                        {
	                            json.put(cursor.getColumnName(i), cursor.getLong(i));
	                        }
	                        else if(cursor.getType(i) == Cursor.FIELD_TYPE_FLOAT)
	                        {
	                            json.put(cursor.getColumnName(i), cursor.getDouble(i));
	                        }
	                        else
	                        {
							    json.put(cursor.getColumnName(i), cursor.getString(i));
	                        }
						}
						else
						{
                            // JSONObject.put with a null value removes the key, so null columns
                            // appear only in _metadata. A repeated column name keeps the later
                            // value.
                            json.put(cursor.getColumnName(i), null);
                        }
					}
					json.put("_metadata", jsonarray);
					result = json.toString();
				} else {
					result = "false";
				}
			} else if (action.equals("previous")) {
				int cursorCode= Integer.parseInt(args.get(0).toString());
				Cursor cursor = retrieveCursor(cursorCode); 
				result = String.valueOf(cursor.moveToPrevious());
			} else if (action.equals("last")) {
				int cursorCode= Integer.parseInt(args.get(0).toString());
				Cursor cursor = retrieveCursor(cursorCode);
				// Reports whether the cursor is on the last row without moving it.
				result = String.valueOf(cursor.isLast());
			} else if (action.equals("first")) {
				int cursorCode= Integer.parseInt(args.get(0).toString());
				Cursor cursor = retrieveCursor(cursorCode);
				result = String.valueOf(cursor.moveToFirst());
			} else if (action.equals("close")) {
				int cursorCode= Integer.parseInt(args.get(0).toString());
				closeCursor(cursorCode);
			} else if (action.equals("hasdata")) {
				// A fresh cursor from rawQuery is before the first row, so hasdata called before
				// next or first returns "false" and closes that cursor.
				int cursorCode= Integer.parseInt(args.get(0).toString());
				Cursor cursor = retrieveCursor(cursorCode);
				if (cursor == null || cursor.isAfterLast() || cursor.isBeforeFirst() || cursor.isClosed()) {
					closeCursor(cursorCode);
					result = "false";
				} else {
					result = "true";
				}
			} else if (action.equals("getColumnCount")) {
				int cursorCode= Integer.parseInt(args.get(0).toString());
				Cursor cursor = retrieveCursor(cursorCode);
				result = String.valueOf(cursor.getColumnCount());
			} else if (action.equals("beginTransaction")) {
				// The transaction actions need an explicit code: "{}" fails parseInt with
				// NumberFormatException. They run raw BEGIN, COMMIT and ROLLBACK SQL and return
				// null.
				int databaseCode = Integer.parseInt(args.get(0).toString());
				SQLiteDatabase database = databases.get(databaseCode);

				database.execSQL("BEGIN TRANSACTION");
			}
			else if (action.equals("commitTransaction")) {
				int databaseCode = Integer.parseInt(args.get(0).toString());
				SQLiteDatabase database = databases.get(databaseCode);
                
				database.execSQL("COMMIT");
			}
			else if (action.equals("rollbackTransaction")) {
				int databaseCode = Integer.parseInt(args.get(0).toString());
				SQLiteDatabase database = databases.get(databaseCode);

				database.execSQL("ROLLBACK");
			}
			else if (action.equals("releaseMemory")) {
				// releaseMemory returns the number of bytes it freed, sent back as a string.
				result = String.valueOf(SQLiteDatabase.releaseMemory());
			}
		} catch (Exception err) {
			throw err;
		}
		return result;
	}
	
	// Canonical paths resolve ".." and symbolic links. The appended separator keeps a sibling from
	// matching, e.g. with base "/a/files", the path "/a/files2/x.db" is rejected.
	private static boolean isInsideFolder(File base, File file) throws IOException
	{
		String basePath = base.getCanonicalPath();
		String filePath = file.getCanonicalPath();
		return filePath.startsWith(basePath.endsWith(File.separator) ? basePath : basePath + File.separator);
	}
	
	private void storeCursor(Cursor c)
	{
		// Eviction runs after the insert, so the new cursor counts toward the limit. It holds the
		// highest idx, so it is never the one closed.
		cursors.put(c.hashCode(), new CursorEx(c));
		closeDeadCursor();
	}
	
	// Returns null for an unknown or already closed code. Only hasdata and closeCursor check for
	// that.
	private Cursor retrieveCursor(int cursorId)
	{
		CursorEx c = cursors.get(cursorId);
		return c == null ? null : c.cursor;
	}
	
	private void closeCursor(int cursorId){
		Cursor c = retrieveCursor(cursorId);
		
		if(c != null)
		{
			c.close();
			cursors.remove(cursorId);
		}
	}
	
	// Closes the oldest cursors once more than MAX_OPEN_CURSOR are open
	public void closeDeadCursor()
	{
		// With 31 cursors, oldItens is 1, and the one whose idx sorts first is closed. Keys are
		// collected first and closed afterwards, so the map is not changed while it is being
		// iterated.
		if(cursors.size() > MAX_OPEN_CURSOR)
		{
			Collection<Database.CursorEx> crs = cursors.values();
			ArrayList<Integer> sortIdxs = new ArrayList<Integer>();
			
			for(CursorEx c : crs)
			{
				sortIdxs.add(c.idx);
			}
			
			Collections.sort(sortIdxs);
			
			int oldItens = cursors.size() - MAX_OPEN_CURSOR;
			
			Collection<Integer> keys = cursors.keySet();
			Iterator<Integer> keysIterator = keys.iterator();
			ArrayList<Integer> removeKeys = new ArrayList<Integer>();
			
			while (keysIterator.hasNext())
			{
				int key = keysIterator.next();
				
				if(sortIdxs.indexOf(cursors.get(key).idx) < oldItens)
					removeKeys.add(key);
			}
			
			for(int i=0; i<removeKeys.size(); i++)
			{
				closeCursor(removeKeys.get(i));
			}
		}
	}
	
	// Every action is reported as synchronous.
	public boolean isSynch(String action) {
		return true;
	}
	
	// Closes every cursor and database but leaves both maps holding them.
	public void onDestroy()
	{
		
		Collection<Database.CursorEx> crs = cursors.values();
		
		for(CursorEx c : crs)
			c.cursor.close();
		
		Collection<SQLiteDatabase> dbs = databases.values();
		
		for(SQLiteDatabase d : dbs)
			d.close();
		
	}
	
	private class CursorEx
	{
		public Cursor cursor;
		private int idx;
		
		
		public CursorEx(Cursor cursor) {
			super();
			this.cursor = cursor;
			// Post-increment gives the first cursor index 0, the next 1, and so on.
			this.idx = Database._cursorCounter++;
		}
		
		
	}
	
	
}

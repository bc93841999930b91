/*
 * Keeps songs in a SQLite database with two tables: a playlist table, filled by addSong and read
 * back by title or newest first, and a favorites table read per list name. Each read gets the
 * database from getWritableDatabase, walks a cursor row by row into Song objects and closes the
 * cursor. The schema is at version 1, and onUpgrade drops both tables and rebuilds them, so any
 * version change erases stored rows.
 */
package com.lormeno.videoplayer.util;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.lormeno.videoplayer.model.Song;

import java.util.ArrayList;

public class DatabaseHelper extends SQLiteOpenHelper {

    public static final String DATABASE_NAME = "Music_Player";

    public static final String KEY_ID = "KEY_ID";
    public static final String KEY_SONG_TITLE = "KEY_SONG_TITLE";
    public static final String KEY_SONG_PATH = "KEY_SONG_PATH";
    public static final String KEY_SONG_ARTISTS = "KEY_SONG_ARTISTS";
    public static final String KEY_SONG_ALBUM = "KEY_SONG_ALBUM";
    public static final String KEY_SONG_ALBUMID = "KEY_SONG_ALBUMID";
    public static final String TABLE_NAME_PLAYLIST = "TABLE_SUMMARY_PLAYLIST";
    /**
     * IF NOT EXISTS lets the statement run against a database that already has the table.
     * AUTOINCREMENT ids never reuse a deleted row's id, and getRecentlyAdded depends on that for
     * its order.
     */
    private static final String CREATE_TABLE_PLAYLIST = "CREATE TABLE IF NOT EXISTS "+TABLE_NAME_PLAYLIST+
            "("+KEY_ID+" INTEGER PRIMARY KEY AUTOINCREMENT,"+KEY_SONG_TITLE+" TEXT,"+KEY_SONG_PATH+" TEXT,"+KEY_SONG_ARTISTS+" TEXT,"+KEY_SONG_ALBUM+" TEXT,"+KEY_SONG_ALBUMID+" INTEGER )";


    public static final String KEY_FAVORITE_ID = "KEY_FAVORITE_ID";
    public static final String KEY_FAVORITE_TITLE = "KEY_FAVORITE_TITLE";
    public static final String KEY_FAVORITE_PATH = "KEY_FAVORITE_PATH";
    public static final String KEY_FAVORITE_ARTISTS = "KEY_FAVORITE_ARTISTS";
    public static final String KEY_FAVORITE_ALBUM = "KEY_FAVORITE_ALBUM";
    public static final String KEY_FAVORITE_ALBUMID = "KEY_FAVORITE_ALBUMID";
    public static final String KEY_FAVORITE_MYLISTNAME = "KEY_FAVORITE_MYLISTNAME";
    public static final String TABLE_NAME_FAVORITE = "TABLE_SUMMARY_FAVORITELIST";
    /**
     * Like the playlist table, plus KEY_FAVORITE_MYLISTNAME, the column getFavoriteSongs filters
     * on.
     */
    private static final String CREATE_TABLE_FAVORITE = "CREATE TABLE IF NOT EXISTS "+TABLE_NAME_FAVORITE+
            "("+KEY_FAVORITE_ID+" INTEGER PRIMARY KEY AUTOINCREMENT,"+KEY_FAVORITE_TITLE+" TEXT,"+KEY_FAVORITE_PATH+" TEXT,"+KEY_FAVORITE_ARTISTS+" TEXT,"+KEY_FAVORITE_ALBUM+" TEXT,"+KEY_FAVORITE_MYLISTNAME+" TEXT,"+KEY_FAVORITE_ALBUMID+" INTEGER )";

    public DatabaseHelper(Context context) {
        // Raising this version makes SQLiteOpenHelper call onUpgrade on an existing database.
        super(context, DATABASE_NAME, null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase database) {
        // Runs when the database file is first created, and again from onUpgrade after both tables
        // are dropped.
        database.execSQL(CREATE_TABLE_PLAYLIST);
        database.execSQL(CREATE_TABLE_FAVORITE);
    }

    /**
     * Inserts only when no row has the same path, so adding a duplicate path does nothing. The
     * path is bound as a parameter and stored as it is, quotes included.
     */
    public void addSong(String title, String path, String artists, String album, int albumId) {

        String query = "SELECT * FROM "+TABLE_NAME_PLAYLIST+" WHERE "+KEY_SONG_PATH+" = ?";

        SQLiteDatabase writableDatabase = getWritableDatabase();
        // Only the number of matching rows matters, and the cursor is closed before any insert.
        Cursor cursor= writableDatabase.rawQuery(query,new String[]{path});
        int count = cursor.getCount();
        cursor.close();
        if(count == 0) {
            ContentValues contentValues = new ContentValues();
            contentValues.put(KEY_SONG_TITLE, title);
            contentValues.put(KEY_SONG_PATH, path);
            contentValues.put(KEY_SONG_ARTISTS, artists);
            contentValues.put(KEY_SONG_ALBUM, album);
            contentValues.put(KEY_SONG_ALBUMID, Integer.valueOf(albumId));
            writableDatabase.insert(TABLE_NAME_PLAYLIST, null, contentValues);
            writableDatabase.close();
        }
    }

    /**
     * Rows whose list name equals listName and whose path is neither empty nor NULL, ordered by
     * title; a NULL path fails the check because NULL compared with '' is never true in SQL. A
     * null listName becomes the text "null" through String.valueOf and matches only rows stored
     * with that text. With no rows, an empty list is returned.
     */
    public ArrayList<Song> getFavoriteSongs(String listName) {
        ArrayList<Song> songs = new ArrayList();
        Cursor cursor = getWritableDatabase().rawQuery("SELECT * FROM " + TABLE_NAME_FAVORITE + " where " + KEY_FAVORITE_MYLISTNAME + "=? AND "+KEY_FAVORITE_PATH+"!='' ORDER BY " + KEY_FAVORITE_TITLE + " ASC", new String[]{String.valueOf(listName)});
        Song song;
        if (cursor.moveToFirst()) {
            do {
                song = new Song();
                song.setId(cursor.getInt(cursor.getColumnIndex(KEY_FAVORITE_ID)));
                song.setTitle(cursor.getString(cursor.getColumnIndex(KEY_FAVORITE_TITLE)));
                song.setPath(cursor.getString(cursor.getColumnIndex(KEY_FAVORITE_PATH)));
                song.setArtists(cursor.getString(cursor.getColumnIndex(KEY_FAVORITE_ARTISTS)));
                song.setAlbum(cursor.getString(cursor.getColumnIndex(KEY_FAVORITE_ALBUM)));
                song.setAlbumId(cursor.getInt(cursor.getColumnIndex(KEY_FAVORITE_ALBUMID)));
                song.setMyListName(cursor.getString(cursor.getColumnIndex(KEY_FAVORITE_MYLISTNAME)));
                songs.add(song);
            } while (cursor.moveToNext());
        }
        cursor.close();
        return songs;
    }

    public ArrayList<Song> getPlaylistSongs() {
        // Title order uses SQLite's default binary collation for TEXT, so uppercase letters sort
        // before lowercase.
        return getPlaylistSongs(KEY_SONG_TITLE+" ASC");
    }

    /**
     * The playlist table's rows, the most recently added first.
     */
    public ArrayList<Song> getRecentlyAdded() {
        // Descending KEY_ID gives newest first because AUTOINCREMENT ids only grow with each
        // insert.
        return getPlaylistSongs(KEY_ID+" DESC");
    }

    /**
     * order is pasted into the SQL text, so it has to be a column name with a direction; the two
     * public overloads pass only fixed strings.
     */
    private ArrayList<Song> getPlaylistSongs(String order) {
        ArrayList<Song> songs = new ArrayList();
        Cursor cursor = getWritableDatabase().rawQuery("SELECT * FROM "+TABLE_NAME_PLAYLIST+" ORDER BY "+order, null);
        Song song;
        if (cursor.moveToFirst()) {
            do {
                song = new Song();
                // Columns are found by name, so their position in the table does not matter.
                song.setId(cursor.getInt(cursor.getColumnIndex(KEY_ID)));
                song.setTitle(cursor.getString(cursor.getColumnIndex(KEY_SONG_TITLE)));
                song.setPath(cursor.getString(cursor.getColumnIndex(KEY_SONG_PATH)));
                song.setArtists(cursor.getString(cursor.getColumnIndex(KEY_SONG_ARTISTS)));
                song.setAlbum(cursor.getString(cursor.getColumnIndex(KEY_SONG_ALBUM)));
                song.setAlbumId(cursor.getInt(cursor.getColumnIndex(KEY_SONG_ALBUMID)));
                songs.add(song);
            } while (cursor.moveToNext());
        }
        cursor.close();
        return songs;
    }

    @Override
    public void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
        // Dropping first means the IF NOT EXISTS statements in onCreate build empty tables, and
        // every stored song is lost.
        database.execSQL("DROP TABLE IF EXISTS "+TABLE_NAME_PLAYLIST);
        database.execSQL("DROP TABLE IF EXISTS "+TABLE_NAME_FAVORITE);
        onCreate(database);
    }
}

/*
 * Plain holder for one row of DatabaseHelper's playlist or favorite table, built empty and filled
 * through setters. id and myListName can be set but have no getter here, and DatabaseHelper sets
 * myListName only for favorite rows.
 */
package com.lormeno.videoplayer.model;

public class Song {
    private String title;
    private String path;
    private String artists;
    private String album;
    private int albumId;
    private int id;
    private String myListName;
    public String getTitle() {
        return this.title;
    }

    public void setAlbumId(int albumId) {
        this.albumId = albumId;
    }
    public void setTitle(String title) {
        this.title = title;
    }
    public String getPath() {
        return this.path;
    }
    public void setId(int id) {
        this.id = id;
    }
    public void setPath(String path) {
        this.path = path;
    }
    public String getArtists() {
        return this.artists;
    }
    public void setArtists(String artists) {
        this.artists = artists;
    }
    public String getAlbum() {
        return this.album;
    }
    public void setAlbum(String album) {
        this.album = album;
    }
    public int getAlbumId() {
        return this.albumId;
    }
    public void setMyListName(String myListName) {
        this.myListName = myListName;
    }

}

/*
 * Serializable holders for a named playlist and its tracks: Playlist keeps the list name, art
 * path, selection flag and an ArrayList of Track, and Track keeps one item's title, path, album,
 * artists, art, genre, duration, date added, note and checked flag. Because songs is a field,
 * Track must also be Serializable for a Playlist to be written whole through Java serialization.
 * Public fields and their getters and setters read and write the same storage with no checks.
 */
package com.lormeno.videoplayer.model;

import java.io.Serializable;
import java.util.ArrayList;

public class Playlist implements Serializable {
    /**
     * Boxed, so it stays null until setCreatedAt is called; like subtitle, it has a setter but no
     * getter here.
     */
    private Long createdAt;
    public boolean selected;
    public String name;
    private String subtitle;
    public String artPath;
    /**
     * Starts empty rather than null, so it can be iterated before anything is added; getSongs
     * returns this same list, so changes made through it change the playlist.
     */
    public ArrayList<Track> songs = new ArrayList();
    public String getName() {
        return name;
    }
    public void setCreatedAt(Long createdAt) {
        this.createdAt = createdAt;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
    public String getArtPath() {
        return this.artPath;
    }
    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }
    public ArrayList<Track> getSongs() {
        return this.songs;
    }
    public void setArtPath(String artPath) {
        this.artPath = artPath;
    }

    /**
     * Static nested, so a Track holds no reference to a Playlist and can be serialized on its own.
     */
    public static class Track implements Serializable {
        String note;
        long duration;
        Long dateAdded;
        String playlistName;
        public String title;
        public String path;
        public String album;
        String artists;
        String albumArt;
        String genre;
        boolean checked;
        /**
         * Leaves every field at its default: null strings, duration 0, dateAdded null and checked
         * false.
         */
        public Track() {
        }

        /**
         * Sets every field except note and checked, which stay null and false.
         */
        public Track(String title,String path,long duration,String album,String artists,String albumArt, String genre, Long dateAdded,String playlistName){
            this.title=title;
            this.path=path;
            this.duration=duration;
            this.album=album;
            this.artists=artists;
            this.albumArt=albumArt;
            this.genre=genre;
            this.dateAdded=dateAdded;
            this.playlistName = playlistName;
        }
        /**
         * Boxed, so this returns null when no date was ever set.
         */
        public Long getDateAdded() {
            return this.dateAdded;
        }

        public void setDuration(long duration) {
            this.duration = duration;
        }

        public void setDateAdded(Long dateAdded) {
            this.dateAdded = dateAdded;
        }

        public void setPlaylistName(String playlistName) {
            this.playlistName = playlistName;
        }

        public void setChecked(boolean checked) {
            this.checked = checked;
        }

        public String getGenre() {
            return this.genre;
        }
        public void setGenre(String genre) {
            this.genre = genre;
        }
        public String getAlbumArt() {
            return this.albumArt;
        }
        public void setAlbumArt(String albumArt) {
            this.albumArt = albumArt;
        }

        public void setArtists(String artists) {
            this.artists = artists;
        }

        public boolean isChecked() {
            return this.checked;
        }
        public String getAlbum() {
            return this.album;
        }
        public void setAlbum(String album) {
            this.album = album;
        }

        public long getDuration() {
            return this.duration;
        }
        public void setTitle(String title) {
            this.title = title;
        }

        public String getTitle() {
            return this.title;
        }
        public void setPath(String path) {
            this.path = path;
        }
        public String getPath() {
            return this.path;
        }

        public void setNote(String note) {
            this.note = note;
        }
        public String getNote() {
            return this.note;
        }
    }
}

/*
 * Lightweight adapter row for a preset in a menu, with a name, path, query, system flag and queue
 * count but no images. Every constructor and setName raise the shared static
 * ActivityPhotoSmall.I_COUNT_LENGTH_MENU_PRESET to the longest name seen so far.
 */
package com.cysavik.wallpaper;

import java.io.File;
import java.util.ArrayList;

public class RowPresetForMenu {
    /*
    для адаптера
     */
    String name;//wifi-photosend
    String path;//disk:/Фотокамера/Фото/
    String query;//Фотокамера/Фото/;250;Мои_Фотографии/Принял;Принял
    Boolean system;//true - не нужно галочку
    int countImage = 0;//кол-во фото в очереди
    final ArrayList<File> rowFileByDate = new ArrayList<>();

    RowPresetForMenu(String n, String p, String q){
        this.name = n;
        this.path = p;
        this.query = q;
        this.system = false;
        // Keeps the static counter at the maximum name length. With the counter at 10 and n
        // "wifi-photosend", it becomes 14; a shorter name leaves it as it is, and the counter
        // never decreases here. A null n throws inside the try and is ignored, leaving the counter
        // unchanged.
        try {
            if (ActivityPhotoSmall.I_COUNT_LENGTH_MENU_PRESET < n.length()){
                ActivityPhotoSmall.I_COUNT_LENGTH_MENU_PRESET = n.length();
            }
        }catch (Exception ignored){

        }
    }
    RowPresetForMenu(String n, String p, String q, int cI){
        this.name = n;
        this.path = p;
        this.query = q;
        this.countImage = cI;
        this.system = false;
        try {
            if (ActivityPhotoSmall.I_COUNT_LENGTH_MENU_PRESET < n.length()){
                ActivityPhotoSmall.I_COUNT_LENGTH_MENU_PRESET = n.length();
            }
        }catch (Exception ignored){

        }
    }
    /**
     * Only constructor that takes the system flag; the others set it to false. Except for the
     * four-argument int form, the constructors leave countImage at 0.
     */
    RowPresetForMenu(String n, String p, String q, Boolean sys){
        this.name = n;
        this.path = p;
        this.query = q;
        this.system = sys;
        try {
            if (ActivityPhotoSmall.I_COUNT_LENGTH_MENU_PRESET < n.length()){
                ActivityPhotoSmall.I_COUNT_LENGTH_MENU_PRESET = n.length();
            }
        }catch (Exception ignored){

        }
    }

    public String getName() {
        return name;
    }
    public void setName(String n) {
        this.name = n;
        try {
            if (ActivityPhotoSmall.I_COUNT_LENGTH_MENU_PRESET < this.name.length()){
                ActivityPhotoSmall.I_COUNT_LENGTH_MENU_PRESET = this.name.length();
            }
        }catch (Exception ignored){

        }
    }

    public String getPath() {
        return path;
    }
    public void setPath(String p) {
        this.path = p;
    }

    public String getQuery() {
        return query;
    }
    public void setQuery(String q) {
        this.query = q;
    }

    public Boolean getSystem() {
        return system;
    }
    public boolean isSelectable() {
        return true;
    }
}

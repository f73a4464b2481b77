/*
 * Adapter row for a saved preset: a display name, disk folder path, query string and system flag,
 * plus up to nine preview drawables held in numbered slots. Each slot has its own getter, setter
 * and clearing method, and nullImgAll empties all nine slots together with the imgRow list. Only
 * the five-argument constructor sets countImage; the others leave it at zero.
 */
package com.cysavik.wallpaper;

import android.graphics.drawable.BitmapDrawable;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class RowPreset {
    /*
            для адаптера
             */
    String name;//wifi-photosend
    String path;//disk:/Фотокамера/Фото/
    String query;//Фотокамера/Фото/;250;Мои_Фотографии/Принял;Принял
    Boolean system;//true - не нужно галочку
    File dirOfImage;
    BitmapDrawable img1;
    BitmapDrawable img2;
    BitmapDrawable img3;
    BitmapDrawable img4;
    BitmapDrawable img5;
    BitmapDrawable img6;
    BitmapDrawable img7;
    BitmapDrawable img8;
    BitmapDrawable img9;
    ArrayList<BitmapDrawable> imgRow;
    int countImage = 0;
    /**
     * Final, so the list object is never replaced; only its contents can change.
     */
    final ArrayList<File> rowFileByDate = new ArrayList<>();

    /**
     * Only constructor that sets countImage; the other two leave it at its field default of 0.
     */
    RowPreset(String n, String p, int cI, String q, Boolean sys){
        this.name = n;
        this.path = p;
        this.query = q;
        this.countImage = cI;
        this.system = sys;
    }
    /**
     * Sets system to false; countImage stays 0.
     */
    RowPreset(String n, String p, String q){
        this.name = n;
        this.path = p;
        this.query = q;
        this.system = false;
    }
    /**
     * Like the three-argument form, but takes the system flag. A null sys makes getSystem return
     * null, which throws if a caller unboxes it to boolean.
     */
    RowPreset(String n, String p, String q, Boolean sys){
        this.name = n;
        this.path = p;
        this.query = q;
        this.system = sys;
    }

    public String getName() {
        return name;
    }
    public void setName(String n) {
        this.name = n;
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

    /**
     * Returns the boxed flag, which is null only when a constructor received a null sys.
     */
    public Boolean getSystem() {
        return system;
    }
    public boolean isSelectable() {
        return true;
    }

    public File getDirOfImage() {
        return dirOfImage;
    }
    public void setDirOfImage(File i) {
        this.dirOfImage = i;
    }

    public BitmapDrawable getImg1() {
        return img1;
    }
    public BitmapDrawable getImg2() {
        return img2;
    }
    public BitmapDrawable getImg3() {
        return img3;
    }
    public BitmapDrawable getImg4() {
        return img4;
    }
    public BitmapDrawable getImg5() {
        return img5;
    }
    public BitmapDrawable getImg6() {
        return img6;
    }
    public BitmapDrawable getImg7() {
        return img7;
    }
    public BitmapDrawable getImg8() {
        return img8;
    }
    public BitmapDrawable getImg9() {
        return img9;
    }

    /**
     * All nine setters follow the same pattern: the weak reference is read back at once while i is
     * still held, so the slot gets i itself, or null for null.
     */
    public void setImg1(BitmapDrawable i) {
        img1 = null;
        WeakReference<BitmapDrawable> in = new WeakReference<>(i);
        img1 = in.get();
    }
    public void setImg2(BitmapDrawable i) {
        img2 = null;
        WeakReference<BitmapDrawable> in = new WeakReference<>(i);
        img2 = in.get();
    }
    public void setImg3(BitmapDrawable i) {
        img3 = null;
        WeakReference<BitmapDrawable> in = new WeakReference<>(i);
        img3 = in.get();
    }
    public void setImg4(BitmapDrawable i) {
        img4 = null;
        WeakReference<BitmapDrawable> in = new WeakReference<>(i);
        img4 = in.get();
    }
    public void setImg5(BitmapDrawable i) {
        img5 = null;
        WeakReference<BitmapDrawable> in = new WeakReference<>(i);
        img5 = in.get();
    }
    public void setImg6(BitmapDrawable i) {
        img6 = null;
        WeakReference<BitmapDrawable> in = new WeakReference<>(i);
        img6 = in.get();
    }
    public void setImg7(BitmapDrawable i) {
        img7 = null;
        WeakReference<BitmapDrawable> in = new WeakReference<>(i);
        img7 = in.get();
    }
    public void setImg8(BitmapDrawable i) {
        img8 = null;
        WeakReference<BitmapDrawable> in = new WeakReference<>(i);
        img8 = in.get();
    }
    public void setImg9(BitmapDrawable i) {
        img9 = null;
        WeakReference<BitmapDrawable> in = new WeakReference<>(i);
        img9 = in.get();
    }
    /**
     * Clears one slot; setImg1(null) has the same effect.
     */
    public void nullImg1(){
        img1 = null;
    }
    public void nullImg2(){
        img2 = null;
    }
    public void nullImg3(){
        img3 = null;
    }
    public void nullImg4(){
        img4 = null;
    }
    public void nullImg5(){
        img5 = null;
    }
    public void nullImg6(){
        img6 = null;
    }
    public void nullImg7(){
        img7 = null;
    }
    public void nullImg8(){
        img8 = null;
    }
    public void nullImg9(){
        img9 = null;
    }
    /**
     * Clears the imgRow reference and all nine slots, leaving name, path, query and rowFileByDate
     * untouched.
     */
    public void nullImgAll(){
        imgRow = null;
        img1 = null;
        img2 = null;
        img3 = null;
        img4 = null;
        img5 = null;
        img6 = null;
        img7 = null;
        img8 = null;
        img9 = null;
    }
}

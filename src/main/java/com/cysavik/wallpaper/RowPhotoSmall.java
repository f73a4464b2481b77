/*
 * Holds one photo entry for a gallery list: its name, folder path, links to the small and large
 * image, local files, alternative sizes, and UI flags for loading, selection and deletion. Both
 * constructors pass through one initializer, and the shorter one records a size of zero bytes. The
 * drawable shown in the gallery is kept in its own field and is cleared together with Picasso's
 * cache entries for both local files.
 */
package com.cysavik.wallpaper;

import android.graphics.drawable.BitmapDrawable;

import com.squareup.picasso.Picasso;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class RowPhotoSmall {
    //Большая маленькая фотка
    String name; //imagePlainCover15
    String path; //disk:/Фотокамера/Фото/ - то есть путь на яндекс диске до папки, где лежит файл (НО БЕЗ АДРЕСА)
    String href;//Обсалютный путь к маленькой фотке
    String hrefBigPhoto;
    List<String[]> otherSize; //strMiniPreview,strSizeString,strWidth,strHeight
    File fileSmall;
    File fileBigPhoto;
    BitmapDrawable bitmapDrawableGallery; //картинка, которая будет в Марафоне и Превью
    /**
     * Every constructor sets this to false, so isLoad() can unbox it without a null check;
     * isSmallLoad below starts as null instead.
     */
    Boolean isLoad;
    Boolean isSmallLoad;
    Boolean isError = false;
    Boolean isAnim = false;
    boolean selected; //выбрана ли эта картинка
    boolean isChoise = false; //можно ли выбирать эту картинку
    long sizeByte; //размер файла в байтах
    boolean isDelete = false; //удалить ли этот файл

    /**
     * Same as the longer constructor with sizeByte 0.
     */
    RowPhotoSmall(String strName,String strPath,String strHref,String strHrefBigPhoto,List<String[]> strOtherSize,File fSmall,File fBigPhoto){
        rowPhotoSmallVoid(strName,strPath,strHref,strHrefBigPhoto,strOtherSize,fSmall,fBigPhoto,0L);
    }

    RowPhotoSmall(String strName,String strPath,String strHref,String strHrefBigPhoto,List<String[]> strOtherSize,File fSmall,File fBigPhoto,long lSizeByte){
        rowPhotoSmallVoid(strName,strPath,strHref,strHrefBigPhoto,strOtherSize,fSmall,fBigPhoto,lSizeByte);
    }

    private void rowPhotoSmallVoid(String strName,String strPath,String strHref,String strHrefBigPhoto,List<String[]> strOtherSize,File fSmall,File fBigPhoto,long lSizeByte){
        name = strName;
        path = strPath;
        href = strHref;
        hrefBigPhoto = strHrefBigPhoto;
        fileSmall = fSmall;
        fileBigPhoto = fBigPhoto;
        sizeByte = lSizeByte;
        isLoad = false;
        // A null list is replaced by an empty one. A non-null list is stored as is, not copied, so
        // later adds and clears act on the caller's list too.
        if (strOtherSize == null){
            otherSize = new ArrayList<>();
        }else{
            otherSize = strOtherSize;
        }
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = null;
        this.name = name;
    }

    public String getPath() {
        return path;
    }
    public void setPath(String path) {
        this.path = null;
        this.path = path;
    }

    public String getHref() {
        return href;
    }
    public void setHref(String href) {
        this.href = null;
        this.href = href;
    }

    public String getHrefBigPhoto() {
        return hrefBigPhoto;
    }
    public void setHrefBigPhoto(String hrefBigPhoto) {
        this.hrefBigPhoto = null;
        this.hrefBigPhoto = hrefBigPhoto;
    }

    public File getFileSmall() {
        return fileSmall;
    }
    public void setFileSmall(File fileSmall) {
        this.fileSmall = null;
        this.fileSmall = fileSmall;
    }

    public File getFileBigPhoto() {
        return fileBigPhoto;
    }
    public void setFileBigPhoto(File fileBigPhoto) {
        this.fileBigPhoto = null;
        this.fileBigPhoto = fileBigPhoto;
    }

    public boolean isLoad(){
        return isLoad;
    }
    public void setIsLoad(boolean bIs){
        isLoad = bIs;
    }
    public boolean isSmallLoad(){
        // не задано - значит ещё не загружено
        return isSmallLoad != null && isSmallLoad;
    }
    public void setIsSmallLoad(boolean bIs){
        isSmallLoad = bIs;
    }
    public BitmapDrawable getImgGallery(){
        return bitmapDrawableGallery;
    }
    public boolean isImgGallery(){
        return (bitmapDrawableGallery != null);
    }
    public void setImgGallery(BitmapDrawable img){
        bitmapDrawableGallery = null;
        // The field ends up holding img itself, or null for null, because the parameter keeps img
        // reachable while get() runs.
        WeakReference<BitmapDrawable> bitmapDrawableWeakReference = new WeakReference<>(img);
        bitmapDrawableGallery = bitmapDrawableWeakReference.get();
    }

    public void setNullImgGallery(){
        // The drawable is cleared only after both invalidate calls; if either one throws, the
        // exception is swallowed and the drawable stays set.
        try {
            Picasso.get().invalidate(fileSmall);
            Picasso.get().invalidate(fileBigPhoto);
            bitmapDrawableGallery = null;
        }catch (Exception ignored){
        }
    }
    public List<String[]> getOtherSize(){
        if (otherSize == null){
            otherSize = new ArrayList<>();
        }
        return otherSize;
    }
    /**
     * Appends one size entry instead of replacing the list, and first creates the list if
     * resetOtherSize left it null.
     */
    public void setOtherSize(String[] strPhoto){
        if (otherSize == null){
            otherSize = new ArrayList<>();
        }
        otherSize.add(strPhoto);
    }
    /**
     * A non-null list is emptied and dropped, so the next getter or setOtherSize call creates a
     * fresh one. A null list is replaced by an empty one right away.
     */
    public void resetOtherSize(){
        if (otherSize == null){
            otherSize = new ArrayList<>();
        }else {
            otherSize.clear();
            otherSize = null;
        }
    }
    /**
     * Every photo row reports itself as selectable; whether it may actually be picked is tracked
     * separately in isChoise.
     */
    public boolean isSelectable() {
        return true;
    }
    public boolean isSelected() {
        return selected;
    }
    public void selected(){
        selected = true;
    }
    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public boolean isChoise() {
        return isChoise;
    }
    public void setChoise(){
        isChoise = true;
    }
    public void setChoise(boolean choise) {
        isChoise = choise;
    }
}

package com.cysavik.wallpaper;

import java.io.File;

/**
 * One entry from a Yandex Disk listing, with flags comparing it to a local copy.
 */
public class RowYandexDisk {
    String absolutePath;
    String name;
    int type;
    /**
     * Sizes are stored as the given strings and are not parsed.
     */
    String length;
    String lengthSource;
    String date;

    /**
     * Существование локальной копии
     */
    boolean isLocalCopy;
    /**
     * Совпадение длинны оригинала и локальной копии
     */
    boolean isLocalCopyLength;
    /**
     * Совпадение даты изменения оригинала и локальной копии
     */
    boolean isLocalCopyDate;
    /**
     * Изменения произошли на диске. Скорее всего был загружен новый файл или старый даунгрэйднут
     */
    boolean isChange;
    File fileSmall;
    File localPath; //путь к локальной копии

    /**
     * Short form: date is "", fileSmall and localPath are null, and all local-copy flags are
     * false.
     */
    RowYandexDisk(String strAbsolutePath,String strName,int iType,String strLength,String strLengthSource){
        setRow(strAbsolutePath,strName,iType,strLength,strLengthSource,"",null, null,false,false,false);
    }

    RowYandexDisk(String strAbsolutePath,String strName,int iType,String strLength,String strLengthSource,
                  String strDate,File sfSmall,File fLocalPath,boolean isLocalCropy,boolean isLocalCopyLength, boolean isLocalCopyDate){
        setRow(strAbsolutePath,strName,iType,strLength,strLengthSource,strDate,sfSmall,fLocalPath,isLocalCropy,isLocalCopyLength,isLocalCopyDate);
    }

    /**
     * isChange is never set here, so it stays false after either constructor.
     */
    private void setRow(String strAbsolutePath,String strName,int iType,String strLength,String strLengthSource,
                        String strDate,File sfSmall,File fLocalPath,boolean isLocalCropy,boolean isLocalCopyLength, boolean isLocalCopyDate){
        /*
         * absolutePath - путь на яндекс диске с точкой в начале(для диска).
         */
        absolutePath = strAbsolutePath;
        name = strName;
        type = iType;
        length = strLength;
        lengthSource = strLengthSource;
        date = strDate;
        fileSmall = sfSmall;
        localPath = fLocalPath; //путь к локальной копии
        // The parameter isLocalCropy feeds the field isLocalCopy.
        isLocalCopy = isLocalCropy;
        this.isLocalCopyLength = isLocalCopyLength;
        this.isLocalCopyDate = isLocalCopyDate;
    }

    public boolean isSelectable() {
        return true;
    }
}

package com.cysavik.wallpaper;

import java.io.File;
import java.util.ArrayList;

/**
 * Lists shared between screens. Each stays null until filled, so readers check for null first.
 */
public class ActivityPhotoSmallStatic
{
	public static ArrayList<File> rowSelectCopyFile;  // список выделенных файлов для копирования
	public static ArrayList<RowPreset> rowPreset;     // Массив строк с превью картинками
	public static ArrayList<RowYandexDisk> rowYandexDisk; // Массив строк Yandex диска
	public static ArrayList<RowPhotoSmall> rowPhotoSmall; // Массив строк для отображения листинга
	public static ArrayList<RowPhotoSmall> rowPhotoSmallSlideShow; // массив строк для слайдшоу
}

/*
 * Holds app-wide statics: the screen metrics and the face data, split into pages of imagePageSize.
 */
package com.belvitro.assistant.config;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 全局常量：屏幕尺寸与表情（f000..f107）数据
 */
public class Constant {

	public static int screenWidth;

	public static double widthScale;// 屏幕宽度/1080

	public static int keyBoardY;// 键盘高度

	public static int imageCount = 108;// 表情个数

	public static int imagePageSize = 21;// 每页表情个数（7列3行）

	/**
	 * Sized once from imageCount when the class loads. At 21 per page, the 108 faces take six
	 * pages, the last holding 3.
	 */
	public static int[] imageIds = new int[imageCount];

	public static ArrayList<ArrayList<HashMap<String, Object>>> listGrid;// 每页的表情："image"资源id,"str"代码
}

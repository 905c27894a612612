/*
 * Holds one shared static line height, which is 0 until assigned.
 */
package cache;

/**
 * 行高缓存：最近一次从笔记正文输入框读到的行高，供没有该输入框的布局使用
 */
public class LineHeightCache {
    public static int cachedLineHeight;
}

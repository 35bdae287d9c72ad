package com.l231116.aicalorie.utils;

/**
 * log管理器
 *
 */
public class L {
    /**
     * log总开关
     */
    private static final boolean isEnableLog = false;

    /**
     * All members are static, and the private constructor blocks instantiation.
     */
    private L() {}

    /**
     * 打印tag
     * @param tag 打印标识
     * @param msg 打印内容
     */
    public static void v(String tag, String msg) {
        // Levels run from 1 (v) to 5 (e). logger has an empty body, so none of these calls print
        // anything.
        logger(tag, msg, 1);
    }

    /**
     * 打印tag
     * @param tag 打印标识
     * @param msg 打印内容
     */
    public static void d(String tag, String msg) {
        logger(tag, msg, 2);
    }

    /**
     * 打印tag
     * @param tag 打印标识
     * @param msg 打印内容
     */
    public static void i(String tag, String msg) {
        logger(tag, msg, 3);
    }


    /**
     * 打印tag
     * @param tag 打印标识
     * @param msg 打印内容
     */
    public static void w(String tag, String msg) {
        logger(tag, msg, 4);
    }

    /**
     * 打印tag
     * @param tag 打印标识
     * @param msg 打印内容
     */
    public static void e(String tag, String msg) {
        logger(tag, msg, 5);
    }

    /**
     * 打印log，当前不输出任何内容
     * @param tag 打印标识
     * @param msg 打印内容
     * @param level log等级
     */
    private static void logger(String tag, String msg, int level) {
    }
}

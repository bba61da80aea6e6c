/*
 * Delegates both directions to opencc4j's ZhConverterUtil.
 */
package com.github.liuyueyi.quick.transfer;

import com.github.houbb.opencc4j.util.ZhConverterUtil;

/**
 * Stand-in for quick-transfer-core's ChineseUtils, which no registry serves: it hands the
 * conversion on to opencc4j.
 */
public class ChineseUtils {
    public static String t2s(String text) {
        return ZhConverterUtil.toSimple(text);
    }

    public static String s2t(String text) {
        return ZhConverterUtil.toTraditional(text);
    }
}

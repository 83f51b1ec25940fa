/*
 * Keeps a set of distinct regular expressions, each compiled once when added, and reports whether
 * a string contains a match for any of them. The two lists grow and clear together, so they stay
 * in the same order.
 */
package com.lanvilor.qrcode.common.util.string;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

public class RagularExpression {

    private List<String> m_RegularExpressionList = new ArrayList<String>();

    private List<Pattern> m_PatternList = new ArrayList<Pattern>();

    // 添加一个正则表达式
    public void addRegularExpression(String expression) {
        // Empty or duplicate expressions are ignored; an invalid one throws from compile before
        // either list changes.
        if (!TextUtils.isEmpty(expression)
                && !m_RegularExpressionList.contains(expression)) {
            m_PatternList.add(Pattern.compile(expression));
            m_RegularExpressionList.add(expression);
        }
    }

    // 清除所有正则表达式
    public void clearRegularExpression() {
        if (m_RegularExpressionList != null) {
            m_RegularExpressionList.clear();
            m_PatternList.clear();
        }
    }

    // 是否初始化过正则表达式
    public boolean isInit() {
        if (m_RegularExpressionList.size() > 0) {
            return true;
        } else {
            return false;
        }
    }

    // 查看字符是都匹配正则表达式
    public boolean isMatch(String sepecialString) {
        // With no expressions added, the result stays false.
        boolean ret = false;
        if (sepecialString == null) {
            return false;
        }
        if (this.m_RegularExpressionList.size() > 0) {
            for (Pattern pattern : m_PatternList) {
                // find() accepts a match anywhere in the string, not only the whole string; the
                // first hit ends the loop.
                ret = pattern.matcher(sepecialString).find();
                if (ret) {
                    break;
                }
            }
        }
        return ret;
    }
}

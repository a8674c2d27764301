/*
 * Removes bracketed markers from text. getString splits the text into plain runs and "[...]"
 * tokens, then joins them again, dropping any piece equal to "[图片]" or containing "[帖子". Splitting
 * recurses on the remaining text and gathers the pieces in the static resultList, which getString
 * resets before each call. Because that list is shared, calls on several threads at once can mix
 * their pieces.
 */
package com.calvitix.lover.common.util;

import java.util.ArrayList;
import java.util.List;

public class StringToListUtil {

    private static final String SUB_PICTURE = "[图片]";
    private static final String SUB_POSTER = "[帖子";

    /**
     * Shared static accumulator. It is reset when getString starts and after listToString turns a
     * non-empty list into text.
     */
    private static List<String> resultList = null;

    private static List<String> splitString(String data) {
        if (resultList == null) {
            resultList = new ArrayList<String>();
        }
        if (data != null && data.length() > 0) {
            int begin = data.indexOf("[");
            // The first "]" after the "[": text with no such pair is kept as it is.
            int end = data.indexOf("]", begin);


            // Text with no "[", or no "]" after it, is added whole and ends the recursion.
            if (begin == -1 || end == -1) {
                resultList.add(data);
            }
            if (begin >= 0 && end >= 0) {
                String tupian = data.substring(begin, end + 1);
                // indexOf finds the token at begin, since the token starts at the first "[".
                int one = data.indexOf(tupian);
                if (one > 0) {
                    resultList.add(data.substring(0, one));
                    data = data.substring(tupian.length() + one, data.length());
                    resultList.add(tupian);
                }
                if (one == 0) {
                    resultList.add(tupian);
                    data = data.substring(tupian.length(), data.length());
                }
                if (data != null && data.length() > 0) {
                    // Example: "hi[图片]yo" adds "hi" and "[图片]", then recursion adds "yo";
                    // listToString returns "hiyo".
                    splitString(data);
                }
            }

        }
        return resultList;
    }

    public static String getString(String value) {
        resultList = null;
        List<String> list = splitString(value);
        return listToString(list);
    }

    private static String listToString(List<String> list) {
        StringBuffer buffer = new StringBuffer();
        if (list != null && list.size() != 0) {
            int size = list.size();
            String value;
            for (int i = 0; i < size; i++) {
                value = list.get(i);
                // contains also drops unclosed text: "a[帖子" has no "]", is kept as one piece, and
                // is removed whole.
                if (value != null && !value.equals(SUB_PICTURE) && !value.contains(SUB_POSTER)) {
                    buffer.append(value);
                }
            }
            resultList = null;
            return buffer.toString();
        }
        return buffer.toString();
    }

}

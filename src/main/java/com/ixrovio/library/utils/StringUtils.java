/*
 * Static string helpers: number parsing with a zero fallback, placeholder formatting, regex
 * validators, first-letter case changes, birthday formatting and cleanup of user-typed text.
 * deleteUselessEnter and solveBlankSpace form a two-pass pipeline that shares maxConsecutive. The
 * first pass caps runs of raw newlines, and the second caps runs of lines that hold only
 * whitespace. Most transforms return empty input unchanged, while the validators and filters
 * expect a non-null string.
 */
package com.ixrovio.library.utils;

import android.text.TextUtils;
import android.webkit.URLUtil;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

public class StringUtils {

    /**
     * 正则匹配数字, 整型
     */
    private static Pattern NUMBER_PATTERN = Pattern.compile("[0-9]+");

    /**
     * 连续几个进行空格处理。
     */
    private static int maxConsecutive = 2;

    /**
     * Whitespace-only input becomes 0. The trim is used only for that check, so " 5", "12a" or an
     * out-of-range "3000000000" is logged and returns 0.
     */
    public static int toInt(String integer) {
        if (TextUtils.isEmpty(integer) || TextUtils.isEmpty(integer.trim())) {
            integer = "0";
        }
        int result = 0;
        try {
            result = Integer.valueOf(integer);
        } catch (Exception e) {

            e.printStackTrace();

        }
        return result;
    }

    public static int toInt(Integer integer) {
        return integer == null ? 0 : integer;
    }

    public static boolean isEmpty(String string) {
        return TextUtils.isEmpty(string) || TextUtils.isEmpty(string.trim());
    }


    /**
     * Replaces {0}, {1} and so on in order, so "{0} of {1}" with "a" and "b" gives "a of b".
     * Because the replacements run one after another, an earlier argument whose text holds "{1}"
     * is itself replaced by a later argument.
     */
    public static String format(String string, Object... arguments) {

        int i = 0;
        for (Object argument : arguments) {
            string = string.replace("{" + i + "}", argument.toString());
            i++;
        }

        return string;
    }

    /**
     * Removes the first "(G)" and the first "(O)", then folds any whitespace run, newlines
     * included, into one space: "Live (G) now" becomes "Live  now" and then "Live now".
     */
    public static String liveWithNoParenthese(String text) {
        if (TextUtils.isEmpty(text)) return text;
        text = text.replaceFirst("\\((G)\\)", "");
        text = text.replaceFirst("\\((O)\\)", "");
        text = text.replaceAll("\\s{2,}", " ");
        return text;
    }


    public static boolean emailFormat(String email) {
        String reg = "^\\w+([-+.]\\w+)*@\\w+([-.]\\w+)*\\.\\w+([-.]\\w+)*$";

        Pattern r = Pattern.compile(reg);
        Matcher m = r.matcher(email);
        return m.find();
    }

    public static boolean usernameFormat(String userName) {
        // Requires at least six characters and no whitespace, so "abc de1" fails.
        String reg = "^\\S{6,}$";
        Pattern r = Pattern.compile(reg);
        Matcher m = r.matcher(userName);
        return m.find();

    }

    public static boolean passwordFormat(String password) {
        String reg = "^\\S{6,}$";
        Pattern r = Pattern.compile(reg);
        Matcher m = r.matcher(password);
        return m.find();
    }

    public static String StringFilterNumAndChar(String str) throws PatternSyntaxException {
        // Keeps only ASCII letters, digits and underscores: "a-b c_1" becomes "abc_1".
        String regEx = "[^a-zA-Z0-9_]";
        Pattern p = Pattern.compile(regEx);
        Matcher m = p.matcher(str);
        return m.replaceAll("").trim();
    }

    public static String StringFilterNameSpace(String str) throws PatternSyntaxException {
        // Removes only the ASCII space character; tabs and other whitespace remain.
        String regEx = "[ ]";
        Pattern p = Pattern.compile(regEx);
        Matcher m = p.matcher(str);
        return m.replaceAll("").trim();
    }

    /**
     * Only an ASCII first letter is changed, so a first character such as "é" is left as it is.
     */
    public static String firstLowcase(String str) {
        if (TextUtils.isEmpty(str)) return str;
        String ret = str.substring(0, 1);
        if (isChar(ret))
            return ret.toLowerCase() + str.substring(1);
        return str;
    }

    public static String firstUpperCase(String str) {
        if (TextUtils.isEmpty(str)) return str;
        String ret = str.substring(0, 1);
        if (isChar(ret))
            return ret.toUpperCase() + str.substring(1);
        return str;
    }

    public static boolean isChar(String str) {
        // Looks at the first character only and would throw on an empty string; the callers above
        // check emptiness first.
        char s = str.charAt(0);
        if ((s >= 'A' && s <= 'Z') || (s >= 'a' && s <= 'z'))
            return true;
        return false;
    }

    public static String catBirthdayText(int year, int month, int day, String outputPattern) {

        // The parser is lenient by default, so out-of-range parts roll over, for example month 13
        // moves into the next year. For example, (2000, 2, 5, null) gives "Feb 5, 2000". Output
        // uses Locale.ENGLISH, so month names are English whatever the device language. A parse
        // failure returns null.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-M-d");
        String ret = null;
        try {

            Date date = simpleDateFormat.parse(year + "-" + month + "-" + day);
            if (TextUtils.isEmpty(outputPattern))
                outputPattern = "MMM d, yyyy";
            simpleDateFormat = new SimpleDateFormat(outputPattern, Locale.ENGLISH);
            ret = simpleDateFormat.format(date);

        } catch (ParseException e) {
            e.printStackTrace();
        }

        return ret;
    }

    /**
     * 判断是否为整数
     *
     * @param str 传入的字符串
     * @return 是整数返回true, 否则返回false
     */
    public static boolean isNumeric(String str) {
        if (TextUtils.isEmpty(str))
            return false;
        Matcher isNum = NUMBER_PATTERN.matcher(str);
        return isNum.matches();
    }

    public static boolean isDouble(String str) {
        // Accepts "+3", "3." and "3.14", and rejects ".5" and "1e3".
        Pattern pattern = Pattern.compile("([+\\-]?[0-9]+[.]?[\\d]*)");
        Matcher isNum = pattern.matcher(str);
        if (!isNum.matches()) {
            return false;
        }
        return true;
    }

    /**
     * 图片url处理， url是系统默认的图片时返回null
     */
    public static String filterDefaultAvatarOfUrl(String url) {
        // A trailing slash is excluded, and the file name must have an extension. A URL ending in
        // /man_144_144.png returns null, while other URLs come back unchanged.
        if (!TextUtils.isEmpty(url) && URLUtil.isValidUrl(url) && url.lastIndexOf("/") < url.length() - 1) {
            String fileName = url.substring(url.lastIndexOf("/") + 1, url.length());
            String[] name = fileName.split("\\.");
            if (name != null && name.length > 1) {
                String pictureName = name[0];
                if ("woman_144_144".equals(pictureName) || "man_144_144".equals(pictureName)) {
                    url = null;
                }
            }
        }
        return url;
    }

    /**
     * 字符串去除多余的连续换行
     */
    public static String deleteUselessEnter(String resourceText) {


        if (TextUtils.isEmpty(resourceText)) {
            return resourceText;
        }

        char[] chars = resourceText.toCharArray();
        StringBuilder builder = new StringBuilder();
        boolean enterFlag = false;
        int enterCount = 0;
        // Once maxConsecutive newlines have been kept, further newlines are dropped until other
        // text appears: "a\n\n\n\nb" becomes "a\n\nb".
        for (char c : chars) {
            if (c == '\n') {
                if (!enterFlag) {
                    builder.append(c);
                    enterCount++;
                    if (enterCount >= maxConsecutive) {
                        enterFlag = true;
                    }
                }
            } else {
                builder.append(c);
                enterFlag = false;
                enterCount = 0;
            }
        }
        return solveBlankSpace(builder);
    }

    /**
     * 防止 一行无内容却有空格时，影响换行的处理；
     */
    private static String solveBlankSpace(StringBuilder builder) {
        // The -1 limit keeps trailing empty strings, so blank lines at the end still count as
        // lines.
        String[] split = builder.toString().split("\n", -1);

        StringBuilder resultBuilder = new StringBuilder();
        //进行  空格的换行控制。
        boolean enterFlag = false;
        int enterCount = 0;
        // For "a\n \n \nb", the lines "a", " ", " ", "b" produce "a\n", then one "\n" with the
        // second blank skipped, then "b\n". After the trim the result is "a\n\nb".
        for (int i = 0; i < split.length; i++) {
            if (TextUtils.isEmpty(split[i].trim())) {
                if (!enterFlag) {
                    resultBuilder.append('\n');
                    enterCount++;
                    if (enterCount >= maxConsecutive - 1) {
                        enterFlag = true;
                    }
                }
            } else {
                resultBuilder.append(split[i] + '\n');
                enterFlag = false;
                enterCount = 0;
            }
        }
        // The trim drops leading and trailing blank lines, and it also removes leading spaces from
        // the first line.
        return resultBuilder.toString().trim();
    }


    /**
     *  处理用户编辑的文本，连续的空行合并为一个空行
     */
    public static String beautyUserInput(String input){
        if(TextUtils.isEmpty(input)){
            return "";
        }
        // A newline followed by one or more whitespace-then-newline runs becomes a single CRLF
        // pair; a single newline is left as it is.
        return input.replaceAll("(\r?\n(\\s*\r?\n)+)", "\r\n\r\n");
    }
    public static String splitByUpperCase(String input) {
        // The lookbehind avoids an empty first piece. "userName" becomes "user_name", but "URL"
        // becomes "u_r_l" because it splits before each capital. Empty input gives "".
        String[] strings = input.split("(?<!^)(?=[A-Z])");
        String converStr = "";
        for (int i = 0; i < strings.length; i++) {
            converStr += strings[i].toLowerCase() + "_";
        }
        converStr = converStr.substring(0, converStr.length() - 1);
        return converStr;
    }

}

/*
 * Reads a crash log written by CrashHandler back into memory. parse collects every line, picks a
 * one-line summary, and flags the text as an SDK crash when it contains either marker string. It
 * stores the full text after passing it through FileUtil.compress. parse and load return null when
 * the file is missing, empty or unreadable, or when compression throws.
 */
package com.tm.sdk.diagnostics;

import com.tm.sdk.utils.FileUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;

public final class CrashInfo {

    private static final String tag = "CrashInfo";

    private boolean sdkCrash;
    private String summary;
    /**
     * Result of FileUtil.compress applied to the whole log text encoded with the platform default
     * charset.
     */
    private byte[] content;

    /**
     * 获取摘要
     */
    public final String getSummary() {
        return this.summary;
    }

    /**
     * 设置摘要
     */
    private void setSummary(final String summary) {
        this.summary = summary;
    }

    /**
     * 是否SDK断言
     */
    public final boolean isSdkCrash() {
        return this.sdkCrash;
    }

    /**
     * 设置SDK断言标识
     */
    private void setSdkCrash(final boolean sdkCrash) {
        this.sdkCrash = sdkCrash;
    }

    /**
     * 获取内容
     */
    public final byte[] getContent() {
        return this.content;
    }

    /**
     * 设置内容
     */
    private void setContent(final byte[] content) {
        this.content = content;
    }

    /**
     * 加载Crash日志
     */
    public static CrashInfo load(String filePath) {
        // Unlike CrashHandler.loadCrashInfo, this leaves the file in place after parsing.
        File logFile = new File(filePath);
        if (!logFile.exists()) {
            return null;
        }

        return parse(logFile);
    }

    /**
     * 解析Crash日志文件
     */
    public static CrashInfo parse(File logFile) {
        CrashInfo crashInfo = new CrashInfo();
        FileInputStream inputStream = null;
        BufferedReader reader = null;
        boolean sdkCrash = false;
        StringBuffer contentBuffer = new StringBuffer();

        boolean summaryNotNull = true;
        try {
            inputStream = new FileInputStream(logFile);
            reader = new BufferedReader(new InputStreamReader(inputStream, "utf-8"));
            String line = null;
            while ((line = reader.readLine()) != null) {
                contentBuffer.append(line + "\n");

                // Each "Caused by" line overwrites the summary, so the last one wins; without any,
                // the summary is the file's first line. Example: a log starting
                // "java.lang.RuntimeException: a" and later holding "Caused by:
                // java.io.IOException: b" ends with the second line as its summary.
                if (line.contains("Caused by")) {
                    crashInfo.setSummary(line);
                }

                if (summaryNotNull
                        && crashInfo.summary == null) {
                    crashInfo.setSummary(line);
                    summaryNotNull = false;
                }
            }
        } catch (FileNotFoundException e) {
            return null;
        } catch (IOException e) {
            return null;
        } finally {
            try {
                if (reader != null) {
                    reader.close();
                }
                if (inputStream != null) {
                    inputStream.close();
                }
            } catch (IOException ioe) {
            }
        }

        try {
            // An empty file yields null rather than a CrashInfo with no content.
            if (contentBuffer.length() == 0) {
                return null;
            }

            String content = contentBuffer.toString();
            if (isCrashText(content)) {
                sdkCrash = true;
            }

            crashInfo.setSdkCrash(sdkCrash);
            // getBytes() uses the platform default charset, although the file was read as UTF-8.
            // Any exception from compress makes parse return null.
            byte[] compressors = FileUtil.compress(content.getBytes());
            crashInfo.setContent(compressors);

            return crashInfo;
        } catch (Exception e) {
        }

        return null;
    }

    /**
     * 判断日志为SDK断言
     */
    private static boolean isCrashText(final String crash) {
        // Plain substring checks over the whole log, so a marker counts whether it appears in a
        // stack frame or in a message line.
        if (crash.contains("com.tm")) {
            return true;
        }
        if (crash.contains("libwsld")) {
            return true;
        }

        return false;
    }

}

/*
 * Installs a process-wide uncaught-exception handler that writes each crash's stack trace, UTF-8
 * encoded, to crash.log under the directory returned by DeviceUtils.getFilesDirPath. It then hands
 * the exception to whichever default handler was set before. install must run first, because it
 * sets the static logPath that every other method reads. loadCrashInfo later parses that file
 * through CrashInfo.parse and deletes it once parsing succeeds. startLogcatRecording starts a
 * LogcatThread that streams logcat output for the DEBUG tag into the same path, replacing whatever
 * was there.
 */
package com.tm.sdk.diagnostics;

import android.content.Context;
import android.text.TextUtils;

import com.tm.sdk.proxy.ProxyFacade;
import com.tm.sdk.utils.DeviceUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.io.StringWriter;

public final class CrashHandler implements Thread.UncaughtExceptionHandler {

    private static String tag = "CrashHandler";
    /**
     * Set only by install and null before that; new File(null) throws NullPointerException, so
     * each file method here depends on install having run.
     */
    private static String logPath;
    /**
     * Captured at construction, and install constructs the instance before replacing the default,
     * so this holds the previous handler, or null if there was none.
     */
    private final Thread.UncaughtExceptionHandler defaultHandler;

    private CrashHandler() {
        this.defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
    }

    /**
     * 安装
     */
    public static void install(final Context context) {
        // Calling install again wraps the earlier CrashHandler, because the new instance captures
        // it as its defaultHandler.
        CrashHandler.logPath = DeviceUtils.getFilesDirPath(context)
                + File.separator + "crash.log";
        Thread.setDefaultUncaughtExceptionHandler(new CrashHandler());
    }

    /**
     * 获取日志文件路径
     */
    private static String getLogPath() {
        return logPath;
    }

    @Override
    public final void uncaughtException(final Thread thread, final Throwable throwable) {
        // The trace is written before delegating, so it reaches the file even if the previous
        // handler ends the process.
        saveThrowable(throwable);

        if (this.defaultHandler != null) {
            this.defaultHandler.uncaughtException(thread, throwable);
        }
    }

    // --------------------------------------------------------------------------------------------
    /**
     * 保存堆栈信息
     */
    private void saveThrowable(final Throwable throwable) {
        // A null throwable writes nothing and leaves any existing log untouched.
        if (throwable != null) {
            final String error = CrashHandler.formatThrowable(throwable);
            CrashHandler.saveCrash(error);
        }
    }

    /**
     * 格式化堆栈信息
     */
    private static String formatThrowable(final Throwable throwable) {
        final StringWriter stringWriter = new StringWriter();
        final PrintWriter printWriter = new PrintWriter(stringWriter);
        // printStackTrace already appends the cause chain as "Caused by" sections, and the loop
        // then prints each cause again as its own trace. For an exception with one cause, the
        // output is the full trace followed by the cause's own trace.
        throwable.printStackTrace(printWriter);
        Throwable cause = throwable.getCause();
        while (cause != null) {
            cause.printStackTrace(printWriter);
            cause = cause.getCause();
        }
        // Closing the PrintWriter flushes it into the StringWriter before toString is read.
        printWriter.close();
        return stringWriter.toString();
    }

    /**
     * 开始记录日志
     */
    public static void startLogcatRecording() {
        // The flag is set before the file is touched, so it stays set even when opening the file
        // fails and no thread starts.
        ProxyFacade.getPreferenceStore().setLogcatRecording(true);

        final File logFile = new File(logPath);

        try {
            if (!logFile.exists()) {
                logFile.createNewFile();
            }
        } catch (IOException e) {
            return;
        }

        FileOutputStream outputStream = null;
        try {
            // Opened without append, so any crash trace already in the file is truncated and
            // logcat output replaces it.
            outputStream = new FileOutputStream(logFile);
        } catch (final IOException e) {
            return;
        }

        // The thread takes over the stream and closes it when logcat output ends or an error
        // occurs.
        final LogcatThread logcatThread = new LogcatThread(outputStream);
        logcatThread.start();
    }

    /**
     * Same steps as startLogcatRecording, except that the recording flag is left untouched.
     */
    private static void startLogcatCapture() {
        File logFile = new File(logPath);
        try {
            if (!logFile.exists()) {
                logFile.createNewFile();
            }
        } catch (IOException e) {
            return;
        }

        FileOutputStream outputStream = null;
        try {
            outputStream = new FileOutputStream(logFile);
        } catch (IOException e) {
            return;
        }

        LogcatThread logcatThread = new LogcatThread(outputStream);
        logcatThread.start();

    }

    /**
     * 保存Crash日志
     */
    private static void writeStream(InputStream stream) {
        FileOutputStream outputStream = null;
        try {
            File logFile = new File(logPath);
            if (!logFile.exists()) {
                logFile.createNewFile();
            }

            // Truncating open: the file ends up holding only what is read from stream, copied in
            // 1024-byte chunks and flushed after each one. An IOException stops the copy silently
            // and leaves the partial contents.
            outputStream = new FileOutputStream(logFile);
            byte[] buffer = new byte[1024];
            int len = -1;
            while ((len = stream.read(buffer)) != -1) {
                if (len > 0) {
                    outputStream.write(buffer, 0, len);
                    outputStream.flush();
                }
            }
        } catch (IOException localIOException1) {
        } finally {
            try {
                if (outputStream != null) {
                    outputStream.close();
                }
            } catch (IOException localIOException2) {
            }

        }
    }

    /**
     * 保存Crash日志
     */
    private static boolean saveCrash(String crash) {
        // Null or empty text returns false without touching the file.
        if (TextUtils.isEmpty(crash)) {
            return false;
        }
        String path = logPath;
        FileOutputStream outputStream = null;
        try {
            File logFile = new File(path);
            if (!logFile.exists()) {
                logFile.createNewFile();
            }
            // Opening without append replaces the previous contents, so the file keeps only the
            // most recent crash.
            outputStream = new FileOutputStream(logFile);
            // UTF-8 matches the charset CrashInfo.parse reads with.
            byte[] contentBytes = crash.getBytes("utf-8");
            outputStream.write(contentBytes);
        } catch (IOException localIOException1) {
            return false;
        } finally {
            try {
                if (outputStream != null) {
                    outputStream.close();
                }
            } catch (IOException localIOException2) {
                // A failure while closing also reports false, even though the bytes were already
                // written.
                return false;
            }
        }

        return true;
    }

    /**
     * 加载Crash日志
     */
    public static CrashInfo loadCrashInfo() {
        String path = logPath;
        File logFile = new File(path);
        // Returns null when nothing exists at the path.
        if (!logFile.exists()) {
            return null;
        }

        CrashInfo crashInfo = CrashInfo.parse(logFile);
        // The file is deleted only after a successful parse, so an empty or unreadable log stays
        // on disk and returns null again on the next call.
        if (crashInfo != null) {
            new File(logPath).delete();
        }

        return crashInfo;
    }

    // --------------------------------------------------------------------------------------------
    // 用于记录logcat日志的线程
    static final class LogcatThread extends Thread {

        /**
         * 日志写入流
         */
        private FileOutputStream outputStream;

        /**
         * 构造器
         */
        public LogcatThread(final FileOutputStream stream) {
            super();

            this.outputStream = stream;
        }

        @Override
        public final void run() {
            try {
                // -s DEBUG silences every tag except DEBUG, and -v threadtime prefixes each line
                // with date, time, process ID, thread ID, priority and tag.
                final String[] commandLine = new String[]{"logcat", "-v", "threadtime", "-s", "DEBUG"};
                final Runtime runtime = Runtime.getRuntime();
                final Process process = runtime.exec(commandLine);
                final InputStream inputStream = process.getInputStream();
                // pipeToFile blocks this thread until logcat's output ends or a read or write
                // fails.
                this.pipeToFile(inputStream);
            } catch (final IOException e) {
                // pipeToFile never ran, so the stream it would have closed is closed here.
                try {
                    this.outputStream.close();
                } catch (final IOException e2) {
                }
                return;
            }
        }

        /**
         * 管道写入文件
         */
        private void pipeToFile(final InputStream stream) {
            // The shared stream is closed in finally, so once this method is entered it handles
            // the close on every path.
            FileOutputStream outputStream = null;
            try {
                outputStream = this.outputStream;

                final byte[] buffer = new byte[1024];
                int len = -1;
                while ((len = stream.read(buffer)) != -1) {
                    if (len > 0) {
                        outputStream.write(buffer, 0, len);
                        outputStream.flush();
                    }
                }
            } catch (IOException localIOException1) {
            } finally {
                try {
                    if (outputStream != null) {
                        outputStream.close();
                    }
                } catch (IOException localIOException2) {
                }
            }
        }
    }

    // --------------------------------------------------------------------------------------------
}

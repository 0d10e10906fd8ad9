package com.tm.sdk.diagnostics;

import com.tm.sdk.auth.BaseJob;
import com.tm.sdk.config.LogPolicy;
import com.tm.sdk.proxy.ProxyFacade;
import com.tm.sdk.scheduler.PeriodicTask;
import com.tm.sdk.scheduler.ScheduledTaskHandle;
import com.tm.sdk.utils.FileUtil;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * 日志上报
 * 每2秒上报一组日志
 */
public abstract class BaseLogReport extends PeriodicTask {
    /**
     * 源日志文件
     */
    private final String filePath;
    private static final String TAG = "BaseLogReport";
    private static final int NO_LIMIT = -1;
    private ScheduledTaskHandle taskHandle;    //日志上报定时器
    private int reportedNum = 0;    //已上报条数

    /**
     * 上报策略
     */
    protected LogPolicy settings;
    /**
     * 上报的具体任务导出类方法
     */
    protected abstract BaseJob buildPacket(byte[] data, boolean first);
    /**
     * 文件读取类
     */
    private final LogCursor cursor;
    public BaseLogReport(final String file) {
        this.filePath = file;
        // The policy is read once here. It must be assigned before the LogCursor is created,
        // because that constructor reads settings.getNum().
        this.settings = ProxyFacade.getConfig().getLogPolicy();
        this.cursor = new LogCursor();
    }

    private void setSettings(LogPolicy settings) {
        this.settings = settings;
    }

    public final void start() {
        // Resetting the count and moving the cursor to the file end means only lines appended
        // after start are reported.
        this.reportedNum = 0;
        this.cursor.resetToFileEnd();
        // Cancel any running timer before scheduling a new one, so that one report never has two
        // timers.
        stop();

        this.taskHandle = ProxyFacade.getScheduler().schedule(this);
    }

    public final boolean isStopped() {
        return this.taskHandle == null;
    }

    @Override
    protected final void doTask() {
        // A batch is sent only once it holds a full maxLines lines. A partial batch stays buffered
        // and keeps filling on the next run.
        if(this.cursor.fillBatch()) {
            byte[] batch;
            if(null != (batch = this.cursor.takeCompressed())) {
                // Only the first packet after start is flagged as first, because start zeroes
                // reportedNum.
                BaseJob packet = buildPacket(batch, this.reportedNum == 0);
                ProxyFacade.getJobExecutor().submit(packet);
            }

            // The count grows by getNum() per full batch, even when compression failed and nothing
            // was submitted. For example, with num 50 and totalNum 200, reporting stops after the
            // fourth batch.
            this.reportedNum += this.settings.getNum();
            if(this.reachedLimit()) {
                stop();
            }
        }
    }

    @Override
    protected final long getPeriod() {
        // Runs every 2000 ms, with no initial delay.
        return 2000;
    }

    @Override
    protected final long getInitialDelay() {
        return 0;
    }

    /**
     * 上报是否完成
     */
    private boolean reachedLimit() {
        // A totalNum of -1 means reporting never stops on its own.
        if(settings.getTotalNum() != NO_LIMIT && reportedNum >= settings.getTotalNum()) {
            return true;
        }
        return false;
    }

    public final void stop() {
        if(this.taskHandle != null) {
            this.taskHandle.cancel();
            this.taskHandle = null;
        }
    }

    /**
     * 文件读取类
     * 读取日志内容
     * 进行日志的压缩，得到gzip值
     */
    final class LogCursor {
        private long position;
        private int lineCount;
        private final StringBuffer buffer;
        private int maxLines = 0;
        public LogCursor() {
            this.position = 0;
            this.lineCount = 0;
            this.buffer = new StringBuffer();
            // maxLines is fixed when the cursor is built; later policy changes do not alter the
            // batch size.
            this.maxLines = BaseLogReport.this.settings.getNum();
        }

        /**
         * 计算源日志文件大小，初始化buffer
         */
        public final void resetToFileEnd() {
            RandomAccessFile raf = null;
            try {
                raf = new RandomAccessFile(BaseLogReport.this.filePath, "r");
                // If the file cannot be opened, position keeps its previous value, which is 0 the
                // first time.
                this.position = raf.length();
            } catch (FileNotFoundException e) {
            } catch (IOException e) {
            } finally {
                if(raf != null) {
                    try {
                        raf.close();
                    } catch (IOException e) {
                    }
                }
            }
            clearBuffer();
        }

        private void clearBuffer() {
            this.lineCount = 0;
            this.buffer.delete(0, this.buffer.length());
        }

        /**
         * Take the current batch data and compress to byte array.
         *
         * @return compressed data or null on error
         */
        public final byte[] takeCompressed() {
            byte[] compressed = null;

            try {
                // The buffer is cleared even when compression fails, so that batch is dropped and
                // null is returned. readLine gave one char per file byte, so ISO-8859-1 gives the
                // file's own bytes back.
                compressed = FileUtil.compress(this.buffer.toString().getBytes("ISO-8859-1"));
            } catch (Exception e) {
            }
            clearBuffer();

            return compressed;
        }

        /**
         * Read a batch of log data from the log file until either there's no more
         * data or reached the max number each log report can hold.
         *
         * @return true if reached max lines, false otherwise
         */
        public final boolean fillBatch() {
            RandomAccessFile raf = null;

            try {
                raf = new RandomAccessFile(BaseLogReport.this.filePath, "r");
                // position persists between runs, so each run resumes where the last one stopped
                // reading.
                raf.seek(this.position);
                String logLine;
                while(this.lineCount < maxLines && null != (logLine = raf.readLine())) {
                    // A last line with no terminator yet is still being written: it is read
                    // whole on a later run.
                    if (raf.getFilePointer() == this.position + logLine.length()) {
                        break;
                    }
                    this.buffer.append(logLine + "\n");
                    // The +1 accounts for the line terminator that readLine strips. For example, a
                    // 10-character line advances position by 11.
                    this.position += logLine.length() + 1;
                    ++this.lineCount;
                }

                // True only when the buffer holds exactly maxLines lines; running out of file data
                // gives false.
                return this.lineCount == maxLines;
            } catch (FileNotFoundException e) {
            } catch (IOException e) {
            } finally {
                if(raf != null) {
                    try {
                        raf.close();
                    } catch (IOException e) {
                    }
                }

            }

            // Reached only after an exception. Lines already buffered and the advanced position
            // are kept for the next run.
            return false;
        }
    }
}

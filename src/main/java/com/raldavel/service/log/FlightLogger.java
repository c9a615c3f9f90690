/*
 * Writes timestamped log lines to several text files. A default file, named through configure and
 * opened by openLogFile, lives in logDir and receives JSON lines from logJson, logCommand,
 * logReceivedFrameSize and logVersionInfo; before it opens, trimOldLogs deletes the oldest
 * 13-digit-named logs there. openAllWriters opens one file each for gRPC, captain, ctl, rn, Usb
 * and ability lines in a log/test folder on external storage, named by the current minute. Each
 * log method returns silently while its writer is null, and each writer flushes at most about once
 * per second, so recent lines can stay buffered until a later flush or close.
 */
package com.raldavel.service.log;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import com.raldavel.MainApplication;
import com.raldavel.utils.AppUtils;
import com.raldavel.utils.MediaFileUtils;
import com.zerozero.media.previewlibs.NativePreviewManager;

import com.google.gson.Gson;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

/**
 * Logs for connection, etc
 */
public class FlightLogger {
    private static final String TAG = FlightLogger.class.getSimpleName();
    /**
     * Created lazily by getInstance; the constructor fixes the default logDir.
     */
    private static FlightLogger instance = null;
    /**
     * Only a path is stored here, set by openAllWriters and handed out by getPreviewLogPath; this
     * class opens no writer for it.
     */
    private static String currentPreviewLogPath;

    public static FlightLogger getInstance() {
        if (instance == null) {
            instance = new FlightLogger();
        }
        return instance;
    }

    // The default logger
    private String fileName;
    /**
     * Millisecond time of the last flush; every such field starts at 0, so the first line logged
     * to each writer flushes at once.
     */
    private long defaultLastFlush;
    private PrintWriter defaultWriter;

    // Other loggers for USB/RN/Controller
    private String logDir;
    private long usbLastFlush;
    private PrintWriter usbWriter;

    private long rnLastFlush;
    private PrintWriter rnWriter;

    private long ctlLastFlush;
    private PrintWriter ctlWriter;

    private long grpcLastFlush;
    private PrintWriter grpcWriter;

    private long captainLastFlush;
    private PrintWriter captainWriter;

    private long abilityLastFlush;
    private PrintWriter abilityWriter;

    private int maxLogFiles = 20;


    private FlightLogger() {
        // The default directory ends with a slash because openLogFile appends fileName directly.
        logDir = MediaFileUtils.getRootPath() + "local/";
    }

    /**
     * Deletes the oldest logs so that fewer than maxLogFiles remain.
     */
    private void trimOldLogs() {
        // listLogFiles returns newest first, so deleting from the end of the array removes the
        // oldest files. Example: 22 logs with maxLogFiles 20 deletes 22 - 20 + 1 = 3, leaving 19,
        // and openLogFile then adds the twentieth.
        File[] logs = listLogFiles(logDir);
        if (logs != null && logs.length >= maxLogFiles) {
            int numOfFiles = logs.length;
            for (int i = 0; i < numOfFiles - maxLogFiles + 1; ++i) {
                File toDelete = logs[numOfFiles - i - 1];
                toDelete.delete();
            }
        }
    }

    private String getDateStamp() {
        // Minute resolution: writers opened twice within one minute get the same names, and since
        // createWriter appends, both runs share those files.
        SimpleDateFormat formatter = new SimpleDateFormat("MM-dd_HH:mm");
        Date date = new Date();
        return formatter.format(date);
    }

    private String getTimestamp() {
        // A new formatter per call, because SimpleDateFormat is not thread-safe and log calls may
        // come from several threads.
        SimpleDateFormat formatter = new SimpleDateFormat("MM-dd HH:mm:ss-SSS");
        Date date = new Date();
        return formatter.format(date);
    }

    private PrintWriter createWriter(String filePath) {
        if (TextUtils.isEmpty(filePath)) return null;
        try {
            // Append mode extends an existing file instead of truncating it; on an empty path or
            // an IOException the result is null and the matching log method writes nothing.
            FileWriter writer = new FileWriter(filePath, true);
            return new PrintWriter(new BufferedWriter(writer));
        } catch (IOException ioe) {
            Log.e(TAG, "Failed to create LogWriter with error: " + ioe.getMessage());
        }
        return null;
    }

    private static String getLogPath(String name) {
        String appName = AppUtils.getAppName();
        // The folder is the external storage root, then the app name, then log/test; it is created
        // if missing before the file name is appended.
        String logPath = Environment.getExternalStorageDirectory().getPath()
                + "/" + appName + "/log/" + "test" + "/";
        File path = new File(logPath);
        if (!path.exists()){
            path.mkdirs();
        }
        return logPath + name;
    }

    private File[] listLogFiles(final String dirPath) {
        File logDir = new File(dirPath);
        if (!TextUtils.isEmpty(dirPath) && logDir.exists()) {
            // Only names made of thirteen digits followed by a log extension are accepted, the
            // form openLogFile generates from currentTimeMillis; other files are never listed or
            // trimmed.
            File[] logs = logDir.listFiles((dir, name) -> dir.equals(logDir) && name.matches("\\d{13}+(.log)"));
            if (logs != null && logs.length >= 1) {
                // Sorted newest first by lastModified; an empty or missing folder yields null
                // rather than an empty array.
                Arrays.sort(logs, (o1, o2) -> Long.compare(o2.lastModified(), o1.lastModified()));
                return logs;
            }
        }
        return null;
    }

    /**
     * Config the log file path and name
     *
     * @param logPath customized log file path
     * @param fileName customized log file name
     */
    public void configure(String logPath, String fileName) {
        // fileName is replaced even with null or empty, in which case openLogFile generates one;
        // logDir changes only if the path exists, and it must end with a separator because it is
        // concatenated with the name.
        this.fileName = fileName;
        if (!TextUtils.isEmpty(logPath)) {
            File logFile = new File(logPath);
            if (logFile.exists()) {
                this.logDir = logPath;
            }
        }
    }

    public void openLogFile() {
        if (defaultWriter != null) {
            closeDefaultWriter();
        }

        // Remove old logs if needed
        trimOldLogs();

        if (TextUtils.isEmpty(fileName)) {
            // The generated name is kept in fileName, so a later openLogFile without configure
            // reopens the same file and appends to it.
            fileName = System.currentTimeMillis() + ".log";
        }

        String fullPath = logDir + fileName;
        defaultWriter = createWriter(fullPath);
    }

    public void logJson(String k, String v) {
        StringBuilder sb = new StringBuilder();
        sb.append("{\"");
        sb.append(k);
        sb.append("\":");
        sb.append("{\"time\":");
        sb.append("\"");
        sb.append(getTimestamp());
        sb.append("\"");
        sb.append(",");
        sb.append("\"timestamp\":");
        sb.append(System.currentTimeMillis());
        if (!TextUtils.isEmpty(v)) {
            sb.append(",");
            // v is inserted as-is after the timestamp, with "{ NativeMap" replaced by "\"info\"";
            // only one closing brace is appended here.
            String msg = v.replace("{ NativeMap", "\"info\"");
            sb.append(msg);
        }
        sb.append("}");
        logDefault(sb.toString());
    }

    public void logCommand(String command) {
        StringBuilder sb = new StringBuilder();
        sb.append("{\"");
        sb.append("Command");
        sb.append("\":");
        sb.append("{\"time\":");
        sb.append("\"");
        sb.append(getTimestamp());
        sb.append("\"");
        sb.append(",");
        sb.append("\"timestamp\":");
        sb.append(System.currentTimeMillis());
        sb.append(",");
        sb.append("\"funcName\":");
        // Produces one line of the form
        // {"Command":{"time":"...","timestamp":ms,"funcName":"command"}}.
        sb.append("\"").append(command).append("\"");
        sb.append("}");
        sb.append("}");
        logDefault(sb.toString());
    }

    private void closeWriter(PrintWriter w) {
        if (w == null) return;
        // Flushing first pushes out lines that the once-a-second rule was still holding back.
        w.flush();
        w.close();
    }

    public void closeDefaultWriter() {
        closeWriter(defaultWriter);
        defaultWriter = null;
    }

    public void logRn(String line) {
        if (rnWriter == null) return;
        // Each line gets a timestamp prefix; logUsb, logCtl, logCaptain, logGrpc and logAbility
        // repeat this same pattern.
        rnWriter.print(getTimestamp() + ": ");
        rnWriter.println(line);
        long curTime = System.currentTimeMillis();
        // A flush happens only when strictly more than 1000 ms have passed, so a line logged 900
        // ms after a flush waits for a later call or a close.
        if (curTime - rnLastFlush > 1000) {
            // Force log to be flushed every 1000 milliseconds
            rnLastFlush = curTime;
            rnWriter.flush();
        }
    }

    public void logUsb(String line) {
        if (usbWriter == null) return;
        usbWriter.print(getTimestamp() + ": ");
        usbWriter.println(line);
        long curTime = System.currentTimeMillis();
        if (curTime - usbLastFlush > 1000) {
            // Force log to be flushed every 1000 milliseconds
            usbLastFlush = curTime;
            usbWriter.flush();
        }
    }

    public void logCtl(String line) {
        if (ctlWriter == null) return;
        ctlWriter.print(getTimestamp() + ": ");
        ctlWriter.println(line);
        long curTime = System.currentTimeMillis();
        if (curTime - ctlLastFlush > 1000) {
            // Force log to be flushed every 1000 milliseconds
            ctlLastFlush = curTime;
            ctlWriter.flush();
        }
    }

    private String getTimeZoneName() {
        TimeZone timeZone = TimeZone.getDefault();
        // The short name of the default zone in its standard-time form, ignoring daylight saving.
        return timeZone.getDisplayName(false, TimeZone.SHORT);
    }

    public void logReceivedFrameSize(int frameSize) {
        StringBuilder sb = new StringBuilder();
        sb.append("{\"");
        sb.append("ReceivedFrameBufSize");
        sb.append("\":");
        sb.append("{\"time\":");
        sb.append("\"");
        sb.append(getTimestamp());
        sb.append("\"");
        sb.append(",");
        sb.append("\"timestamp\":");
        sb.append(System.currentTimeMillis());
        sb.append(",");
        sb.append("\"size\":").append(frameSize);
        sb.append("}");
        sb.append("}");
        logDefault(sb.toString());
    }

    public void logReceivedFrameSizeEntry(int size) {
        StringBuilder sb = new StringBuilder();
        sb.append("{\"");
        sb.append("ReceivedFrameBufSize");
        sb.append("\":");
        sb.append("{\"time\":");
        sb.append("\"");
        sb.append(getTimestamp());
        sb.append("\"");
        sb.append(",");
        sb.append("\"timestamp\":");
        sb.append(System.currentTimeMillis());
        sb.append(",");
        sb.append("\"size\":").append(size);
        sb.append("}");
        sb.append("}");
        // Same JSON as logReceivedFrameSize, but routed through logUsb, so it lands in the Usb
        // file behind a timestamp prefix and needs openAllWriters rather than openLogFile.
        logUsb(sb.toString());
    }

    public static String getPreviewLogPath() {
        return currentPreviewLogPath;
    }

    public void logCaptain(String line) {
        if (captainWriter == null) return;
        captainWriter.print(getTimestamp() + ": ");
        captainWriter.println(line);
        long curTime = System.currentTimeMillis();
        if (curTime - captainLastFlush > 1000) {
            // Force log to be flushed every 1000 milliseconds
            captainLastFlush = curTime;
            captainWriter.flush();
        }
    }

    public void logGrpc(String line) {
        if (grpcWriter == null) return;
        grpcWriter.print(getTimestamp() + ": ");
        grpcWriter.println(line);
        long curTime = System.currentTimeMillis();
        if (curTime - grpcLastFlush > 1000) {
            // Force log to be flushed every 1000 milliseconds
            grpcLastFlush = curTime;
            grpcWriter.flush();
        }
    }

    public List<LogFileInfo> listLogs(final String dir) {
        File[] logs = listLogFiles(dir);
        // Returns null, not an empty list, when dir has no matching logs; otherwise entries stay
        // newest first.
        if (logs == null || logs.length < 1) return null;

        List<LogFileInfo> result = new ArrayList<>();
        for (File f : logs) {
            LogFileInfo i = new LogFileInfo();
            i.setFileName(f.getName());
            i.setFilePath(f.getAbsolutePath());
            i.setLastModified(f.lastModified());
            i.setFileSize(f.length());
            result.add(i);
        }
        return result;
    }


    public void logVersionInfo(String hoverSN, String ipkVersion) {
        // Flight version info in json
        if (defaultWriter == null) return;

        PackageManager packageManager = MainApplication.getInstance().getPackageManager();
        try {
            PackageInfo packageInfo = packageManager.getPackageInfo(
                    MainApplication.getInstance().getPackageName(), PackageManager.GET_ACTIVITIES);
            LogVersionInfo verInfo = new LogVersionInfo();
            verInfo.setVersionName(packageInfo.versionName);
            verInfo.setVersionCode(packageInfo.versionCode);
            verInfo.setOsVersion(Build.VERSION.RELEASE + "__" + Build.VERSION.SDK_INT);
            verInfo.setManufacturer(Build.MANUFACTURER);
            verInfo.setModel(Build.MODEL);
            verInfo.setCpuABI(Build.CPU_ABI);
            verInfo.setHoverSN(hoverSN);
            verInfo.setIpkVersion(ipkVersion);
            verInfo.setTimeZone(getTimeZoneName());
            String json = new Gson().toJson(verInfo);
            defaultWriter.println("{\"versionInfo\":" + json + "}");
            defaultWriter.flush();
        } catch (PackageManager.NameNotFoundException nfe) {
            Log.e(TAG, "Failed to write version info into file");
        }

    }

    public void openAllWriters() {
        // All six names and the preview path share one date stamp per minute, so see getDateStamp
        // for reopening within the same minute.
        grpcWriter = createWriter(getLogPath(
                "gRPC_" + getDateStamp() + ".log"));
        captainWriter = createWriter(getLogPath(
                "captain_" + getDateStamp() + ".log"));
        ctlWriter = createWriter(getLogPath(
                "ctl_" + getDateStamp() + ".log"));
        rnWriter = createWriter(getLogPath(
                "rn_" + getDateStamp() + ".log"));
        usbWriter = createWriter(getLogPath(
                "Usb_" + getDateStamp() + ".log"));
        abilityWriter = createWriter(getLogPath(
                "ability_" + getDateStamp() + ".log"));
        currentPreviewLogPath = getLogPath(
                "preview_" + getDateStamp() + ".log");
    }

    public void closeAllWriters() {
        // These fields keep their closed writers, unlike closeDefaultWriter, which nulls its
        // field; PrintWriter ignores writes after close without throwing, so later log calls write
        // nothing.
        closeWriter(grpcWriter);
        closeWriter(captainWriter);
        closeWriter(ctlWriter);
        closeWriter(rnWriter);
        closeWriter(usbWriter);
        closeWriter(abilityWriter);
        NativePreviewManager.getInstance().closeLogFile();
    }

    public void logAbility(String line) {
        if (abilityWriter == null) return;
        abilityWriter.print(getTimestamp() + ": ");
        abilityWriter.println(line);
        long curTime = System.currentTimeMillis();
        if (curTime - abilityLastFlush > 1000) {
            // Force log to be flushed every 1000 milliseconds
            abilityLastFlush = curTime;
            abilityWriter.flush();
        }
    }

    /**
     * log line to the default writer
     *
     * @param line log content
     */
    public void logDefault(String line) {
        if (defaultWriter == null) return;
        // No timestamp prefix is added here, because the JSON builders carry their own time
        // fields.
        defaultWriter.println(line);
        long curTime = System.currentTimeMillis();
        if (curTime - defaultLastFlush > 1000) {
            // Force log to be flushed every 1000 milliseconds
            defaultLastFlush = curTime;
            defaultWriter.flush();
        }
    }

}

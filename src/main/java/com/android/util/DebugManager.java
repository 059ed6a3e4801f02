/*
 * Appends debug text to a daily log file on external storage and can capture a recent crash from
 * the system log. println is the entry point for ordinary messages: when bDebug is set it echoes
 * tag and word to standard output and passes the line to writeDebug. writeDebug opens
 * log/<yyyyMMdd>.txt under AndroidUtil.getRoot in append mode, writes one GBK-encoded line and
 * closes the stream, swallowing every failure. catchLogError dumps the error lines of
 * AndroidRuntime from logcat, keeps them only when they mention an exception and this package,
 * clears logcat, then hands the result to writeDebug.
 */
package com.android.util;

import android.content.Context;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;

public class DebugManager {
	/**
	 * Date part of the log file name, so all messages of one day go into one file.
	 */
	private static final SimpleDateFormat	mSdf			= new SimpleDateFormat("yyyyMMdd");		// 文件名格式
	/**
	 * Timestamp prefix, used only when writeDebug is called with showTime true.
	 */
	private static final SimpleDateFormat	mSdfLog			= new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.S");	// 记录的时间
	/**
	 * Relative path, resolved against the external storage root (AndroidUtil.getRoot), since an
	 * app's working directory is the read-only root.
	 */
	private static final String				LOG_FILE_PATH	= "log/";								// 日志文件路径
	/**
	 * Public switch; false turns off both println and catchLogError.
	 */
	public static boolean bDebug=true;
	/**
	 * 调试
	 * @param tag
	 * @param word
	 */
	public static void println(String tag, String word){
		if(bDebug){
			StringBuilder sb = new StringBuilder();
			sb.append(tag).append(" ").append(word);
			System.out.println(sb.toString());
			writeDebug(sb.toString(), false);
		}
	}
	/**
	 * 写入日志
	 * @param word
	 * @param showTime
	 */
	private static synchronized void writeDebug(String word, boolean showTime) {
		// The method is synchronized on the class, so concurrent callers append whole lines one
		// after another and the two shared SimpleDateFormat instances are never used at the same
		// time here.
		OutputStream os = null;
		// One timestamp is taken at the start so that the file name and the optional time prefix
		// agree.
		long t1 = System.currentTimeMillis();
		try {
			File dir = new File(AndroidUtil.getRoot(), LOG_FILE_PATH);
			if (!dir.exists() || !dir.isDirectory()) {
				dir.mkdirs();
			}
			StringBuilder sbPath = new StringBuilder();
			sbPath.append(dir.getAbsolutePath()).append(File.separator).append(mSdf.format(t1)).append(".txt");
			File file = new File(sbPath.toString());
			// true opens the file in append mode, keeping earlier lines of the same day.
			os = new FileOutputStream(file, true);
			StringBuilder sb = new StringBuilder();
			if(showTime)
				sb.append(mSdfLog.format(t1)).append(" ");
			sb.append(word).append("\n");
			// Encoded as GBK, so Chinese text reads correctly only in a viewer that uses that
			// charset.
			os.write(sb.toString().getBytes("GBK"));
		} catch (Exception e) {

		} finally {
			try {
				if (os != null) {
					os.close();
				}
			} catch (IOException e) {

			}
		}
	}

	/**
	 * 写入日志 apk崩溃的错误日志
	 * 
	 * @param context
	 */
	public static void catchLogError(Context context) {
		// 获得原始的log
		if (!bDebug)
			return;
		// Stays empty unless a matching crash is found; the empty string is still written, which
		// adds a blank line.
		String showStr = "";
		try {
			String pkgName = context.getPackageName();
			String originLog = "";
			boolean bException = false;
			boolean bCurPkgName = false;
			ArrayList<String> commandLine = new ArrayList<String>();
			// Builds logcat -d -v time -s AndroidRuntime:E: dump the current buffer and exit,
			// prefix each line with its time, and keep only error-level AndroidRuntime lines.
			commandLine.add("logcat");
			commandLine.add("-d");
			commandLine.add("-v");
			commandLine.add("time");
			commandLine.add("-s");
			commandLine.add("AndroidRuntime:E");
			Process process = Runtime.getRuntime().exec(commandLine.toArray(new String[commandLine.size()]));
			BufferedReader bufferedReader = new BufferedReader(
					new InputStreamReader(process.getInputStream()), 1024);
			String line = bufferedReader.readLine();
			while (line != null) {
				// Lines containing "thread attach failed" are left out of the text but are still
				// checked for the two conditions below.
				if (line.indexOf("thread attach failed") < 0) originLog += line + '\n';
				if (!bException && line.toLowerCase().indexOf("exception") >= 0) bException = true;
				if (!bCurPkgName && line.indexOf(pkgName) >= 0) bCurPkgName = true;
				line = bufferedReader.readLine();
			}
			bufferedReader.close();
			// Ends the logcat child process; the logcat -c call that follows clears the buffer so
			// the next call does not report the same crash again.
			process.destroy();

			// Requires some line to contain "exception" in any case and some line to contain this
			// package name; the two can come from different lines.
			if (originLog.length() > 0 && bException && bCurPkgName) {
				showStr = originLog;
			}
			// 清掉当前的log
			Runtime.getRuntime().exec("logcat -c").waitFor();
		} catch (Exception e) {
		}
		// 把值写到日志文件中
		writeDebug(showStr, false);
	}
}

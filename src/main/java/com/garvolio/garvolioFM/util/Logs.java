/*
 * Buffers log lines in memory and appends them to one timestamped file on a background thread.
 * wirteLog gathers up to 50 lines per batch. When a batch is full it moves to list and sends
 * STARTWRITING to mHandler, and quitLog does the same for a partial batch. The handler starts a
 * thread that writes list's first entry and replies ENDWRITING. On that reply the handler removes
 * the entry and either starts the next write or returns to idle, so batches reach the file in
 * order, one thread at a time.
 */
package com.garvolio.garvolioFM.util;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.garvolio.garvolioFM.config.Preferences;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * 主要处理日志文件的操作。
 */
public class Logs {
	/**
	 * Example: after 50 lines sit in sb, the 51st line pushes those 50 to list as one string and
	 * starts a new batch with itself.
	 */
	private static final int PreCount = 50 ;
	/**
	 * These values serve both as mHandler message codes and as values of state. STARTWRITING means
	 * no write thread is running; ENDWRITING means one is.
	 */
	private static final int STARTWRITING = 0;
	private static final int ENDWRITING = 1;
	private static Logs logs = null;
	private int state = STARTWRITING;
	/**
	 * The number of lines in sb. It is above zero only while sb holds text, which quitLog relies
	 * on.
	 */
	private static int count = 0;
	
	private static ArrayList<String> list = null;
	private static StringBuffer sb = null;
	public static String lgName = null;
	public static File logFile = null;
	
	private Logs(){
		makeLogFilename();
	}
	
	/**
	 * The first caller's thread needs a Looper, because mHandler is built with the no-argument
	 * Handler constructor and binds to that thread.
	 */
	public static synchronized Logs getInstance(){
		if( logs == null){
			logs = new Logs();
		}
		return logs;
	}
	
	/**
	 * Lets lines below the 50-line threshold reach the file. It does nothing when no line has
	 * arrived since the last full batch.
	 */
	public synchronized void quitLog(){
		if( count > 0){
			if( list == null){
				if(list == null){
					list = new ArrayList<String>();
				}
			}
			list.add(sb.toString());
			mHandler.sendEmptyMessage(STARTWRITING);
		}
	}
	
	public synchronized void wirteLog(String log){
		if( count < PreCount){
			count++;
			if( sb != null){
				sb.append("\n").append(log);
			}else{
				sb = new StringBuffer();
				sb.append(log);
			}
		}else{
			// Reset to 1, not 0, because the incoming line becomes the first line of the new
			// batch.
			count = 1;
			if(list == null){
				list = new ArrayList<String>();
			}
			list.add(sb.toString());
			sb = new StringBuffer();
			sb.append(log);
			mHandler.sendEmptyMessage(STARTWRITING);
		}
	}
	
	/**
	 * 得到日志文件的路径,文件不存在时创建日志文件.
	 * 
	 * @return the absolute path of the log file; null if it could not be created. 
	 */
	public static String makeLogFilename() {
		String name = null;
		// Creates a file only when none is remembered or the remembered one no longer exists;
		// otherwise it reuses the current path.
		if (logFile == null || !logFile.exists()) {
			SimpleDateFormat simpleFormat = new SimpleDateFormat("yyyyMMdd-HHmmss");

			FileOutputStream fos = null;
			try {
				String filename = "writelogcat-";
				Date date = new Date();
				filename += simpleFormat.format(date) + ".log";
				// Names follow writelogcat-yyyyMMdd-HHmmss.log, so two calls within the same
				// second resolve to the same file.
				lgName = Preferences.defaultSavePath + "/" + filename;

				Log.d("makeLogFilename", "witelog file:" + lgName);

				logFile = new File(lgName);
				if (!logFile.exists()) {
					logFile.createNewFile();
				}
				name = logFile.getAbsolutePath();
				return name;
			} catch (IOException e) {
				e.printStackTrace();
				// Clearing logFile makes the next call try again instead of returning a stale
				// file.
				logFile = null;
			} finally {
				if (fos != null) {
					try {
						fos.close();
					} catch (IOException e) {
					}
					fos = null;
				}
			}
		} else {
			name = logFile.getAbsolutePath();
		}
		return name;
	}
	
	/**
	 * fileName is opened on its own, so it must be a full path; path only makes sure the directory
	 * exists. Text is appended using the platform default charset.
	 */
	public static void wirteFile(String path, String fileName, String text) {
		File sdcardDir = new File(path);
		File readFile = new File(fileName);
		if (!sdcardDir.exists() ) {
			boolean b = sdcardDir.mkdirs();
			if (b == false) {
				return;
			}
		}
		if (readFile.exists() == false) {
			try {
				readFile.createNewFile();
			} catch (IOException ex) {
				ex.printStackTrace();
			}
		}
		FileOutputStream fos = null;
		try {
			fos = new FileOutputStream(readFile,true);
			fos.write(text.getBytes(),0,text.getBytes().length);
			fos.flush();
		} catch (IOException ex) {
			ex.printStackTrace();
		} finally{
			if( fos != null){
				try{
					fos.close();
				}catch(Exception e){
					
				}
				fos = null;
			}
		}
	}

	/**
	 * Each batch gets a new thread. The entry is removed only when the ENDWRITING reply reaches
	 * the handler, never here.
	 */
	private Runnable writeTask = new Runnable() {
		
		@Override
		public void run() {
			Looper.prepare();
			try{
				if( lgName != null && list != null && list.size() > 0){
					wirteFile(Preferences.defaultSavePath,lgName,list.get(0));
					mHandler.sendEmptyMessage(ENDWRITING);
				}
			}catch(Exception e){
				e.printStackTrace();
			}
				
			Looper.myLooper().quit();
			Looper.loop();
		}
	};
	
	/**
	 * All changes to state happen on the handler's thread. A write thread starts only from idle or
	 * right after the previous one reported back, so at most one write runs at a time.
	 */
	private Handler mHandler = new Handler(){
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case STARTWRITING:
				if( state == STARTWRITING){
					state = ENDWRITING;
					new Thread(writeTask).start();
				}
				break;
			case ENDWRITING:
				if( list != null){
					// Locked on the same monitor as wirteLog and quitLog, which add to list from
					// other threads.
					synchronized (Logs.this) {
						list.remove(0);
					}
					if( list.size() > 0){
						state = ENDWRITING;
						new Thread(writeTask).start();
					}else{
						state = STARTWRITING;
					}
				}else{
					state = STARTWRITING;
				}
				break;
			default:
				break;
			}
		};
	};
}

/*
 * Copies logcat output into files on one background thread, which feeds two outputs: a cache log
 * meant for upload and a debug log kept under a "log" folder. startLog and startDebug each open
 * their own output on the shared LogDumper, and each starts the thread only if the other mode is
 * not already running it. stopLog and stopDebug stop the thread only when the other mode is off.
 * Call prepareCacheLogDir and prepareFilesLogDir first, because they set the static directories
 * the dumper writes into. reportLog uploads the cache file named by logFilePath, and deleteLog
 * removes it.
 */
package com.galtenor.kxqp.gs.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;

import com.galtenor.kxqp.GameUtil;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

public class LogcatHelper {

	/**
	 * When true, run() clears the existing logcat buffer with "logcat -c" before reading, so the
	 * files start from the moment collection begins.
	 */
	public static boolean debugEnabled = true; //为true时开始前先清除原有日志

	private Context context;
	/**
	 * Created once, by the first getInstance call; contexts passed to later calls are ignored.
	 */
	private static LogcatHelper instance; // 一个静态实例，下面即将用到
	private int pid; // PID
	private static String packageName;

	private LogDumper dumper = null; // 实际操作LogCat并记录到文件的工具类；

	private static String logDir; //用于存放缓存的log（上传到服务器）
	private static String filesLogDir; //用于存放log到files目录下（用于调试，不上传到服务器）
	private static boolean cacheLogging; //是否缓存日志
	/**
	 * Volatile because the dumper thread reads it inside its loop while startDebug and stopDebug
	 * change it from the caller's thread.
	 */
	private static volatile boolean debugMode; //是否处于调试模式

	/**
	 * 10 * 60 * 1000 = 600000 ms, counted from startTime, which only startLog sets.
	 */
	private long logTimeout = 10 * 60 * 1000; // 非调试模式下最多收集10分钟
	private static long startTime; //开始记录时间

	private String logFilePath = null;

	private LogcatHelper(Context context) {
		this.context = context;
		pid = android.os.Process.myPid();
	}

	/**
	 * Not synchronized; packageName is set only together with the first instance.
	 */
	public static LogcatHelper getInstance(Context context) {
		if (instance == null) {
			instance = new LogcatHelper(context);
			packageName = context.getPackageName();
		}
		return instance;
	}

	/**
	 * 准备缓存日志目录
     * @return true:准备成功
     */
	public boolean prepareCacheLogDir(Context context) {
		// Both branches end in a "log" subfolder; if anything already exists at that path, true is
		// returned without further checks.
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			logDir = context.getExternalCacheDir() + File.separator + "log";
		} else {
			logDir = context.getCacheDir() + File.separator + "log";
		}

		File logDirFile = new File(logDir);
		if(!logDirFile.exists()) {
			return logDirFile.mkdirs();
		}

		return true;
	}

	/**
	 * 准备调试日志目录（优先外部存储）
     * @return true:准备成功
     */
	public boolean prepareFilesLogDir(Context context) {
		// With external storage mounted, the debug log goes to a "log" folder at the storage root;
		// otherwise it goes under the app's files directory.
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			filesLogDir = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "log";
		} else {
			filesLogDir = context.getFilesDir().getAbsolutePath() + File.separator + "log";
		}

		File dirDebug = new File(filesLogDir);
		if(dirDebug.exists() && dirDebug.isDirectory()) {
			return true;
		}

		return dirDebug.mkdirs();
	}

	//开始到外部存储调试
	public void startDebug() {
		if(debugMode) {
			return;
		}

		debugMode = true;
		// A new dumper is needed when none exists, or when the cache run's thread has already
		// ended, since a Java Thread cannot be started twice. debugMode is set just before this,
		// so the constructor picks the threadtime format.
		if (dumper == null || (cacheLogging && !dumper.isAlive())) {
			dumper = new LogDumper(String.valueOf(pid), filesLogDir);
		}

		//调试模式只打开日志到文件，不需要重新创建logcat进行
		dumper.openFiles(null, filesLogDir);

		//只有不在收集中时才收集
		if(!cacheLogging || !dumper.isAlive()) {
			dumper.start();
		}
	}

	//结束debug模式
	public void stopDebug() {
		// If cache logging still uses the thread, it keeps running and only stops writing debug
		// output once it sees debugMode false. The debug stream stays open until the thread ends.
		if (dumper != null) {
			//如果不在收集log时才结束
			if(!cacheLogging) {
				dumper.stopDumping();
				dumper = null;
			}

			debugMode = false;
		}
	}

	//开始收集日志
	public void startLog() {
		if(cacheLogging) {
			return;
		}

		// Reference point for the timeout in run(). For example, with a start at T, the non-debug
		// loop quits at the first read after data was last written at or beyond T+600000 ms.
		startTime = System.currentTimeMillis();
		cacheLogging = true;

		// A dumper made by startDebug is reused, and openFiles adds the cache stream to it.
		if (dumper == null) {
			dumper = new LogDumper(String.valueOf(pid), logDir);
		}
		dumper.openFiles(logDir, null);

		//只有不在调试中时才收集
		if(!debugMode) {
			dumper.start();
		}
	}

	//结束
	public void stopLog() {
		// While debugging is on, the thread keeps writing to the open cache stream until it ends,
		// so the cache file can keep growing after this call.
		if (dumper != null) {
			//如果不在debug
			if(!debugMode) {
				dumper.stopDumping();
				dumper = null;
			}

			cacheLogging = false;
		}
	}

	//删除本地log
	public void deleteLog() {
		// openFiles sets logFilePath and reportLog clears it, so after an upload attempt this
		// returns without deleting.
		if(logFilePath == null || logFilePath.length() == 0) {
			return;
		}

		File logFile = new File(logFilePath);
		Log.d("LogcatHelper", "LogcatHelper/deleteLog:thread(" + Thread.currentThread().getName()
				+ ") logFile(" + logFile.getAbsolutePath() + ")");
		if(logFile.exists()) {
			logFile.delete();
		}
	}

	/**
	 * 新建log name，用于保存
     */
	private String buildLogFileName(Context context) {
		// If reading the metadata throws (for example on a null bundle), the prefix stays empty
		// and the name is just the timestamp. With MainChId 10, SubChId 2 and version code 300,
		// the name is "10_2_GMS_300_" + time in yyyy_MM_dd_HH_mm_ss + ".txt".
		String prefix = "";
		try {
			String pkgName = context.getPackageName();
			Bundle bundle = PackageManagerHelper.getInstance(context).getNativeApplicationInfo(pkgName, PackageManager.GET_META_DATA).metaData;
			int mainChId = bundle.getInt("MainChId");
			int subChId = bundle.getInt("SubChId");
			prefix = mainChId + "_" + subChId + "_GMS" + "_" + GameUtil.getApkVersionCode(context) + "_";
		} catch (Exception e) {
			e.printStackTrace();
		}
		String dateTime = new SimpleDateFormat("yyyy_MM_dd_HH_mm_ss").format(new Date(System.currentTimeMillis()));
		return prefix + dateTime + ".txt";
	}

	/**
	 * Used in the debug file name, so each calendar day has one debug file that is appended to
	 * across runs.
	 */
	public static String getDateString() {
		return new SimpleDateFormat("yyyy-MM-dd").format(new Date(System.currentTimeMillis()));
	}

	private class LogDumper extends Thread {

		private Process logcatProcess;
		private BufferedInputStream logStream = null;
		/**
		 * Volatile because stopDumping runs on another thread; the loop checks it before each
		 * blocking read and again after it.
		 */
		private volatile boolean running = true;
		private String processId;
		String logcatCmd = null;
		private FileOutputStream logFileStream = null;
		/**
		 * Volatile because openFiles may set it from the caller's thread while run() is already
		 * writing.
		 */
		private volatile FileOutputStream debugFileStream = null;

		LogDumper(String pid, String dir) {
			this.processId = pid;

			// The format is fixed once, here, from debugMode at construction time.
			if (debugMode) { //-v threadtime
				this.logcatCmd = "logcat -v threadtime";
			} else {
				this.logcatCmd = "logcat";
			}

			Log.d("LogcatHelper", "LogDumper cmds: " + logcatCmd);
		}

		/**
		 * 打开文件输出流。
		 * @param logFileDir log文件存储的目录。当打开log文件（上传到服务器的log）该参数不为null.
		 * @param debugDir debug文件存储的目录。当打开debug文件（调试用的log）该参数不为null.
         */
		void openFiles(String logFileDir, String debugDir) {
			// Each stream is opened at most once per dumper. If opening fails, the stream stays
			// null and run() skips that output, but logFilePath is still set.
			if(logFileDir != null && logFileStream == null) {
				logFilePath = logFileDir + File.separator + buildLogFileName(context);
				try {
					logFileStream = new FileOutputStream(new File(logFilePath));
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			if(debugDir != null && debugFileStream == null) {
				try {
					Log.d("LogcatHelper", "initFile dirDebug: " + debugDir + "/" + getDateString());
					// Opened in append mode, named "Log-" + date + package name + ".log".
					debugFileStream = new FileOutputStream(new File(debugDir, "Log-" + getDateString() + context.getPackageName() + ".log"), true);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}

		void stopDumping() {
			running = false;
		}

		@Override
		public void run() {
			try {
                // These helper commands are started without waiting for them to finish.
                if(debugEnabled) {
                    //清除原有日志，方便调试
                    Runtime.getRuntime().exec("logcat -c");
                }

				//设置日志的接收缓冲大小为16M
				Runtime.getRuntime().exec("logcat -G 16M");
				logcatProcess = Runtime.getRuntime().exec(logcatCmd);

				logStream = new BufferedInputStream(logcatProcess.getInputStream(), 8 * 1024);

				int avaiable = 0;
				int unit = 4096;
				int readBytes = 0;
				long lastLogTime = System.currentTimeMillis();

                // The header is a start banner followed by four JSON fragments, each wrapped in
                // braces, written before any log data.
                if(logFileStream != null) {
                    logFileStream.write("\n\n=================================================================== start ==================================================================\n\n".getBytes());
                    logFileStream.write(("{" + ApiParamBuilder.getCommonParamsJson(context) + "}").getBytes());
                    logFileStream.write("\n\n".getBytes());
                    logFileStream.write(("{" + ApiParamBuilder.getDeviceAbiInfoJson(context) + "}").getBytes());
                    logFileStream.write("\n\n".getBytes());
                    logFileStream.write(("{" + ApiParamBuilder.getNativeFlagsJson(context) + "}").getBytes());
                    logFileStream.write("\n\n".getBytes());
                    logFileStream.write(("{" + ApiParamBuilder.getIsYunosJson() + "}").getBytes());
                    logFileStream.write("\n\n".getBytes());
                }

				if(debugFileStream != null) {
                    debugFileStream.write("\n\n=================================================================== start d ==================================================================\n\n".getBytes());
                    debugFileStream.write(("{" + ApiParamBuilder.getCommonParamsJson(context) + "}").getBytes());
                    debugFileStream.write("\n\n".getBytes());
                    debugFileStream.write(("{" + ApiParamBuilder.getDeviceAbiInfoJson(context) + "}").getBytes());
                    debugFileStream.write("\n\n".getBytes());
                    debugFileStream.write(("{" + ApiParamBuilder.getNativeFlagsJson(context) + "}").getBytes());
                    debugFileStream.write("\n\n".getBytes());
                    debugFileStream.write(("{" + ApiParamBuilder.getIsYunosJson() + "}").getBytes());
                    debugFileStream.write("\n\n".getBytes());
                }

				byte[] data = new byte[unit];

				while (true) {
					if (!running) {
						break;
					}

					// Blocks until logcat produces output or its stream ends.
					readBytes = logStream.read(data, 0, unit);

					//非调试模式下，日志读完或收集时间超过时限时跳出
					if((readBytes == -1 || lastLogTime - startTime >= logTimeout) && !debugMode) {
						break;
					}

					// running may have been cleared during the blocking read; in that case control
					// falls through to the drain loop below.
					if (running) {
						if(readBytes != -1 && readBytes != 0) {
							//=====将日志写入文件====
							try {
								if(logFileStream != null) {
									logFileStream.write(data, 0, readBytes);
								}
							} catch (Exception e) {
								e.printStackTrace();
							}

							//进行调试时才打开
							try {
								if(debugMode) {
									if(debugFileStream != null) {
										debugFileStream.write(data, 0, readBytes);

										//暂无新日志时稍等
										if(logStream.available() <= 0) {
											Thread.sleep(1000);
											avaiable = logStream.available();
										}
									}
								}
							} catch (Exception e) {
								e.printStackTrace();
							}

							// Refreshed only after data arrives, so the timeout check compares
							// against the last read that returned data.
							lastLogTime = System.currentTimeMillis();
							continue;
						}

						//调试时若logcat进程已退出（可能是冻屏导致logcat被杀），那么尝试重新打开日志
						try {
							// Reached only in debug mode with a read of -1 or 0. Exit is detected
							// by the Process toString text containing "hasExited=true"; logcat is
							// then cleared and relaunched, and reading continues from the new
							// stream.
							if(debugMode && debugFileStream != null) {
								String processState = "" + logcatProcess;
								if(processState != null && processState.contains("hasExited=true") && readBytes == -1) {
									try {
										IoUtil.close(logStream);
										if(logcatProcess != null) {
											logcatProcess.destroy();
										}
									} catch (Exception ignored) {
									}

									Runtime.getRuntime().exec("logcat -c");
									Thread.sleep(500);

									logcatProcess = Runtime.getRuntime().exec(logcatCmd);
									logStream = new BufferedInputStream(logcatProcess.getInputStream(), 8 * 1024);
									Thread.sleep(500);
								}
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
						continue;
					}

					//======已停止时，以防日志没读完，则接续读========
					while(readBytes > 0) {
						try {
							if(logFileStream != null) {
								logFileStream.write(data, 0, readBytes);
							}
						} catch (Exception e) {
							e.printStackTrace();
						}

						try {
							if(debugMode) {
								if(debugFileStream != null) {
									debugFileStream.write(data, 0, readBytes);
								}
							}
						} catch (Exception e) {
							e.printStackTrace();
						}

						avaiable = logStream.available();
						if(avaiable > 0) {
							readBytes = logStream.read(data, 0, avaiable >= unit ? unit : avaiable);
						} else {
							readBytes = 0;
						}
					}
					break;
				}

				// Only the cache file gets the end banner.
				if(logFileStream != null) {
					logFileStream.write("\n\n=================================================================== e n d ===========================================\n\n".getBytes());
				}
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				// The process is always destroyed and all three streams closed here, so an ended
				// dumper cannot be reused; callers drop it and create a new one.
				if (logcatProcess != null) {
					logcatProcess.destroy();
					logcatProcess = null;
				}
				IoUtil.close(logStream);
				IoUtil.close(logFileStream);
				IoUtil.close(debugFileStream);
			}
		}
	}

	/**
	 * 发起log上传
     */
	public void reportLog(Context context) {
		// Returns when no cache file was opened or when it has already been reported.
		if (logFilePath == null) {
			return;
		}
		Log.d("LogcatHelper", "LogcatHelper/reportLog:thread(" + Thread.currentThread().getName() + ")");

		String url = ServerUrls.logHost + "gmslog.php";
		StringBuilder urlBuilder = new StringBuilder(url);

		try {
			// URLEncoder turns spaces into "+", so they are rewritten as "%20"; for example, model
			// "Mi 9" becomes "Mi%209".
			urlBuilder.append("?&brand=" + URLEncoder.encode(Build.BRAND, "UTF-8").replaceAll("\\+", "%20"))
					.append("&manufacturer=" + URLEncoder.encode(Build.MANUFACTURER, "UTF-8").replaceAll("\\+", "%20"))
					.append("&model=" + URLEncoder.encode(Build.MODEL, "UTF-8").replaceAll("\\+", "%20"));

			urlBuilder.append("&plugininstall=yes");
		} catch (Exception e) {
			e.printStackTrace();
		}

		File file = null;

		try {
			file = new File(logFilePath);
			// Cleared before the existence check, so each file is reported at most once and a
			// later deleteLog finds no path.
			logFilePath = null;
			if (!file.exists()) {
				Log.d("LogcatHelper", "LogcatHelper/reportLog:thread(" + Thread.currentThread().getName()
						+ ") file(" + file.getAbsolutePath() + ") not exist");
				return;
			}

            HashMap<String, File> fileMap = new HashMap<>();
            fileMap.put(file.getName(), file);
			FileUploader.UploadResult result = FileUploader.upload(urlBuilder.toString(), null, fileMap);
			// A result code of 1 counts as success; either way the outcome is only logged and the
			// file stays on disk.
			if (result.code == 1) {
				Log.d("LogcatHelper", "LogcatHelper/reportLog:thread(" + Thread.currentThread().getName()
						+ ") filePath(" + file.getAbsolutePath() + ") success");
			} else {
				Log.d("LogcatHelper", "LogcatHelper/reportLog:thread(" + Thread.currentThread().getName()
						+ ") filePath(" + file.getAbsolutePath() + ") fail msg(" + result.msg + ")");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * start, stop, upload, uploadLog and clear are shorter names for the methods above.
	 */
	public void start() {
		startLog();
	}

	public void stop() {
		stopLog();
	}

	public void upload(Context context) {
		reportLog(context);
	}

	public void uploadLog(Context context) {
		reportLog(context);
	}

	public void clear() {
		deleteLog();
	}
}

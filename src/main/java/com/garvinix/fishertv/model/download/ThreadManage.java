/*
 * Two static maps shared across the whole process: the download models, and the thread running
 * each one. ConcurrentHashMap lets the UI and the worker threads use them at the same time.
 */
package com.garvinix.fishertv.model.download;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The downloads and their threads, keyed id + "_" + type; used from the UI and the download
 * threads.
 */
public class ThreadManage {
	public static Map<String, YouKuVideoDownloadModel> downloadMap = new ConcurrentHashMap<String, YouKuVideoDownloadModel>();
	public static Map<String, Thread> threadMap = new ConcurrentHashMap<String, Thread>();
}

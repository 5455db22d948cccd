/*
 * A download's state, shared by reference between ThreadManage.downloadMap, the list and the
 * worker thread. The volatile fields make a write from one thread visible to the others without
 * locking.
 */
package com.garvinix.fishertv.model.download;

import java.util.List;

/**
 * 优酷视频下载 (table video). statue: 1 downloading, 2 paused, 3 failed, 4 done, else waiting.
 * statue, downloadlength and isrun are shared between the list and the download thread.
 */
public class YouKuVideoDownloadModel {
	public String id;
	public int type;
	public String name;
	public volatile int statue;
	public String PublishDate;
	public int totalseconds;
	/** Local path of the saved thumbnail. */
	public String imageurl;
	public long TotalSize;
	/** Root folder of all downloads; the video's own files are in GetDirPath(). */
	public String savepath;
	public List<YouKuVideoDownloadFileModel> videoFileList;
	/** Bytes on disk so far; not stored in the database. */
	public volatile long downloadlength;
	/** True while a download thread runs for this video. */
	public volatile boolean isrun;

	public String GetDirPath() {
		// This is the same folder that each segment's GetFilePath uses: savepath /dl, id X and
		// type 2 give /dl/X_2.
		return savepath + "/" + id + "_" + type;
	}
}

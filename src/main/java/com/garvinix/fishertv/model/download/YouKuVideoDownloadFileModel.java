/*
 * One segment of a download. GetFilePath puts it inside the video's folder: savepath /dl, youkuid
 * X, type 1 and index 0 give /dl/X_1/0.flv.
 */
package com.garvinix.fishertv.model.download;

/**
 * 优酷视频下载的一个分段 (table videofile); statue as the video's, 4 when the file is complete.
 */
public class YouKuVideoDownloadFileModel {
	public String youkuid;
	public int type;
	public int statue;
	public int index;
	public int seconds;
	public long size;
	public String savepath;

	public String GetFilePath() {
		return savepath + "/" + youkuid + "_" + type + "/" + index + ".flv";
	}
}

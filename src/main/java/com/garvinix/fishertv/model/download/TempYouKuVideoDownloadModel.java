/*
 * Holds one video's parsed segment list. DownloadService takes a segment's URL as
 * segs.get(file.index), so the list order must match the stored indexes.
 */
package com.garvinix.fishertv.model.download;

import java.util.List;

/**
 * What YouKuHelper.GetDownLoadAddr answers, as JSON: the video's segments in play order,
 * {"segs":[{"url":"http://...","size":2621440,"seconds":150},...]}.
 */
public class TempYouKuVideoDownloadModel {
	public List<Seg> segs;

	public static class Seg {
		public String url;
		public long size;
		public int seconds;
	}
}

/*
 * Public-field holder for one room entry: ids, nickname, levels, three poster paths, online count
 * and a start time.
 */
package com.garvinix.kkchangxiang.helper;

public class kkroommodel {
    public int liveType;
    public int actorLevel;
    public String poster_path_128;
    public String nickname;
    public String poster_path_1280;
    public String poster_path_272;
    public int userId;
    public int isRookie;
    public int richLevel;
    public int roomId;
    public int onlineCount;
    public long livestarttime;
    public int max;
}

/*
 * Holds a room total and a list of kkroommodel entries.
 */
package com.garvinix.kkchangxiang.helper;

import java.util.List;

public class kkjsonModel {
    public int roomTotal;
    public List<kkroommodel> roomList;
}

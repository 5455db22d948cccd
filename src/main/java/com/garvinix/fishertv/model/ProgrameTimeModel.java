/*
 * One entry of a programme schedule, held as public fields. juqinList starts as an empty list
 * rather than null.
 */
package com.garvinix.fishertv.model;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 节目预告的一条
 */
public class ProgrameTimeModel {
    public int hour;
    public int minute;
    public String time;
    public String program;
    public Date playDate;
    public List<String> juqinList = new ArrayList<String>();
}

/*
 * Maps a category position to the substrings a channel name must contain to belong to that
 * category. tv_types, tv_img and tv_keys share one index, so an entry added to one needs an entry
 * at the same position in the others.
 */
package com.garvinix.fishertv.helper;

import com.dalvivan.jjyya.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 频道分类: tv_types与tv_img按下标对应, GetTVKeyList给出分类频道名包含的关键字
 */
public class KeyManager {
    public static String[] tv_types = new String[]{"央视频道", "卫视频道", "地方频道", "体育频道", "回放频道", "少儿频道",
            "新闻频道", "影视频道", "港澳台", "我的收藏", "高清频道", "全部频道"};

    public static int[] tv_img = new int[]{R.drawable.tv_cctv, R.drawable.tv_weishi, R.drawable.tv_difang,
            R.drawable.tv_tiyu, R.drawable.tv_huifang, R.drawable.tv_shaoer, R.drawable.tv_xinwen,
            R.drawable.tv_yingshi, R.drawable.tv_gangaotai, R.drawable.tv_shoucang, R.drawable.tv_gaoqing,
            R.drawable.tv_quanbu};

    /**
     * Positions 2, 4, 9 and 11 have empty rows, so they give no filter words.
     */
    private static String[][] tv_keys = new String[][]{{"CCTV"}, {"卫视"}, {}, {"体育"}, {}, {"少儿", "卡通"},
            {"新闻"}, {"电影", "电视剧"}, {"凤凰", "翡翠"}, {}, {"高清"}, {}};

    public static String[] tuijian_names = new String[]{"美女主播", "热舞秀场", "才艺表演", "人气排行"};
    public static int[] tuijian_imgs = new int[]{R.drawable.tuijian_1, R.drawable.tuijian_2, R.drawable.tuijian_3,
            R.drawable.tuijian_4};

    /**
     * 空列表表示全部频道
     */
    public static List<String> GetTVKeyList(int position) {
        if (position < 0 || position >= tv_keys.length)
            return new ArrayList<String>();
        // Copies the row into a modifiable list, so callers may change the result without touching
        // tv_keys. Position 5 gives [少儿, 卡通], and an out-of-range position gives an empty list.
        return new ArrayList<String>(Arrays.asList(tv_keys[position]));
    }
}

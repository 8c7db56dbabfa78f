package com.eldanex.commerce.bean;

/**
 * 用户奢侈榜: the daily rank of the users who spent most, in the same shape as the anchor rank.
 */
public class UserRankList extends AnchorRankList {
    private static final long serialVersionUID = 1L;
}

package com.eldanex.commerce.sdk.bean;

/**
 * Reply to RoomRequest.getRecommendAttentionList: anchors the user does not follow yet.
 */
public class RecommendAttentionList extends UserBeanList {
}

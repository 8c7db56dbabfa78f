package com.eldanex.commerce.sdk.bean;

/**
 * Event: a like was given in the room; the room screen lets a heart fly.
 */
public class Praise {
}

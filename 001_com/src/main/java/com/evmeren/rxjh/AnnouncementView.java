package com.evmeren.rxjh;

/** The announcement view that MainActivity holds. */
public class AnnouncementView {
}

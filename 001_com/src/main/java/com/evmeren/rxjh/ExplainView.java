package com.evmeren.rxjh;

/** The explanation view that MainActivity holds. */
public class ExplainView {
}

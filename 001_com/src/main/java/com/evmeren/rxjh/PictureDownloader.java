package com.evmeren.rxjh;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The pool on which picture downloads run; MsdkProxy.Exit shuts it down.
 */
public class PictureDownloader {
	private final ExecutorService mPool = Executors.newSingleThreadExecutor();

	public void shutdown() {
		mPool.shutdownNow();
	}
}

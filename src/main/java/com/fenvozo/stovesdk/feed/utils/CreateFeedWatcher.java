package com.fenvozo.stovesdk.feed.utils;

/**
 * Tells a feed view, whose watcher thread polls it, that the writer made a card or was left.
 */
public class CreateFeedWatcher {
	private static final CreateFeedWatcher instance = new CreateFeedWatcher();

	private volatile boolean createFeed;
	private volatile boolean forceStop;

	public static CreateFeedWatcher getInstance() {
		return instance;
	}

	public boolean isCreateFeed() {
		return createFeed;
	}

	public void setCreateFeed(boolean createFeed) {
		this.createFeed = createFeed;
	}

	public boolean forceStop() {
		return forceStop;
	}

	public void setForceStop(boolean forceStop) {
		this.forceStop = forceStop;
	}
}

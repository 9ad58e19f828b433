package com.f1j.ss.pivot;

/**
 * Registers the cache a file's view header record opens with the number of tables (views) the
 * header says use it; on close a cache no table uses is taken out of the book's pivot group again.
 */
public class CacheRegistrar {
	private final PivotStreamReader reader;
	private final int viewCount;
	private PivotCache cache;

	public CacheRegistrar(PivotStreamReader reader, int viewCount) {
		this.reader = reader;
		this.viewCount = viewCount;
	}

	public void register(PivotCache cache) {
		this.cache = cache;
	}

	public int getViewCount() {
		return viewCount;
	}

	public void close() {
		// A cache is removed only when one was registered and the header counted no views; with
		// views it stays.
		if(cache != null && viewCount <= 0) {
			reader.getBook().getPivotGroupImpl().remove(cache);
		}
	}
}

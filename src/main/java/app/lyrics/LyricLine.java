/*
 * Holds one timed lyric entry: its start time, its end time, its text, and its position after
 * sorting. The nested comparator orders entries by start time.
 */
package app.lyrics;

import java.io.Serializable;
import java.util.Comparator;

public class LyricLine implements Serializable {
	private long timeMillis;
	private long endMillis;
	private String text;
	/**
	 * Stays -1 until the parser's sort step numbers the lines.
	 */
	private int index = -1;

	public LyricLine(long time) {
		this("", time, -1);
	}
	/**
	 * An end of -1 means no end is set. The last sorted line keeps it.
	 */
	public LyricLine(String text, long time, long end) {
		this.text = text;
		timeMillis = time;
		endMillis = end;
	}
	public String getText() {
		return text;
	}
	public long getTimeMillis() {
		return timeMillis;
	}
	public void setText(String text) {
		this.text = text;
	}
	public void setIndex(int index) {
		this.index = index;
	}
	public void setEndMillis(long endMillis) {
		this.endMillis = endMillis;
	}
	@Override
	public String toString() {
		return "{index:" + index + "|" + timeMillis + "(" + text + ")" + endMillis + "}";
	}

	public static class TimeComparator implements Comparator<LyricLine> {
		@Override
		public int compare(LyricLine a, LyricLine b) {
			// Returns the difference of the start times, which gives ascending order.
			return (int) (a.getTimeMillis() - b.getTimeMillis());
		}
	}
}

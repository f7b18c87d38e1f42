/*
 * Reads lyric text line by line and splits the bracketed tags at the front of each line into
 * timestamps or key/value tags. Each timestamp becomes a LyricLine that carries the text after the
 * tags. Other tags are stored in a table. After the last line, the entries are sorted by time,
 * numbered, and given end times. load is the entry point: it reads everything, closes the reader
 * even on failure, and returns the parser ready for getLines and getTags.
 */
package app.lyrics;

import java.io.BufferedReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Hashtable;
import java.util.regex.Pattern;

public class LrcParser {
	private BufferedReader reader;
	/**
	 * Filled by parseLine in input order; it is sorted and linked only after the reader is
	 * exhausted.
	 */
	private ArrayList<LyricLine> lines;
	private Hashtable<String, String> tags;
	/**
	 * Must match the whole string, so "01" and "62500" pass while "1.5", "ti" and "" do not.
	 */
	private Pattern timePattern;
	
	public LrcParser(BufferedReader reader) {
		this.reader = reader;
		lines = new ArrayList<LyricLine>(25);
		tags = new Hashtable<String, String>(0);
		timePattern = Pattern.compile("[0-9]+");
	}
	/**
	 * Returns the index of the first ']'. It throws when the line has fewer than three characters,
	 * does not start with '[', or has that ']' at index 0 or 1, as in "[]x".
	 */
	private int findTagEnd(String line) throws LrcFormatException {
		if (line.length() < 3 || !"[".equals(line.substring(0, 1))) {
			throw new LrcFormatException(line);
		}
		int timeEnd = line.indexOf("]");
		if (timeEnd < 2) {
			throw new LrcFormatException(line);
		}
		return timeEnd;
	}
	private static LrcParser parse(LrcParser p) throws IOException {
		try {
			p.readLines();
		} finally {
			p.close();
		}
		
		return p;
	}
	public static LrcParser load(BufferedReader reader) throws IOException {
		return parse(new LrcParser(reader));
	}
	private String[] splitTag(String line) throws LrcFormatException {
		int tagEnd = findTagEnd(line);
		// Splits at the first colon only, so "[01:02:03]" yields "01" and "02:03", and the second
		// part then fails as seconds.
		String[] tag = line.substring(1, tagEnd).split("\\:", 2);
		if (tag.length < 2) {
			throw new LrcFormatException(line);
		}
		// 時刻タグはミリ秒の文字列と残りの行に置き換える
		if (isNumeric(tag[0])) {
			tag = new String[] {
				"" + parseTimeMillis(tag),
				line.substring(tagEnd + 1)
			};
		}
		return tag;
	}
	private boolean isNumeric(String s) {
		return timePattern.matcher(s).matches();
	}
	private void sortAndLinkLines() {
		Collections.sort(lines, new LyricLine.TimeComparator());

		int count = lines.size();
		for (int i = 0; i < count; ++i) {
			LyricLine line = lines.get(i);
			line.setIndex(i);
			// 次の行の開始時刻の直前までを、この行の区間にする。
			if (i < count - 1) {
				long next = lines.get(i + 1).getTimeMillis() - 1;
				line.setEndMillis(next);
			}
		}
	}
	/**
	 * Peels tags off the front until splitTag throws. "[00:01.00][00:05.00]Hello" yields two
	 * entries that share "Hello". A blank or untagged line adds nothing, because the first split
	 * throws.
	 */
	private void parseLine(String text) {
		String key = null;
		ArrayList<LyricLine> timings = new ArrayList<LyricLine>(2);

		// 対応時刻が見つかるだけ繰り返す
		while (true) {
			try {
				String[] tag = splitTag(text);
				// [...]部分1つ取れた
				key = tag[0];
				text = tag[1];
				if (isNumeric(key)) {
					// 時刻タグ発見
					timings.add(new LyricLine(Long.parseLong(key)));
				} else {
					// その他のタグ発見
					tags.put(key, text);
					break;
				}
			} catch (LrcFormatException e) {
				// これ以上タグがないと思われる部分に来た
				break;
			}
		}

		// 発見された時刻全てに歌詞を貼り付ける
		int tc = timings.size();
		String lyric = text;
		for (int i = 0; i < tc; ++i) {
			timings.get(i).setText(lyric);
		}
		lines.addAll(timings);
	}
	/**
	 * Computes minutes times 60 plus seconds, then rounds to whole milliseconds. tags[0] is
	 * expected to be digits, as splitTag checks first.
	 */
	public static long parseTimeMillis(String[] tags) throws LrcFormatException {
		double sec;
		try {
			sec = Double.parseDouble(tags[1]);
		} catch (NumberFormatException e) {
			throw new LrcFormatException(tags[1]);
		}
		return Math.round((Integer.parseInt(tags[0]) * 60 + sec) * 1000.0);
	}
	public void readLines() throws IOException {
		while (true) {
			String line = reader.readLine();
			if (line == null) {
				break;
			}
			line = line.trim();

			// 1行読んだ

			parseLine(line);
		}
		
		sortAndLinkLines();
	}
	public void close() throws IOException {
		reader.close();
	}
	public ArrayList<LyricLine> getLines() {
		return this.lines;
	}
	public Hashtable<String, String> getTags() {
		return this.tags;
	}

	private static class LrcFormatException extends Exception {
		public LrcFormatException(String message) {
			super(message);
		}
	}
}

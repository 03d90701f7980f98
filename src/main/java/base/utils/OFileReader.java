/*
 * Loads the whole file into a list of lines in the constructor, then walks that list with a
 * cursor: hasMoreLine sets the current line, and the read methods return it until the next call.
 */
package base.utils;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.Vector;

import work.mainzy.MyMidlet;

/**
 * Reads a small data file shipped with the program (e.g. "start.o", raw resource "start") as
 * plain UTF-8 text lines. hasMoreLine moves to the next line, which read, readEx and
 * readInteger then return; a line break is "\n" or "\r\n", and a final line break does not start
 * an empty line.
 */
public class OFileReader {

	private Vector lines = new Vector();
	private int pos = 0;
	private String line = null;
	private boolean nullFile = true;

	public OFileReader(String name) {
		InputStream in = null;
		try {
			in = MyMidlet.getFiledatainput(name);
			if (in == null)
				return;
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			byte[] buf = new byte[1024];
			int n;
			while ((n = in.read(buf)) > 0) {
				bos.write(buf, 0, n);
			}
			String text = new String(bos.toByteArray(), "UTF-8");
			// Set only once the file has been fully read and decoded; a failure to open or read
			// leaves it true with no lines.
			nullFile = false;
			int start = 0;
			// Example: a CR LF b LF gives the lines "a" and "b", while a LF LF b keeps an empty
			// middle line.
			while (start < text.length()) {
				int end = text.indexOf('\n', start);
				if (end < 0)
					end = text.length();
				String line = text.substring(start, end);
				if (line.endsWith("\r"))
					line = line.substring(0, line.length() - 1);
				lines.addElement(line);
				start = end + 1;
			}
		} catch (Exception e) {
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (Exception e) {
				}
			}
		}
	}

	// 文件不存在或无法打开
	public boolean isNullOfile() {
		return nullFile;
	}

	public boolean hasMoreLine() {
		line = pos < lines.size() ? (String) lines.elementAt(pos++) : null;
		return line != null;
	}

	/**
	 * Null before the first hasMoreLine, and after hasMoreLine has returned false.
	 */
	public String read() {
		return line;
	}

	public String readEx() {
		String line = read();
		return line == null ? null : line.trim();
	}

	/**
	 * Throws NumberFormatException when the line is not a number or when there is no line.
	 */
	public int readInteger() {
		return Integer.parseInt(readEx());
	}
}

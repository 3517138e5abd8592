package examples;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Assert;
import org.junit.Before;
import org.junit.Test;

/**
 * Sample JUnit suite of ZipOutputStream: entries, levels, methods, comments and contents. The
 * instance pool generator reads it with the trace of its run (sandbox/trace), so the trace must be
 * recorded again whenever this file changes.
 */
@SuppressWarnings("all")
public class ZipOutputStreamTestSuite {

	private ByteArrayOutputStream out;
	private String comment = "Comment";
	private int level = 0;

	@Before
	public void setUp() {
		out = new ByteArrayOutputStream();
		comment = comment.concat("1");
		level = 9;
	}

	@Test
	public void testEntries() throws IOException {
		ZipOutputStream zos = new ZipOutputStream(out);
		ZipEntry first = new ZipEntry("XX");
		zos.putNextEntry(first);
		String content = "AA";
		zos.write(content.getBytes());
		zos.closeEntry();
		// The second entry is named in a loop: test0, test01, test012.
		String name = "test";
		for (int i = 0; i < 3; i++) {
			name = name + i;
		}
		zos.putNextEntry(new ZipEntry(name));
		zos.write("BB".getBytes());
		zos.close();
		Assert.assertTrue(out.size() > 0);
	}

	@Test
	public void testLevels() throws IOException {
		ZipOutputStream zos = new ZipOutputStream(out);
		// The field level is 9 once setUp has run.
		zos.setLevel(level);
		int fast = 1;
		zos.setLevel(fast);
		zos.setLevel(0);
		zos.putNextEntry(new ZipEntry("0"));
		zos.closeEntry();
		zos.finish();
	}

	@Test
	public void testMethodAndComment() throws IOException {
		ZipOutputStream zos = new ZipOutputStream(out);
		int method = ZipOutputStream.DEFLATED;
		zos.setMethod(method);
		zos.setComment(comment);
		zos.setComment("test setComment");
		zos.putNextEntry(new ZipEntry("1"));
		zos.close();
	}
}

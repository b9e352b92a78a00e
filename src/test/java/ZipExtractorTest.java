import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Checks that ZipExtractor writes an entry into the working directory with its bytes, and gives
 * null for an entry that the archive does not hold.
 */
public class ZipExtractorTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void extractWritesEntryOrGivesNull() throws IOException {
		File zip = tmp.newFile("a.zip");
		byte[] bytes = {1, 2, 3, 0, 4};
		try(ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))){
			out.putNextEntry(new ZipEntry("entry.bin"));
			out.write(bytes);
		}
		ZipExtractor ze = new ZipExtractor(zip.getPath());
		String path = ze.extract(zip.getPath(), "entry.bin");
		assertEquals(new File(System.getProperty("user.dir"), "entry.bin").getPath(), path);
		assertArrayEquals(bytes, Files.readAllBytes(new File(path).toPath()));
		assertNull(ze.extract(zip.getPath(), "classes2.dex"));
	}
}

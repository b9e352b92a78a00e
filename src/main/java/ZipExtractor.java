import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class ZipExtractor {
	private String zipPath;

	public ZipExtractor(String zipPath){
		this.zipPath = zipPath;
	}

	/**
	 * Writes the entry into the working directory under its own name and returns the written
	 * file's path, or null when the archive has no such entry.
	 */
	public String extract(String zipPath, String entryName){
		try{
			return write(zipPath, entryName);
		}catch(IOException e){
			throw new UncheckedIOException(e);
		}
	}

	public void unzipFile(String entryName) throws IOException {
		write(zipPath, entryName);
	}

	private static String write(String zipPath, String entryName) throws IOException {
		try(ZipFile zip = new ZipFile(zipPath)){
			ZipEntry entry = zip.getEntry(entryName);
			// This returns before anything is written, so a missing entry leaves the directory
			// untouched.
			if(entry == null){
				return null;
			}
			// The entry name is taken as a path under user.dir, so any directories it names must
			// already exist or the copy fails.
			File out = new File(System.getProperty("user.dir"), entryName);
			try(InputStream in = zip.getInputStream(entry)){
				// REPLACE_EXISTING lets repeated runs overwrite a file left by an earlier
				// extraction.
				Files.copy(in, out.toPath(), StandardCopyOption.REPLACE_EXISTING);
			}
			return out.getPath();
		}
	}
}

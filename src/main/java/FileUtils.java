/*
 * Loads classpath text resources line by line as UTF-8 and writes line lists to files.
 * readResourceFileAsDict builds on readFileFromResources to map each line to a numeric id.
 */
import java.io.BufferedReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;

public class FileUtils {

	public ArrayList<String> readFileFromResources(String name){
		ArrayList<String> lines = new ArrayList<String>();
		// The leading slash resolves the name from the classpath root. A missing resource gives a
		// null stream, which makes InputStreamReader throw NullPointerException.
		try(BufferedReader br = new BufferedReader(new InputStreamReader(FileUtils.class.getResourceAsStream("/" + name), StandardCharsets.UTF_8))){
			String line;
			while((line = br.readLine()) != null){
				lines.add(line);
			}
		}catch(IOException e){
			throw new UncheckedIOException(e);
		}
		return lines;
	}

	/**
	 * Each line of the resource gets its line number plus startId as its id.
	 */
	public HashMap<String, Integer> readResourceFileAsDict(String name, int startId){
		HashMap<String, Integer> dict = new HashMap<String, Integer>();
		ArrayList<String> lines = readFileFromResources(name);
		for(int i=0;i<lines.size();i++){
			// A repeated line keeps the id of its last occurrence. For example, startId 100 with
			// lines a, b, a gives b=101 and a=102.
			dict.put(lines.get(i), startId + i);
		}
		return dict;
	}

	public void writeToFile(String path, ArrayList<String> lines, boolean append){
		// When append is false, the file is truncated first. Closing the writer flushes the lines.
		try(PrintWriter pw = new PrintWriter(new FileWriter(path, append))){
			for(int i=0;i<lines.size();i++){
				pw.println(lines.get(i));
			}
		}catch(IOException e){
			throw new UncheckedIOException(e);
		}
	}
}

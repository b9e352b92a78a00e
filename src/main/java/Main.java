/*
 * Builds a comma-separated feature string for one APK from its dex code and manifest, and writes
 * it to "<apk>_api.txt" when enough dex entries are found. The constructor loads four resource
 * dictionaries into static fields and extracts the classes*.dex and AndroidManifest.xml entries
 * into the working directory. It then collects dex entries found in the API or intent dictionaries
 * and prepends matching manifest permissions and intents from readManifest. Because the
 * dictionaries and include flags are static, readManifest depends on a constructor having filled
 * them first.
 */
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class Main {
	/**
	 * Static lookup tables filled by the constructor; the code only tests whether a string is a
	 * key, never its value.
	 */
	public static HashMap<String, Integer> opapi_dict;
	public static HashMap<String, Integer> permission_dict;
	public static HashMap<String, Integer> intents_dict;
	public static HashMap<String, Integer> uri_values_dict;
	public static boolean includePerm = true;
	public static boolean includeManifestIntents = true;
	public static boolean includeAPI = true;
	public static boolean includeDexIntents = false;
	public static boolean includeUri = false;
	/**
	 * Order matters: the constructor reads these files by index into the four dictionaries below.
	 */
	private static String[] dictionary_files = {"api_dictionary.txt", "permissions.txt", "intents2.txt", "uri_values.txt"};
	/**
	 * Every line of all four dictionary files with any leading "#" removed and ";->" turned into
	 * ";.", so "La/b;->c" becomes "La/b;.c".
	 */
	public static ArrayList<String> suspiciousAPI;
	static final FileUtils f = new FileUtils();
	public static String api_seq = "";

	/**
	 * Sequences shorter than this produce no output file and leave finalSeq empty.
	 */
	public static final int API_SEQ_THRESHOLD = 5;
	
	private String finalSeq = "";
	
	public String getExtractedSeq() {
		return finalSeq;
	}
	
	public static void main(String[] args) throws IOException {
		// Needs the APK path as args[0]; every feature group is enabled except URI values.
		new Main(args[0], true, true, true, true, false);
	}
	
	public Main(String fileName, boolean includePerm, boolean includeManifestIntents, boolean includeAPI, boolean includeDexIntents, boolean includeUri){
		Main.includePerm = includePerm;
		Main.includeManifestIntents = includeManifestIntents;
		Main.includeUri = includeUri;
		Main.includeAPI = includeAPI;
		Main.includeDexIntents = includeDexIntents;
		int dict_size_so_far = 0;
		
		// Each later dictionary is read with the total size of those before it, e.g. 100 API
		// entries then 20 permissions passes 120 to the intents file.
		opapi_dict = f.readResourceFileAsDict(dictionary_files[0],dict_size_so_far); dict_size_so_far += opapi_dict.size();
		permission_dict = f.readResourceFileAsDict(dictionary_files[1],dict_size_so_far); dict_size_so_far += permission_dict.size();
		intents_dict = f.readResourceFileAsDict(dictionary_files[2],dict_size_so_far); dict_size_so_far += intents_dict.size();
		uri_values_dict = f.readResourceFileAsDict(dictionary_files[3],dict_size_so_far); dict_size_so_far += uri_values_dict.size();
		
		suspiciousAPI = new ArrayList<String>();
		for(String dic:dictionary_files){
			ArrayList<String> tmp = f.readFileFromResources(dic);
			String t1 = "";
			for(int i1=0;i1<tmp.size();i1++){
				t1 = tmp.get(i1);
				if(t1.startsWith("#")){
					suspiciousAPI.add(t1.substring(1).replaceAll(";->", ";."));
				}else{
					suspiciousAPI.add(t1.replaceAll(";->", ";."));
				}
			}
		}

		// File.length gives 0 when the path does not exist.
		apkFileSize = new File(fileName).length();
		String outputFile_api = fileName + "_api.txt";
		File tmpFile = new File(outputFile_api);
		// Deleting the old output means an APK below the threshold leaves no stale result behind.
		if(tmpFile.exists()){
			tmpFile.delete();
		}

		String extracted_dexFile = "";
		String extracted_dexFile2 = "";
		String extracted_manifest = "";
		boolean usedWindowsDexDump = false;

		long startTime = System.nanoTime();
		String result = "";
		String result2 = "";
		long elapsedTime_extract;

		long startTime_extract = System.nanoTime();
		ZipExtractor ze = new ZipExtractor(fileName);
		try{
			// The test shows extract writes the entry into the working directory and returns null
			// when the archive lacks it, so a null result here means there is only one dex file.
			result = ze.extract(fileName, "classes2.dex");
			result2 = ze.extract(fileName, "classes3.dex");

			if (result == null) {
				ze.unzipFile("classes.dex");
				ze.unzipFile("AndroidManifest.xml");
			} else if (result2 == null) {
				ze.unzipFile("classes.dex");
				ze.unzipFile("classes2.dex");
				ze.unzipFile("AndroidManifest.xml");
			} else {
				System.out.println("Multi-dex file found! Exiting");
				System.exit(0);
			}
		}catch(Exception e){
			extracted_dexFile = ze.extract(fileName, "classes.dex");
			dexFileSize = new File("classes.dex").length();
			extracted_manifest = ze.extract(fileName, "AndroidManifest.xml");
		}
		// Every later step reads these fixed working-directory paths, whichever branch extracted
		// the files.
		extracted_dexFile = System.getProperty("user.dir") + "/classes.dex";
		extracted_dexFile2 = System.getProperty("user.dir") + "/classes2.dex";
		extracted_manifest = System.getProperty("user.dir") + "/AndroidManifest.xml";
		elapsedTime_extract = System.nanoTime() - startTime_extract;
		dex_manifest_time = elapsedTime_extract/1000000;

		dexFileSize = new File("classes.dex").length();

		int len = 0;
		if(includeAPI || includeUri || includeDexIntents){
			/******************API extraction**************************/
			long startTime_dd = System.nanoTime();
			DexDumper dd = new DexDumper(fileName, opapi_dict, suspiciousAPI,uri_values_dict, intents_dict);

			List<String> tmp_api_seq = null;

			if (result == null) {
				tmp_api_seq =  dd.extractApiSeq(extracted_dexFile, false);
			} else if (result2 == null) {
				tmp_api_seq =  dd.extractApiSeq(extracted_dexFile, false);
				List<String> tmp_api_seq2 = dd.extractApiSeq(extracted_dexFile2, false);
				// The second dex sequence is appended to the first, so duplicates across both
				// files are removed by the loop below.
				tmp_api_seq.addAll(tmp_api_seq2);
			}

			// Reached when neither branch ran or extraction returned null; it retries with the
			// relative "classes.dex" and the flag set.
			if(tmp_api_seq == null){
				usedWindowsDexDump = true;
				tmp_api_seq =  dd.extractApiSeq("classes.dex", usedWindowsDexDump);
			}

			long elapsedTime_dd = System.nanoTime() - startTime_dd;
			seq_extract_time = elapsedTime_dd/1000000;

			// Sequences with zero or one entry are skipped
			if(tmp_api_seq.size() >  1){
				/******************API extraction done**************************/
				len = tmp_api_seq.size();
				if(len >= API_SEQ_THRESHOLD) {
					ArrayList<String> ApiStrArrList = new ArrayList<>();
					for(int i=0;i<tmp_api_seq.size();i++){
						// The contains check keeps first-seen order and adds an entry found in
						// both dictionaries only once.
						if(includeAPI && opapi_dict.get(tmp_api_seq.get(i))!=null){
							if(!ApiStrArrList.contains(tmp_api_seq.get(i))){
								ApiStrArrList.add(tmp_api_seq.get(i));
							}
						}
						if(includeDexIntents && intents_dict.get(tmp_api_seq.get(i))!=null){
							if(!ApiStrArrList.contains(tmp_api_seq.get(i))){
								ApiStrArrList.add(tmp_api_seq.get(i));
							}
						}
					}

					StringBuilder tmp_string = new StringBuilder();
					for (int pi = 0; pi < ApiStrArrList.size(); pi++) {
						tmp_string.append(ApiStrArrList.get(pi));
						tmp_string.append(",");
					}

					api_seq = tmp_string.toString();
					if (api_seq.endsWith(",")) {
						api_seq = api_seq.substring(0, api_seq.length() - 1);
					}

					// Manifest tokens come first in the output, followed by the dex entries.
					String permAndIntent_as_id = readManifest(extracted_manifest);

					String t = "";
					if(permAndIntent_as_id.length()>0) {
						t = permAndIntent_as_id + "," + api_seq;
					}else{
						t = api_seq;
					}

					// An empty t still splits into one element, so the printed length is never 0.
					len = t.split(",").length;
					System.out.println("Length " + len);

					ArrayList<String> final_seq = new ArrayList<>();
					final_seq.add(t);
					finalSeq = t;
					f.writeToFile(fileName + "_api.txt", final_seq, false);
				}
			}

		}

		long elapsedTime = System.nanoTime() - startTime;
		total_time = elapsedTime/1000000;
		System.out.println("Total execution time in millis: " + total_time);

	}

	/**
	 * Timing fields hold milliseconds.
	 */
	private static long dex_manifest_time = 0;
	private static long seq_extract_time = 0;
	private static long manifest_match_time = 0;
	private static long total_time = 0;
	private static long dexFileSize = 0;
	private static long apkFileSize = 0;
	static int errorCode = 0;
	static int cleanedLen = 0;

	public static String readManifest(String extracted_manifest){
		long elapsedTime_manifest;
		long startTime_manifest = System.nanoTime();
		String permAndIntent_as_id = "";
		// When both flags are false this returns an empty string without parsing the manifest.
		if(includePerm || includeManifestIntents){
			ArrayList<String> permAndIntentsStrArrList = new ArrayList<String>();
			AXMLPrinter axml = new AXMLPrinter(extracted_manifest);
			ArrayList<String> permAndIntent = axml.getPermissionAndIntentList();

			for (int a = 0; a < permAndIntent.size(); a++) {
				// A string matching the permission dictionary is never checked against the intents
				// dictionary because of the else-if.
				if (includePerm && permission_dict.get(permAndIntent.get(a)) != null) {
					if (!permAndIntentsStrArrList.contains(permAndIntent.get(a))) {
						permAndIntentsStrArrList.add(permAndIntent.get(a));
					}
				} else if (includeManifestIntents && intents_dict.get(permAndIntent.get(a)) != null) {
					if (!permAndIntentsStrArrList.contains(permAndIntent.get(a))) {
						permAndIntentsStrArrList.add(permAndIntent.get(a));
					}
				}
			}

			StringBuilder tmp_manifest_string = new StringBuilder();
			for (int pi = 0; pi < permAndIntentsStrArrList.size(); pi++) {
				tmp_manifest_string.append(permAndIntentsStrArrList.get(pi));
				tmp_manifest_string.append(",");
			}

			permAndIntent_as_id = tmp_manifest_string.toString();
			if (permAndIntent_as_id.endsWith(",")) {
				permAndIntent_as_id = permAndIntent_as_id.substring(0, permAndIntent_as_id.length() - 1);
			}
		}
		elapsedTime_manifest = System.nanoTime() - startTime_manifest;
		manifest_match_time= elapsedTime_manifest/1000000;
		return permAndIntent_as_id;
	}

	public static ArrayList<String> removeRepeatingPattern(ArrayList<String> str) {
		// A single comma-joined element is split in place, so the caller's list is changed.
		if(str.size() == 1){
			if(str.get(0).contains(",")){
				String[] s = str.get(0).split(",");
				str.clear();
				for(int i=0;i<s.length;i++){
					str.add(s[i]);
				}
			}
		}
		ArrayList<String> memory = new ArrayList<String>();
		ArrayList<String> result = new ArrayList<String>();
		String tmp = "";
		// Set once a repeat is seen; the next new item then clears memory, so only repeats inside
		// the current window are dropped.
		boolean foundDuplicate = false;
		for(int i=0;i<str.size();i++){
			tmp = str.get(i);
			// Trace "a,b,a,c,a": a and b are kept, the repeated a is dropped, c resets memory to
			// [c], and the last a is kept, giving a,b,c,a.
			if(!memory.contains(tmp)){
				//add tmp to memory as there is no repetition of this yet
				if(!foundDuplicate) {
					memory.add(tmp);
				}else{
					//reset memory
					memory.clear();
					memory.add(tmp);
					foundDuplicate = false;
				}
				result.add(tmp);
			}else{
				foundDuplicate = true;
			}
		}
		return result;
	}

}

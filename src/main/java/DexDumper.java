import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class DexDumper {
	// An invoke line gives the called method up to the ':' of its signature, a const-string line
	// the string between its quotes.
	private static final Pattern CALL_OR_STRING = Pattern.compile("\\|[0-9a-f]+: (?:invoke-\\S+ \\{[^}]*\\}, ([^:\\s]+):|const-string\\S* v\\d+, \"(.*)\" // string@)");
	private ArrayList<String> suspiciousAPI;

	public DexDumper(String fileName, HashMap<String, Integer> opapi_dict, ArrayList<String> suspiciousAPI, HashMap<String, Integer> uri_values_dict, HashMap<String, Integer> intents_dict){
		this.suspiciousAPI = suspiciousAPI;
	}

	/**
	 * The dictionary-listed calls and strings of the dex file in code order, repeats included, or
	 * null when dexdump can't be started or exits with an error.
	 */
	public List<String> extractApiSeq(String dexPath, boolean usedWindowsDexDump){
		String dexdump = "dexdump";
		if(usedWindowsDexDump){
			dexdump = "dexdump.exe";
		}
		ArrayList<String> seq = new ArrayList<String>();
		try{
			// stderr is discarded so that it can't fill up and stall the process while only stdout
			// is drained. The exit code still reports failure.
			Process p = new ProcessBuilder(dexdump, "-d", dexPath).redirectError(ProcessBuilder.Redirect.DISCARD).start();
			BufferedReader br = new BufferedReader(new InputStreamReader(p.getInputStream()));
			String line;
			while((line = br.readLine()) != null){
				Matcher m = CALL_OR_STRING.matcher(line);
				if(m.find()){
					// Only one of the two groups matches on a line: group 1 for an invoke, group 2
					// for a const-string.
					String found = m.group(1) != null ? m.group(1) : m.group(2);
					// Calls and strings are checked against one list, so it holds both forms, e.g.
					// Ljava/lang/Runtime;.exec and android.provider.Telephony.SMS_RECEIVED.
					if(suspiciousAPI.contains(found)){
						seq.add(found);
					}
				}
			}
			// This waits only after stdout is fully read. A nonzero exit throws away everything
			// collected.
			if(p.waitFor() != 0){
				return null;
			}
		}catch(IOException | InterruptedException e){
			return null;
		}
		return seq;
	}
}

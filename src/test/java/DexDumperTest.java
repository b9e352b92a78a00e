/*
 * Checks that extractApiSeq returns null rather than a list when dexdump cannot process the path.
 */
import static org.junit.Assert.assertNull;

import java.util.ArrayList;
import java.util.HashMap;

import org.junit.Test;

public class DexDumperTest {

	@Test
	public void missingDexFileGivesNull(){
		// The dictionaries are empty because only the null result is checked.
		DexDumper dd = new DexDumper("app.apk", new HashMap<String, Integer>(), new ArrayList<String>(), new HashMap<String, Integer>(), new HashMap<String, Integer>());
		assertNull(dd.extractApiSeq("no/such/classes.dex", false));
	}
}

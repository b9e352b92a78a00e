/*
 * Drives Main both through main and through its constructor, and compares comma-joined sequences.
 * The expected output has manifest names first, then dex calls and strings in code order.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Runs Main on the APKs in src/test/resources, each copied first into a temporary folder, since
 * the output file is written beside the APK.
 */
public class MainTest {
	/**
	 * JUnit creates a new folder for each test and deletes it afterward, so copies never collide.
	 */
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private String copy(String name) throws IOException {
		File apk = new File(tmp.getRoot(), name);
		try(InputStream in = MainTest.class.getResourceAsStream("/" + name)){
			// Without REPLACE_EXISTING this copy would fail on an existing file, which the
			// per-test folder avoids.
			Files.copy(in, apk.toPath());
		}
		return apk.getPath();
	}

	private String written(String apk) throws IOException {
		// The output path is the APK path plus "_api.txt". trim drops the final line break.
		return Files.readString(new File(apk + "_api.txt").toPath()).trim();
	}

	@Test
	public void commandLineWritesManifestThenCode() throws IOException {
		String apk = copy("app.apk");
		Main.main(new String[]{apk});
		// android.provider.Telephony.SMS_RECEIVED comes from a string constant in the dex. It sits
		// between calls in code order.
		assertEquals("android.permission.SEND_SMS,android.permission.READ_PHONE_STATE,android.intent.action.BOOT_COMPLETED,"
				+ "Landroid/telephony/TelephonyManager;.getDeviceId,Landroid/telephony/SmsManager;.sendTextMessage,"
				+ "android.provider.Telephony.SMS_RECEIVED,Ljava/lang/Runtime;.exec,Landroid/location/LocationManager;.getLastKnownLocation", written(apk));
	}

	@Test
	public void flagsLeaveOutPermissionsAndDexIntents() throws IOException {
		String apk = copy("app.apk");
		// Building Main runs the extraction and writes the file. Per the test name, these flags
		// drop the permissions and the dex intent strings.
		String seq = new Main(apk, false, true, true, false, false).getExtractedSeq();
		assertEquals("android.intent.action.BOOT_COMPLETED,"
				+ "Landroid/telephony/TelephonyManager;.getDeviceId,Landroid/telephony/SmsManager;.sendTextMessage,"
				+ "Ljava/lang/Runtime;.exec,Landroid/location/LocationManager;.getLastKnownLocation", seq);
		// The returned sequence must equal what was written to the file.
		assertEquals(seq, written(apk));
	}

	@Test
	public void twoDexFilesGiveBothInOrder() throws IOException {
		String apk = copy("app2.apk");
		// The entries from both dex files follow the manifest names, and the first file's calls
		// come first.
		assertEquals("android.permission.SEND_SMS,android.permission.READ_PHONE_STATE,android.intent.action.BOOT_COMPLETED,"
				+ "Landroid/telephony/TelephonyManager;.getSubscriberId,Landroid/telephony/TelephonyManager;.getLine1Number,Ljava/lang/System;.loadLibrary,"
				+ "Landroid/telephony/SmsManager;.getDefault,Landroid/net/wifi/WifiManager;.getConnectionInfo,android.intent.action.USER_PRESENT",
				new Main(apk, true, true, true, true, false).getExtractedSeq());
	}

	@Test
	public void tooFewCallsWriteNothing() throws IOException {
		String apk = copy("few.apk");
		// An empty result must also leave no output file behind.
		assertEquals("", new Main(apk, true, true, true, true, false).getExtractedSeq());
		assertFalse(new File(apk + "_api.txt").exists());
	}

	@Test
	public void removeRepeatingPatternSplitsAndForgets(){
		// The single comma-joined element is split into five items. The third item, a, is dropped,
		// but the final a is kept.
		assertEquals(Arrays.asList("a", "b", "c", "a"), Main.removeRepeatingPattern(new ArrayList<String>(Arrays.asList("a,b,a,c,a"))));
	}
}

/**
 * Declares no tests, so running it checks nothing in ZipExtractor.
 */
public class ZipExtractorTest {
}

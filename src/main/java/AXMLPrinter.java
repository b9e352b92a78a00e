/*
 * Collects, in document order, the android:name value of every uses-permission and action element
 * in a compiled binary XML manifest. The method reads the whole file into memory and hands it to
 * BinaryXmlParser with a fresh ResourceTable. An anonymous XmlStreamer receives each start tag as
 * the parser walks the document and appends matching names to a local list, which is returned once
 * parse finishes.
 */
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;

import net.dongliu.apk.parser.parser.BinaryXmlParser;
import net.dongliu.apk.parser.parser.XmlStreamer;
import net.dongliu.apk.parser.struct.resource.ResourceTable;
import net.dongliu.apk.parser.struct.xml.XmlCData;
import net.dongliu.apk.parser.struct.xml.XmlNamespaceEndTag;
import net.dongliu.apk.parser.struct.xml.XmlNamespaceStartTag;
import net.dongliu.apk.parser.struct.xml.XmlNodeEndTag;
import net.dongliu.apk.parser.struct.xml.XmlNodeStartTag;

public class AXMLPrinter {
	/**
	 * The file is read again on every call, so each call sees the current content.
	 */
	private String manifestPath;

	public AXMLPrinter(String manifestPath){
		this.manifestPath = manifestPath;
	}

	/**
	 * The android:name of every uses-permission and action element of the binary manifest, in
	 * document order.
	 */
	public ArrayList<String> getPermissionAndIntentList(){
		ArrayList<String> names = new ArrayList<String>();
		byte[] data;
		try{
			data = Files.readAllBytes(Paths.get(manifestPath));
		}catch(IOException e){
			// Wrapping keeps the method free of a throws clause while still stopping on a read
			// failure.
			throw new UncheckedIOException(e);
		}
		BinaryXmlParser parser = new BinaryXmlParser(ByteBuffer.wrap(data), new ResourceTable());
		parser.setXmlStreamer(new XmlStreamer(){
			public void onStartTag(XmlNodeStartTag tag){
				// The tag-name match is exact and case-sensitive, and it ignores namespaces.
				if(tag.getName().equals("uses-permission") || tag.getName().equals("action")){
					names.add(tag.getAttributes().getString("name"));
				}
			}
			// The interface needs these callbacks, and leaving them empty ignores those events.
			public void onEndTag(XmlNodeEndTag tag){}
			public void onCData(XmlCData cdata){}
			public void onNamespaceStart(XmlNamespaceStartTag tag){}
			public void onNamespaceEnd(XmlNamespaceEndTag tag){}
		});
		// The callbacks run during this call, so the list is complete when it returns.
		parser.parse();
		return names;
	}
}

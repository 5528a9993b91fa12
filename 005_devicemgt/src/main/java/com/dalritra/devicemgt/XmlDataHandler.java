/*
 * Keeps the managed arrays, folders, perspective rules, tag sets and the asup flag in memory, and
 * converts them to and from the XML file with the JDK DOM parser and an identity Transformer.
 * loadDataFromFile replaces all five pieces of state, and saveDataToFile builds a complete
 * document from them. Callers therefore change data through the setters or the live collections
 * the getters return, and then save. The static helpers carry the null convention: an absent
 * attribute reads as null and a null value writes no attribute, so nulls survive a save-and-load
 * round trip.
 */
package com.dalritra.devicemgt;

import com.dalritra.devicemgt.model.ArrayMetaData;
import com.dalritra.devicemgt.model.Folder;
import com.dalritra.devicemgt.model.Rule;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Reads and writes the array data file:
 *
 * <pre>
 * &lt;arraydata asup="false"&gt;
 *   &lt;folder id=".." name=".." parent=".."/&gt;
 *   &lt;array id=".." name=".." wwn=".." folder=".." password=".."&gt;
 *     &lt;url&gt;10.0.0.1&lt;/url&gt;
 *     &lt;tag key=".." value=".."/&gt;
 *   &lt;/array&gt;
 *   &lt;perspective folder=".."&gt;&lt;rule type="metadata" key=".." value=".."/&gt;&lt;/perspective&gt;
 *   &lt;tagkey name=".."&gt;&lt;value&gt;..&lt;/value&gt;&lt;/tagkey&gt;
 * &lt;/arraydata&gt;
 * </pre>
 *
 * An attribute that is left out stands for null. The arrays read are StorageDevices without a
 * worker.
 */
public class XmlDataHandler {

	/**
	 * Keyed by array id; LinkedHashMap keeps insertion order, so a save writes the arrays in the
	 * order they were loaded or added.
	 */
	private Map<String, StorageDevice> arrayData = new LinkedHashMap<String, StorageDevice>();
	private List<Folder> folders = new ArrayList<Folder>();
	/**
	 * Keyed by the folder attribute of each perspective element.
	 */
	private Map<String, List<Rule>> rulesMap = new LinkedHashMap<String, List<Rule>>();
	private Map<String, List<String>> tagSets = new LinkedHashMap<String, List<String>>();
	private boolean asupEnabled = false;

	public XmlDataHandler() {
	}

	/**
	 * Replaces the data of this handler with the content of the file.
	 */
	public void loadDataFromFile(File file) throws Exception {
		DocumentBuilder builder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
		// Parsing happens before any field is reset, so a file that cannot be read or parsed
		// throws with the previous data still in place.
		Element root = builder.parse(file).getDocumentElement();
		// New collections instead of clear(), so collections that the getters handed out earlier
		// keep their old content.
		arrayData = new LinkedHashMap<String, StorageDevice>();
		folders = new ArrayList<Folder>();
		rulesMap = new LinkedHashMap<String, List<Rule>>();
		tagSets = new LinkedHashMap<String, List<String>>();
		// Only the text true, in any letter case, turns asup on; a missing attribute or any other
		// value gives false.
		asupEnabled = Boolean.parseBoolean(root.getAttribute("asup"));
		for (Element e : children(root, "folder")) {
			folders.add(new Folder(attr(e, "id"), attr(e, "name"), attr(e, "parent")));
		}
		for (Element e : children(root, "array")) {
			ArrayMetaData info = new ArrayMetaData();
			info.setId(attr(e, "id"));
			info.setArrayName(attr(e, "name"));
			info.setArrayWwn(attr(e, "wwn"));
			info.setParentFolderId(attr(e, "folder"));
			info.setPasswd(attr(e, "password"));
			List<String> urls = new ArrayList<String>();
			for (Element u : children(e, "url")) {
				// Address text is taken as written, without trimming.
				urls.add(u.getTextContent());
			}
			info.setUrls(urls);
			// Tags go into a HashMap, so a repeated key keeps its last value, and the saved order
			// of tags need not follow the file.
			Map<String, String> tags = new HashMap<String, String>();
			for (Element t : children(e, "tag")) {
				tags.put(attr(t, "key"), attr(t, "value"));
			}
			info.setAllTags(tags);
			// An array without an id attribute is stored under the null key. A repeated id
			// replaces the earlier device but keeps its place in the order.
			arrayData.put(info.getId(), new StorageDevice(info));
		}
		for (Element e : children(root, "perspective")) {
			List<Rule> rules = new ArrayList<Rule>();
			for (Element r : children(e, "rule")) {
				rules.add(new Rule(attr(r, "type"), attr(r, "key"), attr(r, "value")));
			}
			// A perspective without a folder attribute lands under the null key; a repeated folder
			// keeps only the last rule list.
			rulesMap.put(attr(e, "folder"), rules);
		}
		for (Element e : children(root, "tagkey")) {
			List<String> values = new ArrayList<String>();
			for (Element v : children(e, "value")) {
				values.add(v.getTextContent());
			}
			// Likewise, a repeated tag key name keeps only its last value list.
			tagSets.put(attr(e, "name"), values);
		}
	}

	/**
	 * Writes the data of this handler to the file, replacing it.
	 */
	public void saveDataToFile(File file) throws Exception {
		// A whole new document is built from memory and nothing is merged from the existing file,
		// so elements this class does not model are not carried over on save.
		Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
		Element root = doc.createElement("arraydata");
		doc.appendChild(root);
		// Always written, so a saved file carries an explicit true or false.
		root.setAttribute("asup", String.valueOf(asupEnabled));
		for (Folder f : folders) {
			Element e = add(root, "folder");
			setAttr(e, "id", f.getFolderId());
			setAttr(e, "name", f.getName());
			setAttr(e, "parent", f.getParentFolderId());
		}
		for (StorageDevice d : arrayData.values()) {
			ArrayMetaData info = d.getInfo();
			Element e = add(root, "array");
			setAttr(e, "id", info.getId());
			setAttr(e, "name", info.getArrayName());
			setAttr(e, "wwn", info.getArrayWwn());
			setAttr(e, "folder", info.getParentFolderId());
			setAttr(e, "password", info.getPasswd());
			for (String url : info.getUrls()) {
				add(e, "url").setTextContent(url);
			}
			Map<String, String> tags = info.getAllTags();
			// An array with a null tag map writes no tag elements, and on the next load it reads
			// back as an empty map, not null.
			if (tags != null) {
				for (Map.Entry<String, String> t : tags.entrySet()) {
					Element te = add(e, "tag");
					setAttr(te, "key", t.getKey());
					setAttr(te, "value", t.getValue());
				}
			}
		}
		for (Map.Entry<String, List<Rule>> p : rulesMap.entrySet()) {
			Element e = add(root, "perspective");
			setAttr(e, "folder", p.getKey());
			for (Rule r : p.getValue()) {
				Element re = add(e, "rule");
				setAttr(re, "type", r.getRuleType());
				setAttr(re, "key", r.getKey());
				setAttr(re, "value", r.getValue());
			}
		}
		for (Map.Entry<String, List<String>> t : tagSets.entrySet()) {
			Element e = add(root, "tagkey");
			setAttr(e, "name", t.getKey());
			for (String v : t.getValue()) {
				add(e, "value").setTextContent(v);
			}
		}
		Transformer transformer = TransformerFactory.newInstance().newTransformer();
		transformer.setOutputProperty(OutputKeys.INDENT, "yes");
		transformer.setOutputProperty(OutputKeys.ENCODING, "UTF-8");
		// FileOutputStream truncates the file as it opens; the finally block closes the stream
		// whether or not the transform succeeds.
		OutputStream out = new FileOutputStream(file);
		try {
			transformer.transform(new DOMSource(doc), new StreamResult(out));
		} finally {
			out.close();
		}
	}

	/**
	 * @return array id to a StorageDevice without a worker
	 */
	public Map<String, StorageDevice> getArrayData() {
		// Returns the live map, not a copy; changes made to it are written by the next save.
		return arrayData;
	}

	public void setArrayData(Map<String, StorageDevice> arrayData) {
		// Setters copy into new ordered collections, so later changes to the caller's map are not
		// seen here, though the StorageDevice objects themselves are shared.
		this.arrayData = new LinkedHashMap<String, StorageDevice>(arrayData);
	}

	public List<Folder> getFolders() {
		return folders;
	}

	public void setFolders(Collection<Folder> folders) {
		this.folders = new ArrayList<Folder>(folders);
	}

	/**
	 * @return perspective id to its rules
	 */
	public Map<String, List<Rule>> getRulesMap() {
		return rulesMap;
	}

	public void setRulesMap(Map<String, List<Rule>> rulesMap) {
		this.rulesMap = new LinkedHashMap<String, List<Rule>>(rulesMap);
	}

	/**
	 * @return tag key to its values
	 */
	public Map<String, List<String>> getTagSets() {
		return tagSets;
	}

	public void setTagSets(Map<String, List<String>> tagSets) {
		this.tagSets = new LinkedHashMap<String, List<String>>(tagSets);
	}

	public boolean isAsupEnabled() {
		return asupEnabled;
	}

	public void setAsupEnabled(boolean asupEnabled) {
		this.asupEnabled = asupEnabled;
	}

	/**
	 * Matches direct children only, by exact node name; text, comments and deeper descendants are
	 * skipped, and an empty list comes back when nothing matches.
	 */
	private static List<Element> children(Element parent, String name) {
		List<Element> ret = new ArrayList<Element>();
		NodeList nodes = parent.getChildNodes();
		for (int i = 0; i < nodes.getLength(); i++) {
			Node n = nodes.item(i);
			if (n.getNodeType() == Node.ELEMENT_NODE && n.getNodeName().equals(name)) {
				ret.add((Element) n);
			}
		}
		return ret;
	}

	private static String attr(Element e, String name) {
		// hasAttribute is checked first because getAttribute returns a non-null value even when
		// the attribute is missing; only a missing attribute maps to null.
		return e.hasAttribute(name) ? e.getAttribute(name) : null;
	}

	private static Element add(Element parent, String name) {
		// The element is created by the parent's own document, because DOM refuses to append a
		// node that belongs to another document.
		Element e = parent.getOwnerDocument().createElement(name);
		parent.appendChild(e);
		return e;
	}

	private static void setAttr(Element e, String name, String value) {
		// Null values are skipped rather than written, which is how attr reads them back as null;
		// for example, a folder with a null parent gets no parent attribute.
		if (value != null) {
			e.setAttribute(name, value);
		}
	}
}

package com.dalritra.aa.webserver.server;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Result;
import javax.xml.transform.Source;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.eclipse.jetty.util.security.Password;
import org.w3c.dom.Attr;
import org.w3c.dom.DOMException;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class WSConfig implements Cloneable {
	/**
	 * The loader lowercases the clientauth attribute and passes it to valueOf, so these constant
	 * names must stay lowercase.
	 */
	public static enum ClientAuth {none, request, required};

	//Admin account
	private String adminPassword = "admin";
	private String adminUserId = "admin";


	private List<String> ipAddressesToBindTo = new ArrayList<String>();

	//SSL Config
	private String keyStorePassword = "";
	private String keyStorePath = "";
	/**
	 * The value -1 marks an unset port and is written to XML as "-1".
	 */
	private int port = -1;
	private int sslport = -1;
	/**
	 * This default lasts only until a loaded file has an sslport element. When that element has no
	 * clientauth attribute, the value becomes none.
	 */
	private ClientAuth clientAuthl = ClientAuth.request;
	private String trustStorePassword = "";
	private String trustStorePath = "";

	//App Server Config
	private String warFileDir = "";
	private String workingDir = "";
	private String logDir = "";

	//WAR Config
	private List<String> warFileList = new ArrayList<String>();

	//Environment entries as name, value pairs
	private Map<String, String> envEntries = new HashMap<String, String>();

	private boolean sslConnector = true;

	public ClientAuth getClientAuthl() {
		return clientAuthl;
	}

	public void setClientAuthl(ClientAuth clientAuthl) {
		this.clientAuthl = clientAuthl;
	}

	public boolean isSslConnector() {
		return sslConnector;
	}

	public void setSslConnector(boolean sslCon) {
		sslConnector = sslCon;
	}

	/**
	 * Returns the live list. Loading a file appends to it rather than replacing it, so loading
	 * twice into one object repeats the entries.
	 */
	public List<String> getIpAddressesToBindTo() {
		return ipAddressesToBindTo;
	}

	public void setIpAddressesToBindTo(List<String> ipAddressesToBindTo) {
		this.ipAddressesToBindTo = ipAddressesToBindTo;
	}

	public String getKeyStorePassword() {
		return keyStorePassword;
	}

	public void setKeyStorePassword(String keyStorePassword) {
		this.keyStorePassword = keyStorePassword;
	}

	public String getKeyStorePath() {
		return keyStorePath;
	}

	public void setKeyStorePath(String keyStorePath) {
		this.keyStorePath = keyStorePath;
	}

	public int getPort() {
		return port;
	}

	public void setPort(int port) {
		this.port = port;
	}

	public int getSslport() {
		return sslport;
	}

	public void setSslport(int sslport) {
		this.sslport = sslport;
	}

	public String getTrustStorePassword() {
		return trustStorePassword;
	}

	public void setTrustStorePassword(String trustStorePassword) {
		this.trustStorePassword = trustStorePassword;
	}

	public String getTrustStorePath() {
		return trustStorePath;
	}

	public void setTrustStorePath(String trustStorePath) {
		this.trustStorePath = trustStorePath;
	}

	public String getWarFileDir() {
		return warFileDir;
	}

	public void setWarFileDir(String warFileDir) {
		this.warFileDir = warFileDir;
	}

	public String getWorkingDir() {
		return workingDir;
	}

	public void setWorkingDir(String workingDir) {
		this.workingDir = workingDir;
	}

	public String getLogDir() {
		return logDir;
	}

	public void setLogDir(String logDir) {
		// The setter stores null as an empty string. The loader assigns logDir directly, so an
		// empty logdir element still leaves null.
		this.logDir = (logDir == null)?"":logDir;
	}

	public List<String> getWarFileList() {
		return warFileList;
	}

	public void setWarFileList(List<String> warFileList) {
		this.warFileList = warFileList;
	}

	public String getAdminPassword() {
		return adminPassword;
	}

	public void setAdminPassword(String adminPassword) {
		this.adminPassword = adminPassword;
	}

	public String getAdminUserId() {
		return adminUserId;
	}

	public void setAdminUserId(String adminUserId) {
		this.adminUserId = adminUserId;
	}

	/**
	 * There is no setter, so callers change the entries through this live map.
	 */
	public Map<String, String> getEnvEntries() {
		return envEntries;
	}

	/**
	 * Closes the caller's stream after writing.
	 */
	public void writeToFile(OutputStream out) throws Exception {
		//Construct XML Doc
		Document doc = makeXmlDoc();

		//Write Doc to OutputStream
		Source source = new DOMSource(doc);
		Result result = new StreamResult(out);
		Transformer xformer = TransformerFactory.newInstance().newTransformer();
		// Indenting adds whitespace text nodes between elements. When the file is read back, those
		// nodes match no element name and are skipped.
		xformer.setOutputProperty(OutputKeys.INDENT, "yes");
		xformer.transform(source, result);

		out.flush();
		out.close();
	}

	private String readPassword(String value) throws DOMException {
		String ret;
		if ((value != null) &&
			(value.startsWith("OBF:"))){
				ret = Password.deobfuscate(value);
		} else {
			ret = value;
		}
		return ret;
	}

	/**
	 * Every saved password therefore gets the OBF: form that readPassword recognises.
	 */
	private String encodePassord(String plain) {
		return Password.obfuscate(plain);
	}

	/**
	 * Elements are written in a fixed order, but the loader matches them by name, so the order
	 * does not matter when reading.
	 */
	private Document makeXmlDoc() throws Exception {
		//Construct new doc
		DocumentBuilder builder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
		Document doc = builder.newDocument();

		//Construct Root
		Element root = doc.createElement("config");
		Attr attrib = doc.createAttribute("version");
		attrib.setTextContent("1");
		root.getAttributes().setNamedItemNS(attrib);
		doc.appendChild(root);

		//Listening Interfaces
		Element infs = doc.createElement("interfaces");
		root.appendChild(infs);
		for (String inf: ipAddressesToBindTo) {
			appendElement(doc, infs, "interface", inf);
		}

		// SSL Connector
		appendElement(doc, root, "sslconnector", String.valueOf(sslConnector));

		// Ports
		appendElement(doc, root, "port", String.valueOf(port));
		// clientauth is an attribute of sslport, so the loader reads it only when an sslport
		// element exists.
		Element tmpElem = appendElement(doc, root, "sslport", String.valueOf(sslport));
		attrib = doc.createAttribute("clientauth");
		attrib.setTextContent(clientAuthl.name());
		tmpElem.getAttributes().setNamedItemNS(attrib);

		//Keystore
		tmpElem = appendElement(doc, root, "keystore", keyStorePath);
		attrib = doc.createAttribute("password");
		attrib.setTextContent(encodePassord(keyStorePassword));
		tmpElem.getAttributes().setNamedItemNS(attrib);

		//Truststore
		tmpElem = appendElement(doc, root, "truststore", String.valueOf(trustStorePath));
		attrib = doc.createAttribute("password");
		attrib.setTextContent(encodePassord(trustStorePassword));
		tmpElem.getAttributes().setNamedItemNS(attrib);

		//Other Dirs
		tmpElem = appendElement(doc, root, "workingdir", workingDir);
		tmpElem = appendElement(doc, root, "logdir", logDir);
		tmpElem = appendElement(doc, root, "warfilesdir", warFileDir);

		//Admin User
		tmpElem = appendElement(doc, root, "adminuser", adminUserId);
		attrib = doc.createAttribute("password");
		attrib.setTextContent(encodePassord(adminPassword));
		tmpElem.getAttributes().setNamedItemNS(attrib);

		//WAR FILES
		Element warfiles = doc.createElement("warfiles");
		root.appendChild(warfiles);
		for (String warFile: warFileList) {
			appendElement(doc, warfiles, "warfile", warFile);
		}

		//ENV-ENTRIES
		Element envs = doc.createElement("env-entries");
		root.appendChild(envs);
		// HashMap order is not fixed, so env elements may come out in a different order each time.
		// The loader puts them back into a map, so this does not change the result.
		for (String key: envEntries.keySet()) {
			String value = envEntries.get(key);
			Element envElement = appendElement(doc, envs, "env", value);
			envElement.setAttribute("key", key);
		}

		return doc;
	}

	/**
	 * Returns null and writes no element when value is null.
	 */
	private static Element appendElement(Document doc, Element parentElem, String name, String value) {
		Element e = null;
		if (value != null) {
			e = doc.createElement(name);
			e.appendChild(doc.createTextNode(value));
			parentElem.appendChild(e);
		}
		return e;
	}

	/**
	 * A null stream returns at once and keeps the current values. Settings missing from the file
	 * also keep their current or default values, and elements with unknown names are ignored.
	 */
	public void loadDataFromXmlStream(InputStream in) throws Exception {
		if (in == null) {
			return;
		}
		Document doc;
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		//No DOCTYPE, so no external entities can be resolved
		factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
		DocumentBuilder builder = factory.newDocumentBuilder();
		doc = builder.parse(in);

		NodeList rootElem = doc.getElementsByTagName("config");
		Node root = rootElem.item(0);
		NodeList arrayElements = root.getChildNodes();		
		for (int i = 0; i < arrayElements.getLength(); i++) {
			Node elem = arrayElements.item(i);
			Node textElem;
			String elemName = elem.getNodeName();
			String value = null;
			// The value is the first child node's text, for example "8080" for <port>8080</port>.
			// An empty element gives null.
			textElem = elem.getChildNodes().item(0);
			if (textElem != null) {
				value = textElem.getTextContent();
			}


			if ("interfaces".equals(elemName)) {
				NodeList childNodes = elem.getChildNodes();
				for (int j=0; j < childNodes.getLength(); j++) {
					Node child = childNodes.item(j);
					// Reset for each child, so a child with no text adds null instead of the
					// previous child's value.
					value = null;
					textElem = child.getChildNodes().item(0);
					if (textElem != null) {
						value = textElem.getTextContent();
					}
					String nodeName = child.getNodeName();
					if ("interface".equals(nodeName)) {
						ipAddressesToBindTo.add(value);
					}
				}
			} else if ("port".equals(elemName)) {
				// parseInt throws on null or non-numeric text. The load then stops, and fields set
				// earlier keep their new values.
				port = Integer.parseInt(value);
			} else if ("sslconnector".equals(elemName)) {
				sslConnector = Boolean.parseBoolean(value);
			} else if ("sslport".equals(elemName)) {
				Node idAttr = elem.getAttributes().getNamedItem("clientauth");
				if (idAttr != null){
					String id = idAttr.getNodeValue();
					// Lowercasing lets "REQUIRED" map to required. Any name outside the enum makes
					// valueOf throw IllegalArgumentException.
					id = id.toLowerCase();
					clientAuthl = ClientAuth.valueOf(id);
				} else {
					clientAuthl = ClientAuth.none;
				}
				sslport = Integer.parseInt(value);
			} else if ("keystore".equals(elemName)) {
				setKeyStorePath(value);
				Node idAttr = elem.getAttributes().getNamedItem("password");
				if (idAttr != null){
					// The password changes only when the attribute exists. Otherwise the earlier
					// value stands.
					keyStorePassword = readPassword(idAttr.getNodeValue());
				}
			} else if ("truststore".equals(elemName)) {
				trustStorePath = value;
				setTrustStorePath(value);
				Node idAttr = elem.getAttributes().getNamedItem("password");
				if (idAttr != null){
					trustStorePassword = readPassword(idAttr.getNodeValue());
				}
			} else if ("adminuser".equals(elemName)) {
				adminUserId = value;
				Node idAttr = elem.getAttributes().getNamedItem("password");
				if (idAttr != null){
					adminPassword = readPassword(idAttr.getNodeValue());
				}
			} else if ("workingdir".equals(elemName)) {
				workingDir = value;
			} else if ("logdir".equals(elemName)) {
				logDir = value;
			} else if ("warfilesdir".equals(elemName)) {
				warFileDir = value;
			}  else if ("env-entries".equals(elemName)) {
				NodeList childNodes = elem.getChildNodes();
				for (int j=0; j < childNodes.getLength(); j++) {
					Node child = childNodes.item(j);
					value = null;
					textElem = child.getChildNodes().item(0);
					if (textElem != null) {
						value = textElem.getTextContent();
					}
					String nodeName = child.getNodeName();
					if ("env".equals(nodeName)) {
						Node idAttr = child.getAttributes().getNamedItem("key");
						if (idAttr != null) {
							String key = idAttr.getNodeValue();
							// If a key appears twice, the later env element wins.
							envEntries.put(key, value);
						}
					}
				}

			} else if ("warfiles".equals(elemName)) {
				NodeList childNodes = elem.getChildNodes();
				for (int j=0; j < childNodes.getLength(); j++) {
					Node child = childNodes.item(j);
					value = null;
					textElem = child.getChildNodes().item(0);
					if (textElem != null) {
						value = textElem.getTextContent();
					}
					String nodeName = child.getNodeName();
					if ("warfile".equals(nodeName)) {
						warFileList.add(value);
					}
				}
			}
		}
	}

	@Override
	public boolean equals(Object obj) {
		if (obj == null) {
			return false;
		}
		if (getClass() != obj.getClass()) {
			return false;
		}
		final WSConfig other = (WSConfig) obj;
		if (this.port != other.port) {
			return false;
		}
		if (this.sslport != other.sslport) {
			return false;
		}
		if (this.sslConnector != other.sslConnector) {
			return false;
		}
		if (this.clientAuthl != other.clientAuthl) {
			return false;
		}
		if ((this.trustStorePath == null) ? (other.trustStorePath != null) : !this.trustStorePath.equals(other.trustStorePath)) {
			return false;
		}
		if ((this.trustStorePassword == null) ? (other.trustStorePassword != null) : !this.trustStorePassword.equals(other.trustStorePassword)) {
			return false;
		}
		if ((this.keyStorePath == null) ? (other.keyStorePath != null) : !this.keyStorePath.equals(other.keyStorePath)) {
			return false;
		}
		if ((this.keyStorePassword == null) ? (other.keyStorePassword != null) : !this.keyStorePassword.equals(other.keyStorePassword)) {
			return false;
		}
		if ((this.workingDir == null) ? (other.workingDir != null) : !this.workingDir.equals(other.workingDir)) {
			return false;
		}
		if ((this.logDir == null) ? (other.logDir != null) : !this.logDir.equals(other.logDir)) {
			return false;
		}

		// An empty warFileDir counts as unset. For example, "" on one side and null on the other
		// both become null here, so the objects can still be equal.
		String w1 = (this.warFileDir==null)?null:(this.warFileDir.length() == 0)?null:this.warFileDir;
		String w2 = (other.warFileDir==null)?null:(other.warFileDir.length()==0)?null:other.warFileDir;
		// When w1 is set, the original strings are compared.
		if ((w1 == null) ? (w2 != null) : !this.warFileDir.equals(other.warFileDir)) {
			return false;
		}
		if ((this.adminUserId == null) ? (other.adminUserId != null) : !this.adminUserId.equals(other.adminUserId)) {
			return false;
		}
		if ((this.adminPassword == null) ? (other.adminPassword != null) : !this.adminPassword.equals(other.adminPassword)) {
			return false;
		}
		if ((this.ipAddressesToBindTo == null) ? (other.ipAddressesToBindTo != null) : !this.ipAddressesToBindTo.equals(other.ipAddressesToBindTo)) {
			return false;
		}
		if ((this.warFileList == null) ? (other.warFileList != null) : !this.warFileList.equals(other.warFileList)) {
			return false;
		}
		if ((this.envEntries == null) ? (other.envEntries != null) : !this.envEntries.equals(other.envEntries)) {
			return false;
		}

		return true;
	}

	@Override
	public int hashCode() {
		// Only the two ports go into the hash, so equal objects always share a hash. For example,
		// port 8080 and sslport 8443 give 31*8080+8443 = 258923.
		return 31 * port + sslport;
	}

	@Override
	public Object clone() throws CloneNotSupportedException {
		// super.clone copies every field shallowly. The two lists and the map are then replaced
		// with fresh copies, so changing the clone's collections leaves this object's collections
		// untouched, while the immutable strings stay shared.
		WSConfig ret = (WSConfig) super.clone();
		ret.ipAddressesToBindTo = new ArrayList<String>();
		ret.ipAddressesToBindTo.addAll(ipAddressesToBindTo);

		ret.port = port;
		ret.sslport = sslport;
		ret.clientAuthl = clientAuthl;
		ret.trustStorePath = trustStorePath;
		ret.trustStorePassword = trustStorePassword;
		ret.keyStorePath = keyStorePath;
		ret.keyStorePassword = keyStorePassword;
		ret.workingDir = workingDir;
		ret.sslConnector = sslConnector;
		ret.logDir = logDir;
		ret.warFileDir = warFileDir;

		ret.warFileList = new ArrayList<String>();
		ret.warFileList.addAll(warFileList);

		ret.envEntries = new HashMap<String, String>(envEntries);

		ret.adminUserId = adminUserId;
		ret.adminPassword = adminPassword;
		return ret;
	}

}

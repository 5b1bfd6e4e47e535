package com.sylavel.xsel.io.xml;

import android.content.Context;

import com.sylavel.xsel.AppPreferences;
import com.sylavel.xsel.settings.ProfileListItem;
import com.sylavel.xsel.sys.VehicleProfile;
import com.sylavel.xsel.utils.Constants;
import com.sylavel.xsel.utils.StplLog;
import com.sylavel.xsel.utils.Utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Vector;

import javax.xml.namespace.QName;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpression;
import javax.xml.xpath.XPathFactory;
import javax.xml.xpath.XPathVariableResolver;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * The Class VehicleProfileXml.
 */
public class VehicleProfileXml {

	/** The context. */
	private static Context context;

	/** The xml file name. */
	private String xmlFileName = "Xsel-Profiles.xml";

	/** The xml file path. */
	private String xmlFilePath = null;

	/**
	 * Sets the context.
	 * 
	 * @param context
	 *            The new context.
	 */
	public static void setContext(Context context) {
		// context is static and shared by all instances; it must be set before any method that
		// reaches initFile.
		VehicleProfileXml.context = context;
	}

	/**
	 * Inits the file.
	 * 
	 * @throws IOException
	 *             Signals that an I/O exception has occurred.
	 */
	private File initFile() throws IOException {
		// Try to open existing file, if not create it.
		xmlFilePath = Utils.GetApplicationFolderPath(context) + File.separator + xmlFileName;
		File vpFile = new File(xmlFilePath);
		// A new file starts with one profile, DefaultProfile, using the tag names from XmlTag. Its
		// CreateDTS is the current timestamp and its UpdateDTS is empty.
		if (vpFile.exists() == false) {

			// Get id for default profile.
			long id = AppPreferences.GetNextVehicleProfileID();

			// Create default XML data.
			String vpXmlDefault = "<VehicleProfiles>" + "<Profile ID=\"" + id + "\">"
					+ "<Name>DefaultProfile</Name>" + "<VehicleNumber></VehicleNumber>" + "<FuelType>"
					+ String.valueOf(Constants.DEFAULT_VEHICLE_FUEL_TYPE) + "</FuelType>" + "<FuelTypeName>Petrol</FuelTypeName>"
					+ "<EngineDisplacement>" + String.valueOf(Constants.DEFAULT_ENGINE_DISPLACEMENT) + "</EngineDisplacement>" + "<CreateDTS>"
					+ Utils.getCurrentTimeStamp() + "</CreateDTS>" + "<UpdateDTS></UpdateDTS>" + "</Profile>"
					+ "</VehicleProfiles>";

			// Write data to file.
			try (FileOutputStream os = new FileOutputStream(vpFile)) {
				byte[] data = vpXmlDefault.getBytes();
				os.write(data);
				os.flush();
			}

			// Set as active profile.
			AppPreferences.SetActiveVehicleProfileName("DefaultProfile");

			// Update ID to preference.
			AppPreferences.SetNextVehicleProfileID(id);

			// The default profile's ID is stored before UpdateNextVehicleProfileID is called, and
			// DefaultProfile is made the active profile name.
			AppPreferences.UpdateNextVehicleProfileID();
		}

		return vpFile;
	}

	/**
	 * Read vehicle profile.
	 * 
	 * @param id
	 *            The id.
	 * @param name
	 *            The name.
	 * @return The Vehicle Profile.
	 */
	public VehicleProfile readVehicleProfile(long id, final String name) {
		// Lookup is by name only. Returns null when no profile has this name or its ID attribute
		// is empty. A read or parse error instead returns the profile filled up to that point.
		// Converting a node-set to a string uses its first node, so when names repeat only the
		// first matching Profile is read.
		VehicleProfile profile = new VehicleProfile();

		// Create a SimpleDateFormat to parse the Date object.
		SimpleDateFormat dtsFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");

		try {

			// Read existing file.
			File file = initFile();

			// XPath evaluation requires these this settings.
			DocumentBuilderFactory docFact = DocumentBuilderFactory.newInstance();
			docFact.setNamespaceAware(true);
			DocumentBuilder documentBuilder = docFact.newDocumentBuilder();

			// Parse the document.
			Document xdoc = documentBuilder.parse(file);

			// Create Xpath object.
			XPathFactory factory = XPathFactory.newInstance();
			XPath xpath = factory.newXPath();

			// Bind the profile name as the XPath variable $name instead of
			// concatenating it into the expression.
			xpath.setXPathVariableResolver(new XPathVariableResolver() {
				@Override
				public Object resolveVariable(QName variableName) {
					return name;
				}
			});

			// Specify Expression for Xpath.
			XPathExpression expression;
			Object result;

			// Read Profile Name.
			expression = xpath.compile("/VehicleProfiles/Profile[Name=$name]" + "/Name");
			result = expression.evaluate(xdoc, XPathConstants.STRING);
			String p_name = (String) result;
			StplLog.Debug("Name : " + p_name);

			// Check the profile name matches.
			if (name.equals(p_name)) {
				profile.setName(name);
			} else {
				StplLog.appendLog(StplLog.LEVEL_CONNECT, "Profile \"" + name + "\" not found.");
				return null;
			}

			// Read Profile ID.
			expression = xpath.compile("/VehicleProfiles/Profile[Name=$name]" + "/@ID");
			result = expression.evaluate(xdoc, XPathConstants.STRING);

			String p_id = (String) result;
			StplLog.Debug("Name : " + p_id);
			if (p_id != null && p_id.length() != 0) {
				// A non-numeric ID throws; it is caught below and the profile comes back with only
				// its name set.
				profile.setId(Long.parseLong(p_id));
			} else {
				StplLog.appendLog(StplLog.LEVEL_CONNECT, "Profile \"" + name + "\" ID not found.");
				return null;
			}

			// Read Vehicle Number.
			expression = xpath.compile("/VehicleProfiles/Profile[Name=$name]" + "/VehicleNumber");
			result = expression.evaluate(xdoc, XPathConstants.STRING);
			String p_vn = (String) result;
			StplLog.Debug("VN : " + p_vn);

			profile.setVehicleNumber(p_vn);

			// Read Fuel Type.
			expression = xpath.compile("/VehicleProfiles/Profile[Name=$name]" + "/FuelType");
			result = expression.evaluate(xdoc, XPathConstants.STRING);
			String p_ft = (String) result;
			StplLog.Debug("FT : " + p_ft);

			profile.setFuelType(Utils.parseInteger(p_ft));

			// Read Fuel Type Name.
			expression = xpath.compile("/VehicleProfiles/Profile[Name=$name]" + "/FuelTypeName");
			result = expression.evaluate(xdoc, XPathConstants.STRING);
			String p_ftn = (String) result;
			StplLog.Debug("FTN : " + p_ftn);

			profile.setFuelTypeName(p_ftn);

			// Read Engine Displacement.
			expression = xpath.compile("/VehicleProfiles/Profile[Name=$name]" + "/EngineDisplacement");
			result = expression.evaluate(xdoc, XPathConstants.STRING);
			String p_ed = (String) result;
			StplLog.Debug("ED : " + p_ed);

			profile.setEngineDisplacement(Utils.parseDouble(p_ed));

			// Read Created Date Time.
			expression = xpath.compile("/VehicleProfiles/Profile[Name=$name]" + "/CreateDTS");
			result = expression.evaluate(xdoc, XPathConstants.STRING);
			String p_cdts = (String) result;
			StplLog.Debug("CDTS : " + p_cdts);

			// Both dates are parsed with yyyy-MM-dd HH:mm:ss.SSS, the same pattern addProfile
			// writes.
			profile.setCreatedDTS(Utils.parseDate(p_cdts, dtsFormat));

			// Read Updated Date Time.
			expression = xpath.compile("/VehicleProfiles/Profile[Name=$name]" + "/UpdateDTS");
			result = expression.evaluate(xdoc, XPathConstants.STRING);
			String p_udts = (String) result;
			StplLog.Debug("UDTS : " + p_udts);

			profile.setUpdatedDTS(Utils.parseDate(p_udts, dtsFormat));

		}
		catch (Exception ex) {
			ex.printStackTrace();
			StplLog.appendStackTrace(ex);
		}

		return profile;
	}

	/**
	 * Read vehicle profile names.
	 * 
	 * @return Read all profile names.
	 */
	public Vector<String> readVehicleProfileNames() {
		// Returns the trimmed text of every Name under any Profile, at any depth, in document
		// order. On error it returns what was collected, possibly empty. The relative path works
		// because evaluation starts at the document node.
		Vector<String> profileNames = new Vector<String>();
		try {
			// Read existing file.
			File file = initFile();

			// XPath evaluation requires these this settings.
			DocumentBuilderFactory docFact = DocumentBuilderFactory.newInstance();
			docFact.setNamespaceAware(true);
			DocumentBuilder documentBuilder = docFact.newDocumentBuilder();

			// Parse the document.
			Document xdoc = documentBuilder.parse(file);

			// Create Xpath object.
			XPathFactory factory = XPathFactory.newInstance();
			XPath xpath = factory.newXPath();

			// Specify Expression for Xpath.
			XPathExpression expression;
			Object result;

			// Get all profile name.

			expression = xpath.compile("VehicleProfiles/Profile//Name");
			result = expression.evaluate(xdoc, XPathConstants.NODESET);

			NodeList nodes = (NodeList) result;
			if (nodes != null) {
				for (int i = 0; i < nodes.getLength(); i++) {

					Node child = nodes.item(i);
					NodeList child1 = child.getChildNodes();
					if (child1 != null) {
						String name = child.getTextContent().trim();
						StplLog.Debug("Profile Name [ " + i + " ]: " + name);
						if (name != null) {
							profileNames.add(name);
						}
					}
				}
			}
		}
		catch (Exception e) {
			e.printStackTrace();
			StplLog.appendStackTrace(e);
		}
		return profileNames;
	}

	/**
	 * Read vehicle profile names and ids.
	 * 
	 * @return Read all Profile ListItem.
	 */
	public Vector<ProfileListItem> readVehicleProfileNamesAndIDs() {

		// Returns a name and ID pair for each Profile element that has both children and
		// attributes. An empty or missing ID attribute gives ID 0. Only the first Name child with
		// content counts, because of the break below.
		Vector<ProfileListItem> profileList = new Vector<ProfileListItem>();

		try {

			// Read existing file.
			File file = initFile();

			// XPath evaluation requires these this settings.
			DocumentBuilderFactory docFact = DocumentBuilderFactory.newInstance();
			docFact.setNamespaceAware(true);
			DocumentBuilder documentBuilder = docFact.newDocumentBuilder();

			// Parse the document.
			Document xdoc = documentBuilder.parse(file);

			// Create Xpath object.
			XPathFactory factory = XPathFactory.newInstance();
			XPath xpath = factory.newXPath();

			// Specify Expression for Xpath.
			XPathExpression expression;
			Object result;

			NodeList nodes;

			// Read all profile data.
			expression = xpath.compile("/VehicleProfiles//Profile");
			result = expression.evaluate(xdoc, XPathConstants.NODESET);

			int i;
			long id = 0;
			String name;

			nodes = (NodeList) result;

			if (nodes != null) {

				Node node;
				Element element;

				for (i = 0; i < nodes.getLength(); i++) {

					node = nodes.item(i);

					// Debug logging only; the document is not changed.
					printNodeElements(node);

					if (node.getNodeType() == Node.ELEMENT_NODE && node.getNodeName().toString().equals(XmlTag.PROFILE)
							&& node.hasChildNodes() && node.hasAttributes()) {

						element = (Element) node;
						String profileID = element.getAttribute(XmlTag.ID);
						if (profileID != null && profileID.length() != 0) {
							id = Long.parseLong(profileID);
						} else {
							id = 0;
						}

						NodeList nodeList = node.getChildNodes();

						for (int j = 0; j < nodeList.getLength(); j++) {

							Node n = nodeList.item(j);

							if (n.getNodeName().toString().trim().equals(XmlTag.NAME) && n.hasChildNodes()) {

								NodeList nodeList1 = n.getChildNodes();
								if (nodeList1 != null) {
									name = nodeList1.item(0).getNodeValue().toString().trim();
									StplLog.Debug("Profile Name [ " + i + " ]: " + name + "  ID: " + id);

									profileList.add(new ProfileListItem(name, id));
									break;
								}
							}
						}

					}
				}
			}
		}
		catch (Exception e) {
			e.printStackTrace();
			StplLog.appendStackTrace(e);
		}
		return profileList;
	}

	/**
	 * Adds the profile.
	 * 
	 * @param profile
	 *            the profile.
	 * @return true, if successful.
	 */
	public boolean addProfile(VehicleProfile profile) {

		// Replaces the seven fields of the profile whose ID attribute equals profile.getId(), or
		// appends a new Profile when none matches, then rewrites the file. Exceptions are logged
		// and give false.
		try {

			// Read existing file.
			File file = initFile();
			Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(file);
			doc.getDocumentElement().normalize();

			Element ele = null;
			Node nNode = null;

			// Get all profiles.
			NodeList nList = doc.getElementsByTagName(XmlTag.PROFILE);

			int i;
			boolean isProfileExists = false;
			int count = nList.getLength();

			long id = 0;

			SimpleDateFormat curformater = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");

			for (i = 0; i < count; i++) {

				// Traverse the profiles.
				nNode = nList.item(i);

				String profileID = ((Element) nNode).getAttribute(XmlTag.ID);
				// A missing attribute comes back as an empty string, so a Profile without a
				// numeric ID throws here and the whole call returns false.
				id = Long.parseLong(profileID);

				if (nNode.getNodeType() == Node.ELEMENT_NODE && nNode.getNodeName().toString().equals(XmlTag.PROFILE)
						&& nNode.hasChildNodes()) {

					// Get all field elements.
					NodeList nodeList = nNode.getChildNodes();

					// Check the profile matches.

					if (id == profile.getId()) {

						// Profile found. So update the profile.
						// Each new field is appended at the end, so the next old
						// field to replace is always the first child.

						// Set profile name.
						ele = doc.createElement(XmlTag.NAME);
						ele.appendChild(doc.createTextNode(profile.getName()));
						nNode.removeChild(nodeList.item(0));
						nNode.appendChild(ele);

						// Set vehicle number.
						ele = doc.createElement(XmlTag.VEHICLE_NUMBER);
						ele.appendChild(doc.createTextNode(profile.getVehicleNumber()));
						nNode.removeChild(nodeList.item(0));
						nNode.appendChild(ele);

						// Set fuel type.
						ele = doc.createElement(XmlTag.FUEL_TYPE);
						ele.appendChild(doc.createTextNode(String.valueOf(profile.getFuelType())));
						nNode.removeChild(nodeList.item(0));
						nNode.appendChild(ele);

						// Set fuel name.
						ele = doc.createElement(XmlTag.FUEL_TYPE_NAME);
						ele.appendChild(doc.createTextNode(profile.getFuelTypeName()));
						nNode.removeChild(nodeList.item(0));
						nNode.appendChild(ele);

						// Set engine displacement.
						ele = doc.createElement(XmlTag.ENGINE_DISPLACEMENT);
						ele.appendChild(doc.createTextNode(String.valueOf(profile.getEngineDisplacement())));
						nNode.removeChild(nodeList.item(0));
						nNode.appendChild(ele);

						// Set created date time.
						ele = doc.createElement(XmlTag.CREATE_DTS);
						ele.appendChild(doc.createTextNode(profile.getCreatedDTS() == null ? "" : curformater
								.format(profile.getCreatedDTS())));
						nNode.removeChild(nodeList.item(0));
						nNode.appendChild(ele);

						// Set updated date time.
						ele = doc.createElement(XmlTag.UPDATE_DTS);
						ele.appendChild(doc.createTextNode(profile.getUpdatedDTS() == null ? "" : curformater
								.format(profile.getUpdatedDTS())));
						nNode.removeChild(nodeList.item(0));
						nNode.appendChild(ele);

						isProfileExists = true;
						break;
					}

				}
			}

			if (!isProfileExists) {
				// Profile not found so create new.

				// append child elements to profile.
				Element profile_ele = doc.createElement(XmlTag.PROFILE);
				// A new Profile keeps the caller's ID. CreateDTS is set to now and UpdateDTS is
				// left empty, whatever dates the profile object holds.
				profile_ele.setAttribute(XmlTag.ID, String.valueOf(profile.getId()));

				Node name_ele = doc.createElement(XmlTag.NAME);
				name_ele.appendChild(doc.createTextNode(profile.getName()));
				profile_ele.appendChild(name_ele);

				Node vn_ele = doc.createElement(XmlTag.VEHICLE_NUMBER);
				vn_ele.appendChild(doc.createTextNode(profile.getVehicleNumber()));
				profile_ele.appendChild(vn_ele);

				Node ft_ele = doc.createElement(XmlTag.FUEL_TYPE);
				ft_ele.appendChild(doc.createTextNode(String.valueOf(profile.getFuelType())));
				profile_ele.appendChild(ft_ele);

				Node ftn_ele = doc.createElement(XmlTag.FUEL_TYPE_NAME);
				ftn_ele.appendChild(doc.createTextNode(profile.getFuelTypeName()));
				profile_ele.appendChild(ftn_ele);

				Node ed_ele = doc.createElement(XmlTag.ENGINE_DISPLACEMENT);
				ed_ele.appendChild(doc.createTextNode(String.valueOf(profile.getEngineDisplacement())));
				profile_ele.appendChild(ed_ele);

				Node cd_ele = doc.createElement(XmlTag.CREATE_DTS);
				cd_ele.appendChild(doc.createTextNode(Utils.getCurrentTimeStamp()));
				profile_ele.appendChild(cd_ele);

				Node ud_ele = doc.createElement(XmlTag.UPDATE_DTS);
				ud_ele.appendChild(doc.createTextNode(""));
				profile_ele.appendChild(ud_ele);

				// New profiles go under the first VehicleProfiles element, the root written by
				// initFile.
				Node profiles = doc.getElementsByTagName(XmlTag.VEHICLE_PROFILES).item(0);
				profiles.appendChild(profile_ele);
			}

			// Write output to file.

			DOMSource source = new DOMSource(doc);
			TransformerFactory transFactory = javax.xml.transform.TransformerFactory.newInstance();
			Transformer transformer = transFactory.newTransformer();

			StreamResult result = new StreamResult(file);
			transformer.transform(source, result);

			return true;
		}
		catch (Exception e) {
			e.printStackTrace();
			StplLog.appendStackTrace(e);
			return false;
		}
		catch (Throwable t) {
			return false;
		}
	}

	/**
	 * Update profile.
	 * 
	 * @param profile
	 *            The profile.
	 * @return true, if successful.
	 */
	public boolean updateProfile(VehicleProfile profile) {
		// Insert and update are the same operation; whether a Profile with this ID already exists
		// decides which happens.
		return addProfile(profile);
	}

	/**
	 * Delete profile.
	 * 
	 * @param targetId
	 *            the id of the profile to delete.
	 * @return true, if successful.
	 */
	public boolean deleteProfile(final long targetId) {
		// Removes the first Profile whose ID equals targetId and rewrites the file. Returns false
		// when nothing matches or on error; a non-numeric ID on an earlier Profile ends the
		// search.
		try {
			// Read existing file.
			File file = initFile();
			Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(file);
			doc.getDocumentElement().normalize();

			Node root = doc.getDocumentElement();

			Node nNode;

			NodeList nList = doc.getElementsByTagName(XmlTag.PROFILE);

			int i;
			int count = nList.getLength();
			long id;
			for (i = 0; i < count; i++) {

				nNode = nList.item(i);
				if (nNode.getNodeType() == Node.ELEMENT_NODE && nNode.getNodeName().toString()
						.equals(XmlTag.PROFILE)) {
					String name = null;
					String profileID = ((Element) nNode).getAttribute(XmlTag.ID);
					StplLog.Debug("Profile = " + name + "   ID = " + profileID);
					id = Long.parseLong(profileID);
					if (id == targetId) {
						deleteNodeElements(nNode);
						printNodeElements(nNode);
						// The file is written only after a match, so a call that finds nothing
						// leaves the file untouched.
						root.removeChild(nNode);
						DOMSource source = new DOMSource(doc);
						TransformerFactory transFactory = javax.xml.transform.TransformerFactory
								.newInstance();
						Transformer transformer = transFactory.newTransformer();

						StreamResult result = new StreamResult(file);
						transformer.transform(source, result);
						return true;
					}
				}
			}
		}
		catch (Exception e) {
			StplLog.appendLog(StplLog.LEVEL_ERROR, "Delete profile error: " + e.toString());
			StplLog.appendStackTrace(e);
		}
		return false;
	}

	/**
	 * Logs the node name and, for each child with content, its first child's trimmed value,
	 * recursing into element children. Only logging; the node is not changed.
	 */
	public void printNodeElements(Node node) {

		StplLog.Debug("printNodeElements: " + node.getNodeName());

		NodeList nodeLists = node.getChildNodes();

		for (int j = 0; j < nodeLists.getLength(); j++) {

			Node n = nodeLists.item(j);
			if (n.hasChildNodes()) {
				StplLog.Debug("printNodeElements: " + n.getChildNodes().item(0).getNodeValue().toString().trim());
			}

			if (n.getNodeType() == Node.ELEMENT_NODE) {
				printNodeElements(n);
			}
		}
	}

	/**
	 * Removes element children from node in memory only; the caller must still write the document.
	 */
	public void deleteNodeElements(Node node) {

		StplLog.Debug("deleteNodeElements: " + node.getNodeName());

		NodeList nodeLists = node.getChildNodes();

		for (int j = nodeLists.getLength() - 1; j >= 0; j--) {

			Node n = nodeLists.item(j);
			if (n.getNodeType() == Node.ELEMENT_NODE) {
				node.removeChild(n);
			}
		}
	}
}

/*
 * Keeps an XML file in the application folder with one CSV entry per uploaded file, holding its
 * name, creation timestamp, last uploaded line number and whether it was fully uploaded. Both
 * public methods go through initFile, which builds the path from the context stored by setContext
 * and creates a file with only an empty XselUpload root when none exists. readUploadInfo parses
 * the file and turns each CSV element into an UploadInfo. addUploadInfo parses it, then either
 * rewrites the line number and status of the entry whose Name matches or appends a new entry, and
 * writes the whole document back.
 */
package com.sylavel.xsel.io.xml;

import android.content.Context;

import com.sylavel.xsel.sys.UploadInfo;
import com.sylavel.xsel.utils.Utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Vector;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class UploadInfoFile {

	private static Context context;
	private static final String xmlFileName = "Xsel-Upload.xml";
	/**
	 * Recomputed by every initFile call from the current context.
	 */
	private static String xmlFilePath;

	public static void setContext(Context context) {
		UploadInfoFile.context = context;
	}

	private static File initFile() throws IOException {
		// Try to open existing file, if not create it.
		xmlFilePath = Utils.GetApplicationFolderPath(context) + File.separator + xmlFileName;
		File uploadFile = new File(xmlFilePath);
		// An existing file is left as it is; only a missing one gets the default root, so repeated
		// calls keep the recorded entries.
		if (uploadFile.exists() == false) {

			// Create default XML data.
			String xmlDefault = "<XselUpload></XselUpload>";

			// Write data to file.
			try (FileOutputStream os = new FileOutputStream(uploadFile)) {
				byte[] data = xmlDefault.getBytes();
				os.write(data);
				os.flush();
			}

		}

		return uploadFile;
	}

	/**
	 * Returns an empty vector, not null, when the file has no entries or cannot be read.
	 */
	public static Vector<UploadInfo> readUploadInfo() {

		Vector<UploadInfo> uploadInfoList = new Vector<UploadInfo>();

		try {

			File file = initFile();
			// A parse failure, like any other exception here, goes to the catch below and returns
			// only the entries collected up to that point.
			Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(file);
			doc.getDocumentElement().normalize();

			// getElementsByTagName searches the whole tree, so CSV elements at any depth are
			// found, not only direct children of the root.
			NodeList nList = doc.getElementsByTagName(XmlTag.CSV);

			int count = nList.getLength();

			int i;
			Node nNode;

			String name = null;
			String createDTS = null;
			int csvLineNumber = 0;
			boolean hasFullyUPloaded = false;

			for (i = 0; i < nList.getLength(); i++) {

				nNode = nList.item(i);
				if (nNode.getNodeType() == Node.ELEMENT_NODE && nNode.getNodeName().toString().equals(XmlTag.CSV)) {

					NodeList nodeList = nNode.getChildNodes();
					count = nodeList.getLength();
					for (int j = 0; j < count; j++) {
						Node n = nodeList.item(j);
						// Only children that have content are read, so whitespace text nodes and
						// empty elements are skipped; item(0) is then the field's text node.
						if (n.hasChildNodes()) {
							NodeList nodeList1 = n.getChildNodes();

							if (n.getNodeName().toString().equals(XmlTag.NAME)) {
								name = nodeList1.item(0).getNodeValue().toString().trim();
							} else if (n.getNodeName().toString().equals(XmlTag.CREATE_DTS)) {
								createDTS = nodeList1.item(0).getNodeValue().toString().trim();
							} else if (n.getNodeName().toString().equals(XmlTag.LINE_NO)) {
								// A non-numeric LNO throws NumberFormatException, which ends the
								// whole read with the entries gathered so far.
								csvLineNumber = Integer.parseInt(nodeList1.item(0).getNodeValue().toString().trim());
							} else if (n.getNodeName().toString().equals(XmlTag.STATUS)) {
								// parseBoolean gives true only for the text true in any letter
								// case; other text, such as yes or 1, reads as false.
								hasFullyUPloaded = Boolean.parseBoolean(nodeList1.item(0).getNodeValue().toString().trim());
							}
						}
					}

					// One UploadInfo is added per CSV element, in document order.
					uploadInfoList.add(new UploadInfo(name, createDTS, csvLineNumber, hasFullyUPloaded));

				}
			}

		} catch (Exception ex) {
			ex.printStackTrace();
		}

		return uploadInfoList;
	}

	public static void addUploadInfo(UploadInfo uInfo) {
		try {

			// Read existing file.
			File file = initFile();
			Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(file);
			doc.getDocumentElement().normalize();

			NodeList nList = doc.getElementsByTagName(XmlTag.CSV);

			int count = nList.getLength();

			int i;
			Node node;
			String name = null;
			boolean isTripFound = false;
			for (i = 0; i < nList.getLength(); i++) {

				node = nList.item(i);

				if (node.getNodeType() == Node.ELEMENT_NODE && node.getNodeName().toString().equals(XmlTag.CSV)) {

					NodeList nodeList = node.getChildNodes();
					count = nodeList.getLength();
					for (int j = 0; j < count; j++) {
						Node n = nodeList.item(j);
						if (n.hasChildNodes()) {
							NodeList nodeList1 = n.getChildNodes();

							if (n.getNodeName().toString().equals(XmlTag.NAME)) {
								name = nodeList1.item(0).getNodeValue().toString().trim();
							}
							if (name.equals(uInfo.getTripCsvFileName())) {
								isTripFound = true;
								// The index-based replacement relies on the layout this method
								// writes: the children are Name, CreateDTS, LNO and Status with no
								// whitespace between them, so item(2) is LNO. For example, after
								// LNO is removed and the new one is appended, the order is Name,
								// CreateDTS, Status, LNO. Name and CreateDTS are kept unchanged.
								Element lineNOElem = doc.createElement(XmlTag.LINE_NO);
								lineNOElem.appendChild(doc.createTextNode(String.valueOf(uInfo.getLastRecNoUploaded())));
								// Remove the line no from node and insert
								// again.
								node.removeChild(nodeList.item(2));
								node.appendChild(lineNOElem);

								Element uploadStatusElem = doc.createElement(XmlTag.STATUS);
								uploadStatusElem.appendChild(doc.createTextNode(String.valueOf(uInfo.hasFullyUploaded())));
								// Remove the status from node and insert again.
								// After the previous removal the status has moved to index 2.
								node.removeChild(nodeList.item(2));
								node.appendChild(uploadStatusElem);
								// Stops scanning this entry's children once it has been rewritten.
								break;
							}
						}
					}
				}
			}

			if (!isTripFound) {
				// Entry not found so create new.

				// append child elements to the CSV entry.
				Element csvEle = doc.createElement(XmlTag.CSV);

				Node name_ele = doc.createElement(XmlTag.NAME);
				name_ele.appendChild(doc.createTextNode(uInfo.getTripCsvFileName()));
				csvEle.appendChild(name_ele);

				Node createDTS_ele = doc.createElement(XmlTag.CREATE_DTS);
				createDTS_ele.appendChild(doc.createTextNode(uInfo.getCsvLoggingStartTime()));
				csvEle.appendChild(createDTS_ele);

				Node lineNO_ele = doc.createElement(XmlTag.LINE_NO);
				lineNO_ele.appendChild(doc.createTextNode(String.valueOf(uInfo.getLastRecNoUploaded())));
				csvEle.appendChild(lineNO_ele);

				Node uploadStatus_ele = doc.createElement(XmlTag.STATUS);
				uploadStatus_ele.appendChild(doc.createTextNode(String.valueOf(uInfo.hasFullyUploaded())));
				csvEle.appendChild(uploadStatus_ele);

				// The new entry goes under the first XselUpload element, which is the root in a
				// file created by initFile.
				Node uploadRoot = doc.getElementsByTagName(XmlTag.UPLOAD_INFO).item(0);
				uploadRoot.appendChild(csvEle);
			}

			// Write output to file.

			DOMSource source = new DOMSource(doc);
			TransformerFactory transFactory = TransformerFactory.newInstance();
			Transformer transformer = transFactory.newTransformer();

			// The whole document is serialized back over the same file and replaces its contents;
			// an exception raised before this point leaves the file unwritten.
			StreamResult result = new StreamResult(file);
			transformer.transform(source, result);

		} catch (Exception ex) {
			// Errors are printed and swallowed, so the method returns normally either way.
			ex.printStackTrace();
		}

	}
}

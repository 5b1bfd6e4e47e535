/*
 * Keeps trip summaries in one XML file inside the application folder, creating that file with an
 * empty root element on first use. Every call parses the whole file into a DOM, reads or edits the
 * Trip elements, and addTripData writes the whole document back with a Transformer. Each Trip
 * holds child elements for the ID, the two timestamps and five totals, in a fixed order that the
 * update code relies on. setContext must be called first, because the file path is built from that
 * shared static Context.
 */
package com.sylavel.xsel.io.xml;

import android.content.Context;

import com.sylavel.xsel.sys.TripData;
import com.sylavel.xsel.utils.StplLog;
import com.sylavel.xsel.utils.Utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Vector;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class TripDataXml {
	/**
	 * Shared by all instances; it must be set through setContext before any read or write, since
	 * initFile builds the path from it.
	 */
	private static Context context = null;
	/**
	 * The file name is joined to the application folder path each time initFile runs.
	 */
	private String xmlFileName = "Xsel-TripData.xml";
	private String xmlFilePath = null;
	
	public static void setContext(Context context){
		TripDataXml.context = context;
	}
	
	public TripDataXml(){
		
	}
	
	/**
	 * Returns the data file and creates it if it is missing, so the parsers below never see a
	 * missing or empty file.
	 */
	private File initFile() throws IOException {
		File file = null;
		// The path is rebuilt on every call rather than cached, so a Context set later is still
		// used.
		xmlFilePath = Utils.GetApplicationFolderPath(context) + File.separator + xmlFileName;
		file = new File(xmlFilePath);
		// An existing file is left untouched; only a missing one gets the blank root element,
		// whose try-with-resources closes the stream.
		if(!file.exists())
		{
			//creating new file
			try (FileOutputStream fos = new FileOutputStream(file)) {
				String xmlBlankTag = "<TripDataXml></TripDataXml>";
				fos.write(xmlBlankTag.getBytes());
				fos.flush();
			}
		}
		return file;
	}
	
	/**
	 * Returns one TripData for each Trip element, in document order; a missing file gives an empty
	 * list.
	 */
	public Vector<TripData> readTripData(){
		
		Vector<TripData> list = new Vector<TripData>();
		
		try {
			File file = initFile();
			DocumentBuilderFactory dbf= DocumentBuilderFactory.newInstance();
			DocumentBuilder db = dbf.newDocumentBuilder();
			// Normalizing merges adjacent text nodes, so each value element has one text child
			// that item(0) can read whole.
			Document d = db.parse(file);
			d.getDocumentElement().normalize();
			
			// Finds Trip elements at any depth, not only the root's direct children.
			NodeList tripNodesList = d.getElementsByTagName(XmlTag.TRIP);
			SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
			
			// These values are declared outside the loop and carry over between trips; the ID
			// child is what resets them.
			String tripId = null;
			String startDTS= null;
			String endDTS = null;
			double fuelUsed = 0.0;
			double distance= 0.0;
			double avgKMPL = 0.0;
			double co2 = 0.0;
			int vehicleAvgSpeed = 0;
			
			
			//iterating through trip nodes of the xml file
			for (int i = 0; i < tripNodesList.getLength(); i++) {
				
				//extracting Node for Trip elements
				Node tripNode = tripNodesList.item(i);
				
				if (tripNode.getNodeType() == Node.ELEMENT_NODE) {
					
					//extracting trip elements
					if (tripNode.getNodeName().toString().equals(XmlTag.TRIP)) {
						
						NodeList childNodes = tripNode.getChildNodes();
						int totalChildren = childNodes.getLength();
						
						//iterating through the child Nodes of Trip element and extracting data;
						//each child sets only its own value, and the ID, written first, clears
						//the values left from the previous trip
						for (int x = 0; x < totalChildren; x++) {
							Node childNode = childNodes.item(x);
						
							// Text nodes have no children, so whitespace between elements is
							// skipped.
							if (childNode.hasChildNodes()) {
								NodeList children = childNode.getChildNodes();
								
								if(childNode.getNodeName().toString().equals(XmlTag.ID)){
									tripId = children.item(0).getNodeValue().toString().trim();
									startDTS = null;
									endDTS = null;									
									fuelUsed = 0.0;
									distance= 0.0;
									avgKMPL = 0.0;
									co2 = 0.0;
									vehicleAvgSpeed = 0;
								}else if(childNode.getNodeName().toString().equals(XmlTag.START_DTS)){
									startDTS = children.item(0).getNodeValue().toString().trim();
								}else if(childNode.getNodeName().toString().equals(XmlTag.END_DTS)){
									endDTS = children.item(0).getNodeValue().toString().trim();
								}else if(childNode.getNodeName().toString().equals(XmlTag.FUEL_USED)){
									// A value that is not a number makes the parse throw, which
									// ends the whole read in the catch below.
									String fuelUsedString = children.item(0).getNodeValue().toString().trim();
									if(fuelUsedString!=null)
										fuelUsed = Double.parseDouble(fuelUsedString);
									else
										fuelUsed = 0.0;
								}else if(childNode.getNodeName().toString().equals(XmlTag.TRIP_DISTANCE)){
									String distanceString = children.item(0).getNodeValue().toString().trim();
									if(distanceString!=null)
										distance = Double.parseDouble(distanceString);
									else
										distance = 0.0;
								}else if(childNode.getNodeName().toString().equals(XmlTag.AVG_KMPL)){
									String avgKMPLString = children.item(0).getNodeValue().toString().trim();
									if(avgKMPLString!=null)
										avgKMPL = Double.parseDouble(avgKMPLString);
									else
										avgKMPL = 0.0;
								}else if(childNode.getNodeName().toString().equals(XmlTag.CO2_EMISSION)){
									String co2String = children.item(0).getNodeValue().toString().trim();
									if(co2String!=null)
										co2 = Double.parseDouble(co2String);
									else
										co2 = 0.0;
								}else if(childNode.getNodeName().toString().equals(XmlTag.VEHICLE_AVG_SPEED)){
									String vehicleAvgSpeedString = children.item(0).getNodeValue().toString().trim();
									if(vehicleAvgSpeedString!=null)
										vehicleAvgSpeed = Integer.parseInt(vehicleAvgSpeedString);
									else
										vehicleAvgSpeed = 0;
								}
							}
							
							}
						
						// A Trip without start or end timestamps leaves them null and makes parse
						// throw, so reading stops and only the trips before it are returned.
						Date startDateValue = simpleDateFormat.parse(startDTS);
						Date endDateValue = simpleDateFormat.parse(endDTS);
						list.add(new TripData(tripId,startDateValue,	endDateValue,
								fuelUsed,distance,avgKMPL,co2,
								vehicleAvgSpeed));
					}

				}

			}			

		} catch (Exception e) {
			// Errors are printed and logged, then swallowed, so callers get a partial list instead
			// of an exception.
			e.printStackTrace();
			StplLog.appendStackTrace(e);
		}
		
		// Holds every trip parsed before any failure.
		return list;
	}
	/**
	 * Upsert by trip ID: a matching Trip gets its end time and totals replaced, otherwise a new
	 * Trip is appended, and the document is then saved.
	 */
	public void addTripData(TripData tripData)
	{
		try {
			
			File file = initFile();
			DocumentBuilderFactory dbf= DocumentBuilderFactory.newInstance();
			DocumentBuilder db = dbf.newDocumentBuilder();
			Document d = db.parse(file);
			d.getDocumentElement().normalize();
			// Trip elements are searched in document order, so the first Trip with a matching ID
			// is the one updated.
			NodeList tripNodesList = d.getElementsByTagName(XmlTag.TRIP);
			SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
			
			boolean isTripIDExists = false;
			// Holds the ID of the Trip being scanned; it is set when that Trip's ID child is read,
			// which comes first in files this class writes.
			String tripId = null;
			
			//iterating through trip nodes of the xml file
			for (int i = 0; i < tripNodesList.getLength(); i++) {
				
				//extracting Node for Trip elements
				Node tripNode = tripNodesList.item(i);
				
				if (tripNode.getNodeType() == Node.ELEMENT_NODE) {
					
					//extracting trip elements
					if (tripNode.getNodeName().toString().equals(XmlTag.TRIP)) {
						
						NodeList childNodes = tripNode.getChildNodes();
						int totalChildren = childNodes.getLength();
						
						//iterating through the child Nodes of Trip element and extracting data
						for (int x = 0; x < totalChildren; x++) {
							Node childNode = childNodes.item(x);
						
							if(childNode.hasChildNodes()){
								NodeList children = childNode.getChildNodes();
								
								if(childNode.getNodeName().toString().equals(XmlTag.ID)){
									tripId = children.item(0).getNodeValue().toString().trim();
								}								
								// The comparison runs once the ID child has set tripId, so a match
								// is usually found on the ID element itself and the update starts
								// there.
								if(tripId.equals(tripData.getTripID())){
									isTripIDExists = true;
									
									//Updating Trip data to the Xml file; the child list is live,
									//so each old element moves to index 2 once the previous one is replaced
									Element endDTS = d.createElement(XmlTag.END_DTS);
									endDTS.appendChild(
											d.createTextNode(simpleDateFormat.format(tripData.getEndDTS())));
									
									// Assumes the children are exactly ID, start, end and the five
									// totals, with no text nodes between them. Removing index 2
									// each time and appending the new element rotates them: after
									// six steps the order is again ID, start, end, fuel, distance,
									// kmpl, CO2, speed, with ID and start time unchanged.
									tripNode.removeChild(childNodes.item(2));
									tripNode.appendChild(endDTS);
									
									Element fuelUsed = d.createElement(XmlTag.FUEL_USED);
									fuelUsed.appendChild(d.createTextNode(String.valueOf(tripData.getFuelUsed())));
									
									tripNode.removeChild(childNodes.item(2));
									tripNode.appendChild(fuelUsed);
									
									Element distance = d.createElement(XmlTag.TRIP_DISTANCE);
									distance.appendChild(d.createTextNode(String.valueOf(tripData.getDistanceTravelled())));
									
									tripNode.removeChild(childNodes.item(2));
									tripNode.appendChild(distance);
									
									Element avgKMPL = d.createElement(XmlTag.AVG_KMPL);
									avgKMPL.appendChild(d.createTextNode(String.valueOf(tripData.getAverageKmpl())));
									
									tripNode.removeChild(childNodes.item(2));
									tripNode.appendChild(avgKMPL);
									
									Element co2 = d.createElement(XmlTag.CO2_EMISSION);
									co2.appendChild(d.createTextNode(String.valueOf(tripData.getCo2Emission())));
									
									tripNode.removeChild(childNodes.item(2));
									tripNode.appendChild(co2);
									
									Element vehicleAvgSpeed = d.createElement(XmlTag.VEHICLE_AVG_SPEED);
									vehicleAvgSpeed.appendChild(d.createTextNode(String.valueOf(tripData.getAverageSpeed())));
									
									tripNode.removeChild(childNodes.item(2));
									tripNode.appendChild(vehicleAvgSpeed);
									
									// Leaves this Trip's child loop; the outer loop still runs,
									// but isTripIDExists now prevents an insert.
									break;
								}
							}
						}
					}

				}
			}			
			
			// The new Trip's children are written in the same fixed order that the update branch
			// above relies on.
			if(!isTripIDExists)
			{				
				//Adding Trip data to the Xml file
				Element tripNode = d.createElement(XmlTag.TRIP);
				
				Node id = d.createElement(XmlTag.ID);
				id.appendChild(d.createTextNode(tripData.getTripID()));
				tripNode.appendChild(id);
				
				Node startDTS = d.createElement(XmlTag.START_DTS);
				startDTS.appendChild(
						d.createTextNode(simpleDateFormat.format(tripData.getStartDTS())));
				tripNode.appendChild(startDTS);
				
				Node endDTS = d.createElement(XmlTag.END_DTS);
				endDTS.appendChild(
						d.createTextNode(simpleDateFormat.format(tripData.getEndDTS())));
				tripNode.appendChild(endDTS);
				
				Node fuelUsed = d.createElement(XmlTag.FUEL_USED);
				fuelUsed.appendChild(d.createTextNode(String.valueOf(tripData.getFuelUsed())));
				tripNode.appendChild(fuelUsed);
				
				Node distance = d.createElement(XmlTag.TRIP_DISTANCE);
				distance.appendChild(d.createTextNode(String.valueOf(tripData.getDistanceTravelled())));
				tripNode.appendChild(distance);
				
				Node avgKMPL = d.createElement(XmlTag.AVG_KMPL);
				avgKMPL.appendChild(d.createTextNode(String.valueOf(tripData.getAverageKmpl())));
				tripNode.appendChild(avgKMPL);
				
				Node co2 = d.createElement(XmlTag.CO2_EMISSION);
				co2.appendChild(d.createTextNode(String.valueOf(tripData.getCo2Emission())));
				tripNode.appendChild(co2);
				
				Node vehicleAvgSpeed = d.createElement(XmlTag.VEHICLE_AVG_SPEED);
				vehicleAvgSpeed.appendChild(d.createTextNode(String.valueOf(tripData.getAverageSpeed())));
				tripNode.appendChild(vehicleAvgSpeed);
				
				// The document must contain an element named by XmlTag.TRIP_DATA; otherwise
				// item(0) is null, the append throws, the exception is caught, and nothing is
				// saved.
				NodeList tripDataNodeList = d.getElementsByTagName(XmlTag.TRIP_DATA);
				Node tripDataNode = tripDataNodeList.item(0);
				tripDataNode.appendChild(tripNode);
			}		
			
			// Overwrites the whole file with the edited document after both the update and the
			// insert path.
			TransformerFactory tFactory= TransformerFactory.newInstance();
			Transformer transformer = tFactory.newTransformer();
			DOMSource source = new DOMSource(d);
			StreamResult result = new StreamResult(file);
			transformer.transform(source, result);		
			
		} catch (Exception e) {
			e.printStackTrace();
			StplLog.appendStackTrace(e);
		}
	}
	
	/**
	 * Creates the trip when its ID is not yet in the file, exactly like addTripData.
	 */
	public void updateTripData(TripData tripData)
	{
		// same procedure as adding trip data
		addTripData(tripData);
	}
}

/*
 * Streams an XML reply through android.sax listeners, reading a result code and any number of ware
 * elements. Each ware is built as a WareEntity and added to the caller's list when it passes
 * isValid. parse returns the result code. If parsing fails, it returns -1 and removes every entry
 * this call added.
 */
package com.garlero.domparse;

import android.sax.Element;
import android.sax.ElementListener;
import android.sax.EndTextElementListener;
import android.sax.RootElement;
import android.util.Xml;

import com.garlero.yunhao.entity.WareEntity;

import java.io.InputStream;
import java.util.ArrayList;

import org.xml.sax.Attributes;

public class WareResultParser{
	
	/**
	 * Stays -1 if no result element appears, and is reset to -1 on failure.
	 */
	private int resultCode = -1;
	private ArrayList<WareEntity> wareList;
	/**
	 * The entity being filled; it is replaced at each ware start and filled by the child-text
	 * listeners.
	 */
	private WareEntity ware;
	
	/**
	 * The list is shared with the caller, who sees the added wares after parse returns.
	 */
	public WareResultParser(ArrayList<WareEntity> wareList){
		this.wareList = wareList;
	}

	public int parse(InputStream inStream) {
		RootElement root = new RootElement("root");
		Element result = root.getChild("result");
		result.setEndTextElementListener(new EndTextElementListener(){

			public void end(String body) {
				// Non-numeric text throws inside the handler and is caught by the try below, so
				// the call returns -1.
				resultCode = Integer.parseInt(body);
			}	
		});
		
		Element wareElement = root.getChild("ware");
		wareElement.setElementListener(new ElementListener() {

			public void start(Attributes attributes) {
				ware = new WareEntity();
			}
			
			public void end() {
				// Invalid wares are dropped silently and do not affect the result code.
				if ((ware != null) && (ware.isValid()))
					wareList.add(ware);
			}
		});
		
		Element id = wareElement.getChild("id");
		id.setEndTextElementListener(new EndTextElementListener(){

			public void end(String body) {
				// Child listeners fire only under a ware element, after start has created a new
				// entity.
				ware.setID(body);
			}
			
		});
		
		Element name = wareElement.getChild("name");
		name.setEndTextElementListener(new EndTextElementListener(){

			public void end(String body) {
				ware.setName(body);
			}
			
		});
		
		Element desc = wareElement.getChild("desc");
		desc.setEndTextElementListener(new EndTextElementListener(){

			public void end(String body) {
				ware.setDesc(body);
			}
			
		});
		
		Element fee = wareElement.getChild("fee");
		fee.setEndTextElementListener(new EndTextElementListener(){

			public void end(String body) {
				ware.setFee(body);
			}
			
		});

		// The starting size is saved so that on failure only this call's additions are removed,
		// keeping entries the list held before.
		int startSize = wareList.size();
		try {
			Xml.parse(inStream, Xml.Encoding.UTF_8, root.getContentHandler());
		} catch (Exception e) {
			e.printStackTrace();
			resultCode = -1;
			// Clearing the subList view removes those entries from wareList itself.
			wareList.subList(startSize, wareList.size()).clear();
		}
		return resultCode;
	}
}

/*
 * Holds one offender from an S101 report: its type, name, xs value and a map of metrics filled by
 * setMetrics as metric elements are parsed. Building a Metric sets the tangled or fat flag on the
 * enclosing offender, and those flags decide which values toString prints. getResource maps the
 * offender onto a Sonar resource. For a class it looks for a matching Java file already known to
 * the sensor context; otherwise it creates a file or directory resource by name.
 */
package com.miretra.plugins.sonar.xml;

import com.miretra.plugins.sonar.JavaFilePredicate;

import java.io.File;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.xml.stream.events.Attribute;
import javax.xml.stream.events.StartElement;

import org.sonar.api.batch.SensorContext;
import org.sonar.api.batch.fs.FileSystem;
import org.sonar.api.resources.Directory;
import org.sonar.api.resources.Project;
import org.sonar.api.resources.Resource;

/**
 * Data storage class for an S101 report item.
 */
public class S101Offender {
	
	private Map<String, Metric> itemMetrics = new HashMap<String, Metric>();
	private String type;
	private String name;
	private int xs = 0;
	/**
	 * Set only by the Metric constructor, so isTangled and isFat report whether such a metric has
	 * been added.
	 */
	private boolean tangled = false;
	private boolean fat = false;

	
	public class Metric {
		
		private String name;
		private String value;
		
		public Metric(String name, String value){
			
			this.name = name;
			
			// Matching is case-insensitive, which agrees with setMetrics storing keys in lower
			// case for getTangledValue and getFatValue.
			if (name.equalsIgnoreCase("tangled")){
				
				tangled = true;
				
			} 
			
			if (name.equalsIgnoreCase("fat")){
				
				fat = true;
				
			} 
			
			this.value = value;
		}
		
		public String getName(){
			
			return name;
			
		}
		
		public String getValue(){
			
			return value;
			
		}
		
		
	}
	
	@Override
	public String toString() {
		
		System.out.println("type : " + type);
		System.out.println("name : " + name);
		
		if (tangled)
			System.out.println("tangle : " + itemMetrics.get("tangled").getValue());
		
		if (fat)
			System.out.println("fat : " + itemMetrics.get("fat").getValue());
		
		return super.toString();
	}
	
	public S101Offender(String type, String name, int xs){
		
		this.type = type;
		this.name = name;
		this.xs = xs;
		
	}
	
	public Map<String, Metric> getItemMetrics(){
		
		return itemMetrics;
	
	}

	public String getName(){
		
		return name;
	
	}
	
	public String getType(){
		
		return type;
		
	}
	
	public int getXS(){
		
		return xs;
		
	}
	
	public boolean isFat(){
		
		return fat;
	}
	
	public boolean isTangled(){
		
		return tangled;
		
	}

	/**
	 * Valid only when isTangled is true; otherwise the lookup returns null and getValue throws
	 * NullPointerException.
	 */
	public String getTangledValue(){
		
		return itemMetrics.get("tangled").getValue();
		
	}
	
	public String getFatValue(){
		
		return itemMetrics.get("fat").getValue();
		
	}
	
	public void setMetrics(StartElement se){
		
		final Iterator<Attribute> attributes = se.getAttributes();
		String metricName = null;
		String metricValue = null;
		
		while (attributes.hasNext()) {
			Attribute attribute = attributes.next();
			
			if (attribute.getName().getLocalPart().equalsIgnoreCase("name")) {
				metricName = attribute.getValue();
			}
			
			if (attribute.getName().getLocalPart().equalsIgnoreCase("value")) {
				metricValue = attribute.getValue();
			}
		}
		
		Metric metric = new Metric(metricName, metricValue);
		// Keys are lower-cased, so a later metric with the same name in any letter case replaces
		// the earlier one.
		itemMetrics.put(metric.getName().toLowerCase(), metric);
		
	}
	
	public Resource getResource(FileSystem fs, Project project, SensorContext context){
		
		Resource resource = null;
		
		if (type.equalsIgnoreCase("class")){
			
			// Returns the first matching file that the sensor context already knows; a file that
			// fromIOFile cannot map is skipped.
			Iterable<File> files = fs.files(new JavaFilePredicate(name));
			Iterator<File> iterator = files.iterator();
			
			while (iterator.hasNext()){
				
				File ioFile = iterator.next();
				org.sonar.api.resources.File file = org.sonar.api.resources.File.fromIOFile(ioFile, project);
				
				if (file != null){
					if (context.getResource(file) != null){
						return context.getResource(file);
					}
				}
			}
			
			// Fallback when no known file matches, built from the raw name.
			resource = org.sonar.api.resources.File.create(name);
			
		} else if (type.equalsIgnoreCase("package")) {
			
			resource = Directory.create(name);
		} else if (type.equalsIgnoreCase("meta-package")) {
			
			resource = Directory.create(name);
		}
		
		// Stays null for any other type.
		return resource;
	}
}

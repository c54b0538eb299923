/*
 * Holds one project's settings (a string property set, excludes, entries, source paths, a layering
 * runtime and a restructuring set) and converts them to and from JDOM elements. The XML
 * constructor walks the children of a settings element by tag name, then resolves the relative-to
 * property against the file it was given. buildSettings writes the state back: it swaps a
 * relative-to path equal to the output folder for a marker, emits properties, lets the subclass
 * add content through writeSettings, restores the absolute path and appends non-empty sections.
 * toLocalProjectElement and toSnapshotElement rename that element and add grids or snapshot
 * attributes.
 */
package com.miretra.assemblies.seaview;

import com.miretra.brands.Branding;
import com.miretra.foundation.layering.LayeringRuntime;
import com.miretra.foundation.layering.PatternProvider;
import com.miretra.foundation.layering.runtime.MutableRuntime;
import com.miretra.foundation.layering.runtime.RuntimeCopier;
import com.miretra.foundation.restructuring.model.RestructuringSet;
import com.miretra.logging.HeadwayLogger;
import com.miretra.seaview.ProjectReference;
import com.miretra.seaview.ProjectReferences;
import com.miretra.seaview.SeaviewProject;
import com.miretra.seaview.pages.history.HistoryFolder;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import org.jdom.Document;
import org.jdom.Element;

/**
 * Settings that can be associated with a specific project.
 */
public abstract class ProjectSettings extends SettingsBase implements com.miretra.seaview.SettingsModel, com.miretra.widgets.lists.EntryListModel {

    /**
     * Property key for publishing architecture artifacts; defaults to true when not set.
     */
    public static String publishArtifacts = "publish-architecture-artifacts";

    /**
     * Only the XML constructor can set this, to the parent folder of the given file when that file
     * exists as a regular file; otherwise, and in the other constructors, it stays null.
     */
    protected final File projectDirectory;

    /**
     * Built by the overridable createProperties during field initialisation, which Java runs
     * before any subclass constructor body or subclass field, so an override cannot rely on
     * subclass state.
     */
    protected final com.miretra.util.props.PropertySet properties = createProperties();

    private com.miretra.seaview.ProjectReference associatedProject;
    private LayeringRuntime layeringRuntime;
    /**
     * Raw restructuring element kept when the brand has codemap disabled;
     * buildRestructuringElement hands this same element back instead of rebuilding it.
     */
    private Element legacyRestructuring = null;

    private RestructuringSet restructuring;
    protected com.miretra.util.paths.SourcePaths sourcePaths = new com.miretra.util.paths.SourcePaths();
    
    /**
     * Defaults to 3 when the xml-version attribute is absent; the XML constructor rejects any
     * value above 3.
     */
    private int xmlVersion = 3;

    public ProjectSettings(SeaviewProject seaview) {
        super(seaview);        
        projectDirectory = null;
        layeringRuntime = new MutableRuntime(getSeparator());
        restructuring = new RestructuringSet(seaview.flattenToEntityActionName(), seaview.flattenToLeafFolderActionName());
    }

    /**
     * Properties, excludes, entries and source paths are copied into this instance's own
     * collections, while restructuring, the legacy element and the layering runtime are assigned
     * by reference, so both instances hold the same objects.
     */
    public ProjectSettings(ProjectSettings copy) {
        super(copy.project);
        this.projectDirectory = null;
        
        this.associatedProject = copy.associatedProject;
        this.properties.putAll(copy.properties);
        this.excludes.addAll(copy.excludes);
        this.xsExcludes.addAll(copy.xsExcludes);
        this.entries.addAll(copy.entries);
        
        this.restructuring = copy.restructuring;
        this.legacyRestructuring = copy.legacyRestructuring;
        this.layeringRuntime = copy.layeringRuntime;
        
        this.sourcePaths.addAll(copy.getSourcePaths());
    }
  
    
    public ProjectSettings(SeaviewProject seaview, Element tags, File projectDirectory) {
        super(seaview);

        String v = tags.getAttributeValue("xml-version");
        // A non-numeric attribute makes the Integer parse throw NumberFormatException and aborts
        // construction.
        if(v != null) xmlVersion  = new Integer(v);
        if (getXmlVersion() > 3)  {
            throw new RuntimeException("Cannot open this project as your build is too old and the XML format is " +
                    "incompatible. Please upgrade your application.");
        }
        
        String extRef = tags.getAttributeValue("associate");
        if (extRef != null) {
            associatedProject = ProjectReferences.parse(extRef);
        }
        
        // Example: given /work/p/app.xml that exists, the stored directory is /work/p; a missing
        // file or a folder gives null.
        this.projectDirectory = projectDirectory != null && projectDirectory.isFile() ? projectDirectory.getParentFile() : null;
        layeringRuntime = new MutableRuntime(getSeparator());
        restructuring = new RestructuringSet(seaview.flattenToEntityActionName(), seaview.flattenToLeafFolderActionName());

        // Children with other names are skipped; property and option tags both feed readProperty,
        // so a later tag with the same name overwrites an earlier value.
        for (Iterator it = tags.getChildren().iterator(); it.hasNext(); ) {

            Element ele = (Element) it.next();

            if ("sourcepaths".equals(ele.getName())) {
                this.sourcePaths.readFrom(ele);
            }
            else if ("property".equals(ele.getName())) {
                readProperty(ele);
            }
            else if ("option".equals(ele.getName())) {
                readProperty(ele);
            }
            else if ("excludes".equals(ele.getName())) {
                readExcludes(ele);
            }
            else if ("excludes-from-xs".equals(ele.getName())) {
                readXsExcludes(ele);
            }
            else if ("transformations".equals(ele.getName())) {
                readTransformations(ele);
            }
            else if ("restructuring".equals(ele.getName())) {
                // The brand decides whether restructuring is parsed into a RestructuringSet or
                // kept as the raw element for writing back unchanged.
                if(Branding.getBrand().isCodemapEnabled()){
                	restructuring = new RestructuringSet(ele,seaview.flattenToEntityActionName(),seaview.flattenToLeafFolderActionName());
                }else{
                	legacyRestructuring = ele;
                }
            }
            else if ("grid-set".equals(ele.getName())) {
                readGridSet(ele);
            }
        }

        // Done after the loop so that a show-as-module property anywhere among the children is
        // seen; absent means false.
        seaview.setShowModules(properties.getBoolean("show-as-module", false));                
        
        if(legacyRestructuring != null && legacyRestructuring.getParentElement() != null){
        	// JDOM refuses to add an element that still has a parent, so the kept element is cut
        	// from the loaded document before it can be placed into a newly built settings
        	// element.
        	legacyRestructuring.detach();
        }
        // Uses the file passed in, not the derived folder, so PathResolver receives the project
        // file itself.
        resolveRelativeTo(projectDirectory);       
    }

    /**
     * determines the current project "name clash" setting, defaults to 'true'.
     */
    public boolean isResolveNameClashes() {
        // The getter writes the default into the property set when the key is missing, so the next
        // buildSettings emits it as an explicit property; getActionSetMod and isPublishArtifacts
        // follow the same pattern.
        if(properties.getValue("resolve-name-clashes") == null) {
            properties.setBoolean("resolve-name-clashes", true); //default this if not set
        }
        return properties.getBoolean("resolve-name-clashes", true);
    }

    /**
     * Determines the current project's "adopt actions set mod-N" setting, defaults to '1'.
     */
    public int getActionSetMod() {
        if(properties.getValue("action-set-mod") == null) {
            properties.setInt("action-set-mod", 1);
        }
        return properties.getInt("action-set-mod", 1);
    }

    public boolean isPublishArtifacts() {
        if(properties.getValue(publishArtifacts) == null) {
            properties.setBoolean(publishArtifacts, true); //default this to true if not set
        }
        return properties.getBoolean(publishArtifacts, true);
    }
    
    public int getXmlVersion() {
        return xmlVersion;
    }

    public char getSeparator() {
        // Falls back to '.' when the project has no pattern provider.
        PatternProvider pp = getSeaviewProject().getPatternProvider();
        if (pp != null) {
            return pp.getHStringSeparator();
        } else {
            return '.';
        }
    }

    protected com.miretra.util.props.PropertySet createProperties() {
        return new com.miretra.util.props.PropertySet();
    }

    public final boolean getBooleanProperty(String key) {
        return properties.getBoolean(key, false);
    }

    public final void setProperty(String key, String val) {
        properties.setString(key, val);
    }

    public final String getProperty(String key) {
        return properties.getString(key);
    }

    public final void setBooleanProperty(String key, boolean val) {
        properties.setBoolean(key, val);
    }

    public boolean isShowAsModule() {
        return getBooleanProperty("show-as-module");
    }

    public void setShowAsModule(boolean newValue) {
        setBooleanProperty("show-as-module", newValue);
    }

    public void setRelativeTo(String path) {
        properties.setString("relative-to", path);
    }

    public String getRelativeTo() {
        return properties.getString("relative-to");
    }

    public final com.miretra.util.paths.SourcePaths getSourcePaths() {
        return sourcePaths;
    }

    public final void setSourcePaths(com.miretra.util.paths.SourcePaths sourcePaths) {
        this.sourcePaths = sourcePaths;
    }

    protected void readProperty(Element ele) {

        // A property tag missing either its name or its value attribute is ignored, leaving any
        // earlier value in place.
        String name = ele.getAttributeValue("name");
        if (name != null) {
            String value = ele.getAttributeValue("value");
            if (value != null) {
                properties.setString(name, value);
            }
        }
    }

    protected final void readGridSet(Element ele) {

        String sep = ele.getAttributeValue("sep");
        // Only a one-character sep attribute counts; longer or empty values leave the current
        // runtime unchanged.
        if (sep != null && sep.length() == 1) {

            char c = sep.charAt(0);
            if (c != layeringRuntime.getSeparatorChar()) {
                // The runtime is replaced by an empty one rather than converted, so grids held by
                // the old runtime are not carried over, unlike switchLayeringSystem, which copies
                // them.
                layeringRuntime = new MutableRuntime(c);
            }
        }

        layeringRuntime.readGrids(ele);
    }

    public final Element buildSettings(File outputFile) {

        Element settings = new Element("settings");

        com.miretra.util.xml.XmlUtil.setAttribute(settings, "language", project.getSymbolicName());

        if (associatedProject != null) {
            com.miretra.util.xml.XmlUtil.setAttribute(settings, "associate", associatedProject.getReference());
        }
        com.miretra.util.xml.XmlUtil.setAttribute(settings, "version", SeaviewApplication.VERSION.toString());
        com.miretra.util.xml.XmlUtil.setLongAttribute(settings, "xml-version", 3L);

        // Preserve Relative to entry
        updateRelativeTo(outputFile);

        String[] propKeys = properties.keys();
        for (int i = 0; i < propKeys.length; i++) {
            Element ele = com.miretra.util.xml.XmlUtil.addChild(settings, "property");
            com.miretra.util.xml.XmlUtil.setAttribute(ele, "name", propKeys[i]);
            com.miretra.util.xml.XmlUtil.setAttribute(ele, "value", properties.getValue(propKeys[i]));
        }

        // Subclass content is added after the properties and before the excludes, transformations,
        // restructuring and source-path sections.
        writeSettings(settings, outputFile);
        
        // Turns the marker back into an absolute path in the live property set; the element built
        // above keeps the marker.
        resolveRelativeTo(outputFile);

        // Each section is appended only when it has children, so empty sections never appear in
        // the output.
        Element excls = buildExcludesElement();
        if (excls.getChildren().size() > 0) {
            settings.addContent(excls);
        }

        Element xcls = buildXsExcludesElement();
        if (xcls.getChildren().size() > 0) {
            settings.addContent(xcls);
        }

        Element tforms = buildTransformationsElement();
        if (tforms.getChildren().size() > 0) {
            settings.addContent(tforms);
        }

        Element restructuring = buildRestructuringElement();
        if (restructuring.getChildren().size() > 0) {
            settings.addContent(restructuring);
        }
 
        Element sourcepaths = buildSourcePathsElement();
        if (sourcepaths.getChildren().size() > 0) {
            settings.addContent(sourcepaths);
        }

        return settings;
    }
 
    /**
     * method is used to update absolute path to relative if possible
     */
    protected void updateRelativeTo(File outputFile) {
        // Example: with output /work/p/app.xml and no relative-to, the value first becomes
        // /work/p, then matches the output folder and becomes const(THIS_FILE); a stored /other
        // stays as it is.
        if (getRelativeTo() == null && outputFile != null) {
            setRelativeTo(outputFile.getParentFile().getAbsolutePath());
        }
        if (getRelativeTo() != null && outputFile != null 
                && getRelativeTo().equals(outputFile.getParentFile().getAbsolutePath())) {
            setRelativeTo("const(THIS_FILE)");
        }
    }
    
    /**
     * method is used to resolve relative path to absolute if possible
     */    
    protected void resolveRelativeTo(File outputFile){
        // Nothing happens when relative-to is unset; a failed resolution is logged and leaves the
        // stored value as it was.
        if (getRelativeTo() != null) {
            try {
                setRelativeTo(com.miretra.util.files.PathResolver.resolve(getRelativeTo(), outputFile).getAbsolutePath());
            } catch (Exception e) {
                // can't resolve relative path. 
                HeadwayLogger.warning("Relative to settings projectfile =" + outputFile);
            }
        }        
    }
    
    /**
     * Hook method for subclasses to add their settings.
     */
    protected abstract void writeSettings(Element settings, File outputFile);

    public final Element toLocalProjectElement(File outputFile) {

        Element settings = buildSettings(outputFile);
        settings.setName("local-project");

        // Only the grid at index 0 is written, and only when at least one grid exists.
        if (layeringRuntime.getGridCount() > 0) {
            settings.addContent(layeringRuntime.toGridElement(0, SeaviewApplication.VERSION.toString()));
        }

        return settings;
    }

    /**
     * builds a 'snapshot' element containing this information.
     */
    public Element toSnapshotElement(String label, Date date, File outputFile) {
        Element extra = buildSettings(outputFile);
        extra.setName("snapshot");
        
        com.miretra.util.xml.XmlUtil.setAttribute(extra, "version", SeaviewApplication.VERSION.toString());
        com.miretra.util.xml.XmlUtil.setLongAttribute(extra, "xml-version", 3L);
        com.miretra.util.xml.XmlUtil.setAttribute(extra, "label", label);
        // The date is formatted with the history folder's shared date format.
        com.miretra.util.xml.XmlUtil.setAttribute(extra, "date", HistoryFolder.dateFormat.format(date));
        return extra;
    }

    public final Element buildSourcePathsElement() {

        Element sourcepaths = new Element("sourcepaths");

        sourcePaths.writeTo(sourcepaths);

        return sourcepaths;
    }

    public final RestructuringSet getRestructuring() {
        return restructuring;
    }
    
    public final Element buildRestructuringElement() {
    	// With codemap enabled, or when no legacy element was loaded, the section is rebuilt from
    	// the restructuring set.
    	if(Branding.getBrand().isCodemapEnabled() || legacyRestructuring == null){
    		return restructuring.toElement("restructuring");
    	}
    	else{

    		// The stored element itself is returned, not a copy, so it is detached here and ends
    		// up inside whichever settings element adds it last.
    		if(legacyRestructuring.getParentElement() !=null){     			
    			legacyRestructuring.detach();
    		}
    		return legacyRestructuring;
    	}
    }

    @Override
    public final boolean equals(Object obj) {

        // Equal means same concrete class, equal properties, subclass equivalence and, in
        // addition, equal source paths.
        if (isSameSettings(obj)) {

            ProjectSettings ps = (ProjectSettings) obj;

            return sourcePaths.equals(ps.getSourcePaths());
        }

        return false;
    }

    public final boolean isSameSettings(Object obj) {

        // Requires the exact same runtime class, so a subclass instance never matches a
        // parent-class instance even with equal properties.
        if (obj != null && obj.getClass() == getClass()) {

            ProjectSettings ps = (ProjectSettings) obj;

            if (propertiesEqual(properties, ps.properties)) {
                return isEquivalent(ps);
            }
        }

        return false;
    }

    protected boolean propertiesEqual(com.miretra.util.props.PropertySet pr1, com.miretra.util.props.PropertySet pr2) {
        return pr1.sameAs(pr2);
    }

    protected abstract boolean isEquivalent(ProjectSettings ps);

    public File getProjectDirectory() {
        return projectDirectory;
    }

    public String[] getSupportedOptions() {
        return null;
    }

    /**
     * This is a convenience method, that returns the project held by the parent.
     */
    public final SeaviewProject getSeaviewProject() {
        return project;
    }

    @Override
    public final void setEntries(List extsToIncl) {

        // A null list leaves the entries empty.
        this.entries.clear();

        if (extsToIncl != null) {
            this.entries.addAll(extsToIncl);
        }
    }

    @Override
    public final List getEntries() {
        // Read-only view over the live list, so later changes through setEntries show through it.
        return Collections.unmodifiableList(entries);
    }

    public final ProjectReference getAssociatedProject() {
        return associatedProject;
    }

    public final void setAssociatedProject(ProjectReference extRef) {
        this.associatedProject = extRef;
    }

    public final LayeringRuntime getLayeringRuntime() {
        return layeringRuntime;
    }

    protected void switchLayeringSystem(char newSep) {

        HeadwayLogger.info("swapping layering systems");

        // The existing runtime's content is copied into a runtime built with the new separator,
        // then that runtime replaces the old one.
        MutableRuntime newLayering = new MutableRuntime(newSep);
        RuntimeCopier.copy(layeringRuntime, newLayering);

        this.layeringRuntime = newLayering;
    }

    /**
     * Subclasses should override this and return true if they are extensible by the user.
     */
    public boolean isExtensible() {
        return false;
    }

    @Override
    public String toString() {

        try {
            // Builds the full local-project element with a null output file, which still runs
            // resolveRelativeTo on the stored relative-to value; any exception falls back to
            // Object's default string.
            Element ele = toLocalProjectElement(null);
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            com.miretra.util.xml.XmlUtil.outputter.output(new Document(ele), baos);

            return baos.toString();
        }
        catch (Exception ex) {
            return super.toString();
        }
    }

}

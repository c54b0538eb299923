/*
 * Swing settings panel for choosing the run mode, a repository with a reference project and
 * snapshot, two violation severities and excluded paths, and for converting between those widgets
 * and UserSettings. Picking a repository reaches stateChanged, which connects through
 * updateRepository and refills the project table, then the snapshot table for the selected
 * project; changing the project selection refills the snapshots again. setToSettings pushes stored
 * values into the widgets, and getSettings reads the widgets back into a new UserSettings. While
 * tables and combos are changed from code, their listeners are detached and reattached so the
 * change doesn't start the same refresh again.
 */
package com.miretra.assemblies.plugin.java;

import com.miretra.assemblies.plugin.settings.BrowserLauncher;
import com.miretra.assemblies.plugin.settings.SettingsPanel;
import com.miretra.assemblies.plugin.settings.SeverityComboBox;
import com.miretra.assemblies.plugin.settings.UserSettings;
import com.miretra.brands.Branding;
import com.miretra.logging.HeadwayLogger;
import com.miretra.seaview.Depot;
import com.miretra.seaview.Repository;
import com.miretra.seaview.RepositoryProxy;
import com.miretra.seaview.Snapshot;
import com.miretra.seaview.browse.ProjectColumns;
import com.miretra.seaview.browse.RepositoryContext;
import com.miretra.seaview.browse.RepositorySelector;
import com.miretra.seaview.browse.SnapshotColumns;
import com.miretra.util.recent.RecentsList;
import com.miretra.widgets.layout.BoxRows;
import com.miretra.widgets.link.LinkLabel;
import com.miretra.widgets.table.ObjectTable;
import com.miretra.widgets.table.ObjectTableModel;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.Box;
import javax.swing.ButtonGroup;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.ScrollPaneConstants;
import javax.swing.border.EmptyBorder;
import javax.swing.border.TitledBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class JBuilderSettingsPanel extends SettingsPanel implements ChangeListener {

  /**
   * Connected repository, or null when nothing is selected or connecting failed; updateRepository
   * sets it and refreshProjects reads it to fill the project table.
   */
  private Repository repository = null;

  /**
   * Shared by the name and label columns and by the repository selector, and holds the recents
   * list of repositories.
   */
  private RepositoryContext repositoryContext;
  private RepositorySelector repositorySelector;

  private final JLabel excludeExampleLabel = new JLabel(
      "<html><small><b>Example:</b> To exclude 'c:/abc/test/classes', enter e.g. 'test' or 'abc/test'. To exclude multiple paths, use semi-colon (;) as token separator.");

  private final TitledBorder referenceBorder = new TitledBorder("Reference Build");

  private final TitledBorder excludeBorder = new TitledBorder("Excluded paths");

  private final JLabel projectsLabel = new JLabel("Projects");

  private final JLabel snapshotsLabel = new JLabel("Snapshots");

  /**
   * Each table is paired with the model below it. buildComponents installs the models, and the
   * selected row is read back as a Depot or a Snapshot.
   */
  private final ObjectTable projectList = new ObjectTable(false);
  private final ObjectTableModel projectModel = new ObjectTableModel(false);
  private final ObjectTable snapshotList = new ObjectTable(false);
  private final ObjectTableModel snapshotModel = new ObjectTableModel(false);

  private final TitledBorder severityBorder = new TitledBorder("Errors/Warnings");

  private final JLabel violationsLabel = new JLabel("Report dependencies that violate architecture as: ");
  private final SeverityComboBox violationsCombo = new SeverityComboBox();

  private final JLabel newViolationsLabel = new JLabel("Report new dependencies that violate architecture as: ");
  private final SeverityComboBox newViolationsCombo = new SeverityComboBox();

  /**
   * Checkbox which enables/disables the exclude mechanism.
   */
  private final JCheckBox excludeCheckBox = new JCheckBox(
      "Exclude classes on path(s): ");

  /** Text field for exclude paths, separate paths by semi-colon (;). */
  private final JTextField excludePathsField = new JTextField();

  /**
   * ActionListener registered on the severity combo boxes.
   */
  private final ActionListener comboListener = new ActionListener() {
    // Ignores the event: severities are read from the combos only when getSettings runs.
    public void actionPerformed(ActionEvent e) {
      // do nothing
    }
  };

  /**
   * Adapts the ListSelectionEvent to project selected event. Updates the
   * snapshot list when the selected project changes.
   */
  private final ListSelectionListener projectSelectionListener = new ListSelectionListener() {
    public void valueChanged(ListSelectionEvent e) {
      // Skips the intermediate events sent while a selection is still changing, so snapshots
      // reload once per final choice.
      if (!e.getValueIsAdjusting()) {
        // A null default leaves the first row, the added "(most recent)" snapshot, selected.
        refreshSnapshots(null);
      }
    }
  };

  /**
   * Adapts the ListSelectionEvent to snapshot selected event.
   */
  private final ListSelectionListener snapshotSelectionListener = new ListSelectionListener() {
    public void valueChanged(ListSelectionEvent e) {
      if (!e.getValueIsAdjusting()) {
      }
    }
  };

  /**
   * The widgets are built right away; buildComponents uses the owner and options fields inherited
   * from SettingsPanel.
   */
  public JBuilderSettingsPanel() {
    super();
    buildComponents();
  }

  /**
   * Builds the table models first, using one RepositoryContext made from owner and options that
   * the name and label columns need. It then nests the widgets in boxes, top to bottom under
   * BorderLayout.NORTH: mode row, reference build (repository, projects, snapshots), severities
   * and exclusions. Enablement is set and listeners are added only at the end, so none of the
   * setup fires them.
   */
  @Override
  protected void buildComponents() {

    // ---------------Build Projects/Snapshot data models-----------------------
    repositoryContext = new RepositoryContext(owner, options);

    // set projectModel
    projectModel.addColumn(new ProjectColumns.NameColumn(repositoryContext));
    projectModel.addColumn(new ProjectColumns.DetailsColumn());
    projectList.setModel(projectModel);
    projectList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

    // set snapshotModel
    snapshotModel.addColumn(new SnapshotColumns.LabelColumn(repositoryContext));
    snapshotModel.addColumn(new SnapshotColumns.DetailsColumn());
    snapshotList.setModel(snapshotModel);
    snapshotList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

    JScrollPane projectScroll = projectList.createScrollPane();
    JScrollPane snapshotScroll = snapshotList.createScrollPane();
    snapshotScroll.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS);

    // setPreferredSize of list scrollpanes
    Dimension scrollPaneSize = new Dimension(200, 5 * snapshotList.getRowHeight());
    // Both viewports get the same size, 200 pixels wide and five snapshot rows high; with a
    // 16-pixel row height that is 200 by 80.
    projectScroll.getViewport().setPreferredSize(scrollPaneSize);
    snapshotScroll.getViewport().setPreferredSize(scrollPaneSize);

    //-------------------------------------------------------------------------
    // Arrange projects/snapshots in a horizontalbox
    Box projectsBox = Box.createVerticalBox();
    BoxRows.addRow(
        projectsBox,
        new Object[] { projectsLabel, null },
        0);
    BoxRows.addRow(
        projectsBox,
        new Object[] { projectScroll },
        0);

    Box snapshotsBox = Box.createVerticalBox();
    BoxRows.addRow(
        snapshotsBox,
        new Object[] { snapshotsLabel, null },
        0);
    BoxRows.addRow(
        snapshotsBox,
        new Object[] { snapshotScroll },
        0);

    Box projectsAndSnapshots = Box.createHorizontalBox();
    BoxRows.addRow(
        projectsAndSnapshots,
        new Object[] { projectsBox },
        0);
    BoxRows.addRow(
        projectsAndSnapshots,
        new Object[] { snapshotsBox },
        0);
    projectsAndSnapshots.setBorder(new EmptyBorder(2, 5, 2, 5));

    // Repository settings
    Box repositoryRow = Box.createHorizontalBox();
    // The recents list must be in the context before the selector is built from it, and
    // applySettings later adds the stored repository to it.
    repositoryContext.setRecentsList(new RecentsList(5));
    repositorySelector = new RepositorySelector(repositoryContext, null);
    // The panel registers itself as a ChangeListener, so stateChanged can reconnect to whatever
    // repository the selector then holds.
    repositorySelector.addRepositoryListener(this);
    BoxRows.addRow(
        repositoryRow,
        new Object[] { repositorySelector },
        0);

    Box repositoryBox = Box.createVerticalBox();
    BoxRows.addRow(
        repositoryBox,
        new Object[] { repositoryRow },
        0);
    repositoryBox.setBorder(new EmptyBorder(0, 5, 2, 5));

    Box referenceBox = Box.createVerticalBox();
    BoxRows.addRow(
        referenceBox,
        new Object[] { repositoryBox },
        0);
    BoxRows.addRow(
        referenceBox,
        new Object[] { projectsAndSnapshots },
        0);
    referenceBox.setBorder(referenceBorder);

    // Violations
    JPanel violationsPanel = new JPanel(new BorderLayout());
    violationsPanel.add(
        violationsLabel,
        BorderLayout.WEST);
    violationsPanel.add(
        violationsCombo,
        BorderLayout.EAST);
    violationsPanel.setBorder(new EmptyBorder(2, 5, 2, 5));

    JPanel newViolationsPanel = new JPanel(new BorderLayout());
    newViolationsPanel.add(
        newViolationsLabel,
        BorderLayout.WEST);
    newViolationsPanel.add(
        newViolationsCombo,
        BorderLayout.EAST);
    newViolationsPanel.setBorder(new EmptyBorder(2, 5, 2, 5));

    Box severityBox = Box.createVerticalBox();
    BoxRows.addRow(
        severityBox,
        new Object[] { violationsPanel, null },
        0);
    BoxRows.addRow(
        severityBox,
        new Object[] { newViolationsPanel, null },
        0);
    severityBox.setBorder(severityBorder);

    // Mode selection with an optional help link
    JPanel modePanel = new JPanel(new BorderLayout());
    LinkLabel whatsThisLink = null;
    // The help link appears only when the brand defines a help URL, and the URL is fetched again
    // on each click.
    if (Branding.getBrand().getPluginHelpURL() != null) {
      whatsThisLink = new LinkLabel(
          "  what's this?");
      whatsThisLink.setForeground(Color.BLUE);
      whatsThisLink.addLinkListener(new ActionListener() {
        public void actionPerformed(ActionEvent ae) {
          BrowserLauncher.openUrl(Branding.getBrand().getPluginHelpURL());
        }
      });
    }

    // modeLabel and the three mode buttons come from SettingsPanel; the ButtonGroup lets at most
    // one of auto, on-demand and disabled be selected.
    ButtonGroup modeGroup = new ButtonGroup();
    JPanel modeButtons = new JPanel(new FlowLayout());
    modeButtons.add(modeLabel);
    modeButtons.add(autoButton);
    modeGroup.add(autoButton);
    modeButtons.add(onDemandButton);
    modeGroup.add(onDemandButton);
    modeButtons.add(disabledButton);
    modeGroup.add(disabledButton);

    modePanel.add(
        modeButtons,
        BorderLayout.WEST);
    if (whatsThisLink != null)
      modePanel.add(
          whatsThisLink,
          BorderLayout.EAST);
    modePanel.setBorder(new EmptyBorder(5, 5, 5, 5));

    // Exclude paths
    excludeCheckBox.addActionListener(enablementListener);
    // The path field is fixed at 150 pixels wide and its natural height, and its preferred size is
    // set to the same so the box layout doesn't stretch it.
    excludePathsField.setMaximumSize(
        new Dimension(
            150,
            excludePathsField.getPreferredSize().height));
    excludePathsField.setPreferredSize(
        excludePathsField.getMaximumSize());

    Box excludeOps = Box.createVerticalBox();
    BoxRows.addRow(
        excludeOps,
        new Object[] { excludeCheckBox, excludePathsField, null },
        10);

    BoxRows.addRow(
        excludeOps,
        new Object[] { excludeExampleLabel, null },
        0);
    excludeOps.setBorder(excludeBorder);

    // Main panel
    Box mainBox = Box.createVerticalBox();
    BoxRows.addRow(
        mainBox,
        new Object[] { modePanel, null },
        0);
    BoxRows.addRow(
        mainBox,
        new Object[] { referenceBox },
        0);
    BoxRows.addRow(
        mainBox,
        new Object[] { severityBox },
        0);
    BoxRows.addRow(
        mainBox,
        new Object[] { excludeOps },
        0);
    add(
        mainBox,
        BorderLayout.NORTH);

    // Runs after all widgets exist, so the path field's enablement matches the check box, which
    // already carries the inherited enablementListener.
    updateEnabledState();
    // and add our listeners
    addListeners();
  }

  /**
   * Enables/disables relevant components. Extends the implementation in
   * parent class by handling exclude checkbox and exclude path text field.
   */
  @Override
  protected void updateEnabledState() {
    super.updateEnabledState();
    // The path field can be edited only while the exclude check box is ticked.
    excludePathsField.setEnabled(excludeCheckBox.isSelected());
  }

  /**
   * @return Location of the selected repository, or an empty string
   */
  private final String getRepositoryName() {
    // getSettings stores this string as the repository, so an empty one means none was selected.
    return ((repositorySelector.getSelectedRepository() != null) ? repositorySelector
        .getSelectedRepository().getLocation() : "");
  }

  /**
   * Recognizes changes to the repository selector, so that projects and
   * snapshots are reloaded from the newly selected repository.
   */
  public final void stateChanged(ChangeEvent e) {
    // Null defaults mean the first project and its "(most recent)" snapshot end up selected.
    updateRepository(
        this.repositorySelector.getSelectedRepository(),
        null,
        null);
  }

  /**
   * Runs once from buildComponents and holds the panel's lock, the same lock updateRepository
   * uses.
   */
  private synchronized void addListeners() {
    violationsCombo.addActionListener(comboListener);
    newViolationsCombo.addActionListener(comboListener);

    // refresh snapshot list if a project is selected and vice versa
    projectList.getSelectionModel().addListSelectionListener(projectSelectionListener);
    snapshotList.getSelectionModel().addListSelectionListener(snapshotSelectionListener);

  }

  private final Depot getSelectedProject() {
    int selIndex = projectList.getSelectedRow();
    // -1 means no row is selected; otherwise the rows hold the Depot objects that refreshProjects
    // put into the model.
    return ((selIndex == -1) ? null : (Depot) projectList
        .getRowObject(selIndex));
  }

  private final Snapshot getSelectedSnapshot() {
    int selIndex = snapshotList.getSelectedRow();
    // Row 0 is the "(most recent)" placeholder added by refreshSnapshots, so it can be returned
    // here like any stored snapshot.
    return ((selIndex == -1) ? null : (Snapshot) snapshotModel
        .getRowObject(selIndex));
  }

  @Override
  public void setToSettings(UserSettings settings) {
    applySettings(settings);
  }

  private void applySettings(UserSettings settings) {
    // Without settings, a UserSettings built for this panel supplies the defaults.
    if (settings == null)
      settings = new UserSettings(this);
    // -- set other data
    autoButton.setSelected((settings.isEnabled()) && (!settings.isOnDemand()));
    // The two flags map to the three buttons: enabled and not on-demand selects auto, enabled and
    // on-demand selects on-demand, and not enabled selects disabled whatever the on-demand flag
    // says.
    onDemandButton.setSelected((settings.isEnabled()) && (settings.isOnDemand()));
    disabledButton.setSelected(!settings.isEnabled());

    // The selector is reloaded only when addRecent reports true, so its choices include the stored
    // repository before updateRepository connects to it and preselects the stored project and
    // snapshot.
    if (repositoryContext.getRecentsList().addRecent(settings.getRepositoryProxy())) {
      repositorySelector.reload();
    }

    // and update the repository
    updateRepository(settings.getRepositoryProxy(), settings
        .getProject(), settings.getSnapshot());

    // The combo listener is removed while the stored severity is selected, so the change made from
    // code reaches no listener; the second combo is handled the same way.
    violationsCombo.removeActionListener(comboListener);
    violationsCombo.setSelectedItem(settings
        .getViolationsSeverity());
    violationsCombo.addActionListener(comboListener);

    newViolationsCombo.removeActionListener(comboListener);
    newViolationsCombo.setSelectedItem(settings
        .getNewViolationsSeverity());
    newViolationsCombo.addActionListener(comboListener);

    // setSelected fires no action event, so it is updateEnabledState below that enables or
    // disables the path field to match.
    excludeCheckBox.setSelected(settings.isExcludesEnabled());
    excludePathsField.setText(settings.getExcludePaths());

    updateEnabledState();
    repaint();
  }

  @Override
  public UserSettings getSettings() {

    // A new UserSettings is built on each call from the current widget state; the panel keeps no
    // settings object of its own.
    UserSettings back = new UserSettings(this);
    // Enabled is true for auto or on-demand; with disabled selected, both enabled and on-demand
    // come out false.
    back.setEnabled(
        (autoButton.isSelected()) || (onDemandButton.isSelected()));
    back.setOnDemand(
        onDemandButton.isSelected());
    back.setRepository(
        getRepositoryName());

    // An empty string stands for no selected project.
    if (getSelectedProject() != null)
      back.setProject(
          getSelectedProject().getName());
    else
      back.setProject(
          "");
    // With row 0 selected, the placeholder's label "(most recent)" is stored, and applySettings
    // later matches that label to reselect row 0.
    if (getSelectedSnapshot() != null)
      back.setSnapshot(
          getSelectedSnapshot().getLabel());
    else
      back.setSnapshot(
          "");

    // The casts rely on the combos holding Strings, the same severity strings that applySettings
    // selects.
    back.setViolationsSeverity((String) violationsCombo
        .getSelectedItem());
    back.setNewViolationsSeverity((String) newViolationsCombo
        .getSelectedItem());

    back.setExcludesEnabled(
        excludeCheckBox.isSelected());
    back.setExcludePaths(
        excludePathsField.getText());

    return back;
  }

  public RecentsList getRecentsList() {
    return repositoryContext.getRecentsList();
  }

  /**
   * Replacing the list reloads the selector so its choices follow the new list.
   */
  public void setRecentsList(RecentsList recentsList) {
    repositoryContext.setRecentsList(recentsList);
    repositorySelector.reload();
  }

  /**
   * Connects to the given repository and reloads the project and snapshot
   * lists, preselecting the given names where present.
   */
  protected synchronized void updateRepository(RepositoryProxy p_repo,
      String defaultProjectName, String defaultSnapshotName) {

    // get new repository
    repository = null;
    // The inherited errorMessage is cleared together with repository. After a failed connect,
    // repository stays null, both tables come up empty and only the message remains.
    errorMessage = null;
    if (p_repo != null)
      try {
        // Any exception from connect is turned into a message naming the proxy and is not
        // rethrown.
        repository = p_repo.connect(owner);
      } catch (Exception ex) {
        errorMessage = "Could not connect to: " + p_repo;
      }
    else
      errorMessage = "Could not connect to null repository";

    // Refresh lists
    refreshProjects(defaultProjectName);
    // Snapshots are refreshed after projects because they follow the project that refreshProjects
    // just selected.
    refreshSnapshots(defaultSnapshotName);
  }

  /**
   * refresh the table that lists projects
   */
  private void refreshProjects(String defaultProjectName) {
    // Without detaching, selecting the default row below would already run refreshSnapshots with
    // no default name, and updateRepository would then rebuild the snapshots a second time.
    projectList.getSelectionModel().removeListSelectionListener(projectSelectionListener);

    projectModel.clear();
    if (repository != null) {
      // Index 0 is kept when no name is given or none matches. If several depots share the name,
      // the last one wins: names A, B, A with default A give index 2.
      int defaultIndex = 0;

      List projects = new ArrayList();
      for (int i = 0; i < repository.getNumDepots(); i++) {
        Depot p = repository.getDepot(i);
        projects.add(p);

        // search for default
        if (defaultProjectName != null && repository.getDepot(i).getName().equals(
            defaultProjectName)) {
          defaultIndex = i;
        }
      }

      projectModel.setRows(projects);
      // An empty repository gets no selection, since setting one on zero rows would point past the
      // table.
      if (projectModel.getRowCount() > 0) {
        projectList.getSelectionModel().setSelectionInterval(
            defaultIndex,
            defaultIndex);
      }
      projectList.scrollRectToVisible(projectList.getCellRect(
          defaultIndex,
          0,
          true));

      // The label counts depots, e.g. "Projects (3):"; without a repository it drops the count.
      projectsLabel.setText("Projects" + " (" + repository.getNumDepots() + "):");

    } else {
      projectsLabel.setText("Projects" + ":");
    }

    projectList.getSelectionModel().addListSelectionListener(projectSelectionListener);
  }

  /**
   * refresh the table that lists snapshots of the selected project
   */
  private void refreshSnapshots(String defaultSnapshotName) {
    // Detached while rebuilding and reattached at the end, as in refreshProjects.
    snapshotList.getSelectionModel().removeListSelectionListener(snapshotSelectionListener);

    snapshotModel.clear();

    // Snapshots follow the project now selected in the table, so with no repository, or one with
    // no depots, the table stays empty.
    Depot selectedProject = getSelectedProject();
    if (selectedProject != null) {
      try {
        // A failed refresh is only logged, and the depot's current snapshots are still shown.
        selectedProject.refresh();
      } catch (Exception ex) {
        HeadwayLogger.severe("could not refresh depot?????");
      }

      // The depot's list is copied so that inserting the placeholder doesn't change it; the "(most
      // recent)" entry at index 0 is the default selection.
      List projectSnapshots = new ArrayList(selectedProject.getSnapshots());
      projectSnapshots.add(0, new Snapshot(selectedProject, "(most recent)"));

      snapshotModel.setRows(projectSnapshots);

      int defaultSelectIndex = 0;
      // The null check in the loop condition skips the search when no name is given. Otherwise the
      // last matching label wins, and no match keeps index 0.
      for (int i = 0; defaultSnapshotName != null
          && i < projectSnapshots.size(); i++) {
        if (((Snapshot) projectSnapshots.get(i)).getLabel().equals(
            defaultSnapshotName)) {
          defaultSelectIndex = i;
        }
      }
      if (snapshotModel.getRowCount() > 0) {
        snapshotList.getSelectionModel().setSelectionInterval(
            defaultSelectIndex,
            defaultSelectIndex);
      }
      snapshotList.scrollRectToVisible(snapshotList.getCellRect(
          defaultSelectIndex,
          0,
          true));

      // The count comes from the depot, not from the table rows, which also hold the placeholder.
      snapshotsLabel.setText("Snapshots" + " (" + selectedProject.getNumSnapshots()
          + "):");

    } else
      snapshotsLabel.setText("Snapshots" + ":");
    snapshotList.getSelectionModel().addListSelectionListener(snapshotSelectionListener);
  }
}

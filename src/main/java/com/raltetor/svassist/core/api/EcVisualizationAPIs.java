/*
 * Declares the operations the engine asks of a visualization view on its objects, each addressed
 * by a state id: hiding, compacting and folding, callout boxes, zoom, relationships and saving.
 * Most operations return a String, while the is and has queries return booleans. The getAll and
 * getHidden calls list states or connections, whole or only the hidden ones.
 */
package com.raltetor.svassist.core.api;

/**
 * The services of the visualization views that the engine calls back through
 * EcEditorsCallbacks; the views hand in their implementation.
 */
public interface EcVisualizationAPIs {

	/**
	 * The line number arrives as a string, like the selection and its type.
	 */
	public void setSelectionId(String selection, String type, String lineNo);

	public String zoomIn();

	public String zoomFit();

	public String hideSelected();

	public String hideByState(String stateId);

	public String unHideByState(String stateId);

	public String compactByState(String stateId);

	public String unCompactByState(String stateId);

	public String compactRoutineByState(String stateId);

	public String unCompactRoutineByState(String stateId);

	public String compactFieldByState(String stateId);

	public String unCompactFieldByState(String stateId);

	public boolean isFieldFolded(String stateId);

	public boolean isRoutineFolded(String stateId);

	/**
	 * The callout queries below tell whether a box was added and whether it is hidden, two
	 * separate answers for the same box.
	 */
	public String addCallOutBox(String stateId, String text);

	public String removeCallOutBox(String stateId);

	public String showCalloutBox(String stateId);

	public String hideCalloutBox(String stateId);

	public String showRelationships(String stateId);

	public String getCalloutBoxValue(String stateId);

	public boolean isCalloutBoxHidden(String stateId);

	public boolean isCalloutBoxAdded(String stateId);

	public boolean isHidden(String stateId);

	public boolean hasHiddenObjects();

	public String unHideAll();

	public String getAllStates();

	public String getAllConnections();

	public String getHiddenStates();

	public String getHiddenConnections();

	/**
	 * The view is saved under the given project name.
	 */
	public String save(String projectName);

	public String compactAll();

	public String unCompactAll();

	public String getFieldValue(String stateId);

	public String getRoutineValue(String stateId);

	public String getTooltip(String id);
}

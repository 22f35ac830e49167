package com.raltetor.svassist.common;

import java.util.HashMap;
import java.util.Map;

/**
 * Base of the visualization utilities, which keep, by the URI of each entity,
 * the nets it uses and its protocol ports.
 */
public abstract class EcVisUtilsAbstract {

	/** The nets used in each entity, by the entity's URI. */
	public static final Map<Object, HashMap<?, ?>> usedNets = new HashMap<Object, HashMap<?, ?>>();

	/** The protocol ports of each entity, by the entity's URI. */
	public static final Map<Object, HashMap<?, ?>> protocolPorts = new HashMap<Object, HashMap<?, ?>>();
}

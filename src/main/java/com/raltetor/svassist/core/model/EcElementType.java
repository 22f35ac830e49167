package com.raltetor.svassist.core.model;

/**
 * The kinds of design elements of the engine's model.
 */
public enum EcElementType {
	MODULE,
	INTERFACE,
	PROGRAM,
	PACKAGE,
	CLASS,
	FUNCTION,
	TASK,
	PORT,
	PARAMETER,
	INSTANCE,
	VARIABLE,
	INCLUDE,
	IMPORT,
	ENTITY,
	ARCHITECTURE,
	PROTOCOL_PORT,
	PROTOCOL_BUS
}

/*
 * Stand-in for CDT's ICModel: the root of the model.
 */
package org.eclipse.cdt.core.model;

/**
 * The root element of the model, above all projects.
 */
public interface ICModel extends ICElement {
}

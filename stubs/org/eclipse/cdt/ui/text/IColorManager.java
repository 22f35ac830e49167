/*
 * Stand-in for CDT's IColorManager: the colours of a source viewer configuration.
 */
package org.eclipse.cdt.ui.text;

/**
 * Manager of the colours a source viewer configuration uses.
 */
public interface IColorManager {
}
